/*
 * Runs MapPlugin in Robolectric with widget XML of map points and checks how the map frames them,
 * how a tapped pin opens MapDetails, how the my-location button reacts to GPS state, and what
 * empty XML does. start() waits until the map carries one overlay, and pins are looked at only
 * after that. Points are written in degrees and compared as GeoPoint microdegrees (E6), so 52.52
 * becomes 52520000.
 */
package com.peldelin.u52840p101001.embedded.MapPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.peldelin.u52840p101001.Idle;
import com.peldelin.u52840p101001.R;
import com.peldelin.u52840p101001.Widgets;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapPluginTest {
	/**
	 * One description is a URL and one is escaped HTML with a percent and a hash sign; the details
	 * screen loads the first as a page and the second as data.
	 */
	private static final String POINTS = "<data><title>Offices</title>"
			+ "<point><title>Head office</title><description>http://www.example.com/office</description><latitude>52.52</latitude><longitude>13.405</longitude></point>"
			+ "<point><title>Branch</title><description>&lt;b&gt;Open daily&lt;/b&gt; 100% #1</description><latitude>53.55</latitude><longitude>9.993</longitude></point></data>";

	/**
	 * Empty XML skips the wait, as that case is checked only for its toast.
	 */
	private static MapPlugin start(String xml) throws Exception {
		final MapPlugin map = Robolectric.buildActivity(MapPlugin.class, new Intent().putExtra("Widget", Widgets.widget(1, xml))).setup().get();
		if (xml.length() > 0)
			Idle.until(() -> map.mapView.getOverlays().size() == 1);
		return map;
	}

	/**
	 * Converts the point to view pixels and sends a down and up at one spot 10 pixels above it.
	 */
	private static void tap(MapView view, GeoPoint point) {
		Point pin = view.getProjection().toPixels(point, null);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pin.x, pin.y - 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pin.x, pin.y - 10, 0));
	}

	@Test
	public void showsThePointsSpannedAndOpensTheDetailsOfATappedPin() throws Exception {
		MapPlugin map = start(POINTS);
		MapView view = map.mapView;
		// With two points the centre is the midpoint of their E6 values, (52520000 + 53550000) / 2
		// = 53035000 and (13405000 + 9993000) / 2 = 11699000, and the zoom must keep both pins
		// inside the view.
		assertEquals((52520000 + 53550000) / 2, view.getMapCenter().getLatitudeE6());
		assertEquals((13405000 + 9993000) / 2, view.getMapCenter().getLongitudeE6());
		for (Object location : map.getMapLocations()) {
			Point pin = view.getProjection().toPixels(((MapLocation) location).getPoint(), null);
			assertTrue(pin.x >= 0 && pin.x <= view.getWidth() && pin.y >= 0 && pin.y <= view.getHeight());
		}
		int zoom = view.getZoomLevel();
		// Child 1 of ZoomControls zooms in and child 0 zooms out, each by one level.
		ZoomControls zoomControls = (ZoomControls) map.findViewById(R.id.layout_zoom);
		zoomControls.getChildAt(1).performClick();
		assertEquals(zoom + 1, view.getZoomLevel());
		zoomControls.getChildAt(0).performClick();
		assertEquals(zoom, view.getZoomLevel());

		// Tapping Branch starts MapDetails with its title.
		tap(view, new GeoPoint(53550000, 9993000));
		Intent details = shadowOf(map).getNextStartedActivity();
		assertEquals("Branch", details.getStringExtra("title"));
		MapDetails page = Robolectric.buildActivity(MapDetails.class, details).setup().get();
		// The WebView is the first child of the content frame, so it is MapDetails' whole content.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("base64", shadowOf(web).getLastLoadData().encoding);
		// Decoding the base64 data gives back the description exactly, markup, percent and hash
		// included.
		assertEquals("<b>Open daily</b> 100% #1", new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT), "UTF-8"));

		// A description that is a URL is loaded as a page instead.
		tap(view, new GeoPoint(52520000, 13405000));
		page = Robolectric.buildActivity(MapDetails.class, shadowOf(map).getNextStartedActivity()).setup().get();
		web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.example.com/office", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void oneIsCentredAtZoom14() throws Exception {
		MapPlugin map = start("<data><point><title>One</title><latitude>48.1</latitude><longitude>11.5</longitude></point></data>");
		assertEquals(14, map.mapView.getZoomLevel());
		assertEquals(48100000, map.mapView.getMapCenter().getLatitudeE6());
	}

	@Test
	public void myLocationWaitsForGpsAndGoesToIt() throws Exception {
		MapPlugin map = start(POINTS);
		LocationManager manager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// Three presses: GPS off gives a not-available toast, GPS on without a fix asks to wait,
		// and after a simulated fix at 50.0 degrees the map centres on 50000000 E6.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		map.findViewById(R.id.user_location).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("GPS service is not available.", ShadowToast.getTextOfLatestToast());

		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		map.findViewById(R.id.user_location).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Wait for initialization GPS service.", ShadowToast.getTextOfLatestToast());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(50.0);
		fix.setLongitude(8.0);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		map.findViewById(R.id.user_location).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(map.getUserLocation());
		assertEquals(50000000, map.mapView.getMapCenter().getLatitudeE6());
		// Six seconds later the user location is null again, so a fix is not kept for that long.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(null, map.getUserLocation());
	}

	@Test
	public void emptyXmlCannotInitialize() throws Exception {
		// Empty XML gives the init-failure toast within 200 ms.
		start("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("Cannot initialize GoogleMap plugin.", ShadowToast.getTextOfLatestToast());
	}
}
