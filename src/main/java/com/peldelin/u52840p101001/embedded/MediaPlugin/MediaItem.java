/*
 * Value holder for one media entry. The type is fixed at construction and picks the row layout in
 * MediaAdapter; the state starts at STOP and selects the play or pause icon.
 */
package com.peldelin.u52840p101001.embedded.MediaPlugin;

/** One audio track or video of the widget XML. */
public class MediaItem {
	public enum states {PLAY, STOP};
	public enum types {AUDIO, VIDEO};

	private types type = types.AUDIO;
	private states state = states.STOP;
	private String title = "";
	private String description = "";
	private String url = "";
	/**
	 * 0 stands for no colour; MediaAdapter then keeps the layout's text colours.
	 */
	private int textColor = 0;

	MediaItem(types type) {
		this.type = type;
	}

	public types getType() {
		return type;
	}

	public states getState() {
		return state;
	}

	public void setState(states state) {
		this.state = state;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
}
