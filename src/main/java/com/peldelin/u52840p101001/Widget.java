package com.peldelin.u52840p101001;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;

/** One widget of the app's menu: its plugin, title, colours, parameters and plugin XML. */
public class Widget implements Serializable {
	private static final long serialVersionUID = 1L;

	String pluginName = "";
	String title = "";
	String pluginXmlData = "";
	String backgroundColor = "";
	String textColor = "";
	ArrayList<String> parameters = new ArrayList<String>();
	private int order = 0;
	private String appName = "";
	private String cachePath = "";

	Widget(int order, String appName, String cachePath) {
		this.order = order;
		this.appName = appName;
		this.cachePath = cachePath;
	}

	public String getPluginXmlData() {
		return pluginXmlData;
	}

	public String getTitle() {
		return title;
	}

	public int getOrder() {
		return order;
	}

	public String getCachePath() {
		return cachePath;
	}

	public String getAppName() {
		return appName;
	}

	/** The background colour, 0 when none is set; throws IllegalArgumentException on a colour it can't read. */
	public int getBackgroundColor() {
		return backgroundColor.length() == 0 ? 0 : Color.parseColor(backgroundColor);
	}

	/** The text colour, 0 when none is set; throws IllegalArgumentException on a colour it can't read. */
	public int getTextColor() {
		return textColor.length() == 0 ? 0 : Color.parseColor(textColor);
	}

	public boolean hasParameter(String name) {
		return parameters.contains(name);
	}
}
