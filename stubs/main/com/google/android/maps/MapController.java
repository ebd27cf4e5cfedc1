/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: a plain view
 * that keeps its centre, zoom and overlays, draws the overlays and hands a tap to them. No tiles.
 */
package com.google.android.maps;

public class MapController {
	private static final int MAX_ZOOM = 21;
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(1, Math.min(MAX_ZOOM, zoomLevel));
		mapView.invalidate();
		return mapView.zoom;
	}

	public boolean zoomIn() {
		int before = mapView.zoom;
		return setZoom(before + 1) != before;
	}

	public boolean zoomOut() {
		int before = mapView.zoom;
		return setZoom(before - 1) != before;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	/** Like the real animation, ends after what the caller does next. */
	public void animateTo(final GeoPoint point) {
		mapView.post(new Runnable() {
			public void run() {
				setCenter(point);
			}
		});
	}

	/** Takes the highest zoom at which the spans fit the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoomLevel = MAX_ZOOM;
		while (zoomLevel > 1 && (latSpanE6 / 1e6 * 256.0 * (1 << (zoomLevel - 1)) / 360.0 > mapView.getHeight()
				|| lonSpanE6 / 1e6 * 256.0 * (1 << (zoomLevel - 1)) / 360.0 > mapView.getWidth()))
			zoomLevel--;
		setZoom(zoomLevel);
	}
}
