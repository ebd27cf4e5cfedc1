/*
 * Loads a plugin for an activity from a path, jar name, service class and extension, returning an
 * int.
 */
package com.peldelin.u52840p101001.plugin;

import android.app.Activity;

public interface PluginLoader {
    int LoadPluginFromActivity(Activity activity, String path, String bundleJarName, String PluginServiceClass, String raw_extension);
}
