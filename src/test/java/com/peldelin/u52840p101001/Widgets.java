/*
 * Builds Widget objects for plugin tests through the package-private constructor and fields. Each
 * gets the application's cache directory, the title Test, and the given order, plugin XML and
 * parameters. colored sets the two colour strings on the same widget and returns it.
 */
package com.peldelin.u52840p101001;

import java.util.Collections;

import org.robolectric.RuntimeEnvironment;

/** Makes a Widget as AppBuilder does, for a plugin's test. */
public class Widgets {
	public static Widget widget(int order, String xml, String... parameters) {
		Widget widget = new Widget(order, "Test App", RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath());
		widget.title = "Test";
		widget.pluginXmlData = xml;
		// Parameters are appended in the order given.
		Collections.addAll(widget.parameters, parameters);
		return widget;
	}

	public static Widget colored(Widget widget, String background, String text) {
		widget.backgroundColor = background;
		widget.textColor = text;
		return widget;
	}
}
