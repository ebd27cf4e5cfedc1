/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: a plain view
 * that keeps its centre, zoom and overlays, draws the overlays and hands a tap to them. No tiles.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
