/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: a plain view
 * that keeps its centre, zoom and overlays, draws the overlays and hands a tap to them. No tiles.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
