/*
 * Map overlay tied to a MapPlugin screen. On each draw it places a red pin for every plugin
 * location, plus a blue pin for the user's location when one is known. On a tap it finds the
 * topmost red pin under the touch and asks the plugin to show that location's title and
 * description. Pin rectangles come from the current projection, so drawing and hit-testing agree
 * after panning or zooming.
 */
package com.peldelin.u52840p101001.embedded.MapPlugin;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.peldelin.u52840p101001.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;

/** Draws the pins of the plugin's locations and of the user's location; a tap on a pin opens its details. */
public class MapLocationOverlay extends Overlay {
	private MapPlugin mapPlugin = null;
	private Drawable pin = null;
	private Drawable userPin = null;

	@SuppressWarnings("deprecation")
	public MapLocationOverlay(MapPlugin mapPlugin) {
		this.mapPlugin = mapPlugin;
		// One Drawable of each colour is shared by all pins of that colour.
		pin = mapPlugin.getResources().getDrawable(R.drawable.map_pin_red);
		userPin = mapPlugin.getResources().getDrawable(R.drawable.map_pin_blue);
	}

	@SuppressWarnings("unchecked")
	private ArrayList<MapLocation> getLocations() {
		return mapPlugin.getMapLocations();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (MapLocation location : getLocations())
			drawPin(canvas, mapView, pin, location);
		if (mapPlugin.getUserLocation() != null)
			drawPin(canvas, mapView, userPin, mapPlugin.getUserLocation());
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(point, null);
		ArrayList<MapLocation> locations = getLocations();
		// the pin drawn last lies on top
		for (int i = locations.size() - 1; i >= 0; i--) {
			// Only red pins are tested, so a tap on the user's pin alone returns false.
			if (getPinBounds(mapView, pin, locations.get(i)).contains(tap.x, tap.y)) {
				mapPlugin.openLocationDetails(locations.get(i).getTitle(), locations.get(i).getDescription());
				return true;
			}
		}
		return false;
	}

	private void drawPin(Canvas canvas, MapView mapView, Drawable drawable, MapLocation location) {
		// The shared drawable's bounds are moved before each draw, because one Drawable serves
		// every pin.
		drawable.setBounds(getPinBounds(mapView, drawable, location));
		drawable.draw(canvas);
	}

	/** The pin stands on its point: centred above it. */
	private Rect getPinBounds(MapView mapView, Drawable drawable, MapLocation location) {
		Point point = mapView.getProjection().toPixels(location.getPoint(), null);
		int width = drawable.getIntrinsicWidth();
		// E.g. a 32×40 pin at pixel (100, 200) gets Rect(84, 160, 116, 200), with its bottom
		// centre on the point.
		return new Rect(point.x - width / 2, point.y - drawable.getIntrinsicHeight(), point.x + width / 2, point.y);
	}
}
