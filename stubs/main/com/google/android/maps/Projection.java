/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: a plain view
 * that keeps its centre, zoom and overlays, draws the overlays and hands a tap to them. No tiles.
 */
package com.google.android.maps;

import android.graphics.Point;

/** Plain linear projection around the map's centre: 256 * 2^(zoom - 1) pixels span 360 degrees. */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double pixelsPerDegree() {
		return 256.0 * (1 << (mapView.getZoomLevel() - 1)) / 360.0;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		GeoPoint center = mapView.getMapCenter();
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + (in.getLongitudeE6() - center.getLongitudeE6()) / 1e6 * pixelsPerDegree());
		out.y = (int) Math.round(mapView.getHeight() / 2.0 - (in.getLatitudeE6() - center.getLatitudeE6()) / 1e6 * pixelsPerDegree());
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint center = mapView.getMapCenter();
		return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - mapView.getHeight() / 2.0) / pixelsPerDegree() * 1e6),
				(int) Math.round(center.getLongitudeE6() + (x - mapView.getWidth() / 2.0) / pixelsPerDegree() * 1e6));
	}
}
