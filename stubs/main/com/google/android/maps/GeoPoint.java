/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: a plain view
 * that keeps its centre, zoom and overlays, draws the overlays and hands a tap to them. No tiles.
 */
package com.google.android.maps;

public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
