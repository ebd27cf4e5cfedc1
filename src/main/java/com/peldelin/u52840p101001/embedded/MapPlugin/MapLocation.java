package com.peldelin.u52840p101001.embedded.MapPlugin;

import com.google.android.maps.GeoPoint;

/** A pin on the map. */
public class MapLocation {
	private GeoPoint point = null;
	private String title = "";
	private String subtitle = "";
	private String description = "";

	public MapLocation(double latitude, double longitude) {
		point = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
	}

	public GeoPoint getPoint() {
		return point;
	}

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
}
