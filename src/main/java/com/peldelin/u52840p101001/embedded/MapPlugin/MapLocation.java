package com.peldelin.u52840p101001.embedded.MapPlugin;

import com.google.android.maps.GeoPoint;

/** A pin on the map: a point with its title, subtitle and description. */
public class MapLocation extends MapItem {

	public MapLocation(double latitude, double longitude) {
		setLatitude(latitude);
		setLongitude(longitude);
	}

	public GeoPoint getPoint() {
		return new GeoPoint((int) (getLatitude() * 1e6), (int) (getLongitude() * 1e6));
	}
}
