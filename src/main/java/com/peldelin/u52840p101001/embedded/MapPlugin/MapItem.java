/*
 * Plain value holder for one map point, filled by EntityParser and extended by MapLocation; the
 * strings start empty.
 */
package com.peldelin.u52840p101001.embedded.MapPlugin;

/** One point of the widget XML. */
public class MapItem {
	private String title = "";
	private String subtitle = "";
	private String description = "";
	/**
	 * Decimal degrees; they stay 0 when the XML lacks them or they fail to parse.
	 */
	private double latitude = 0;
	private double longitude = 0;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
