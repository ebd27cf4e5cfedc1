/*
 * Plugin contract: takes the host package name and a PluginLoader, and reports its main activity
 * name.
 */
package com.peldelin.u52840p101001.plugin;

public interface PluginInterface {
    public void SetApplicationPackage(String pckg);
    public String getPluginMainActivityName();
    public void SetPluginLoader(PluginLoader loader);
}
