/*
 * Exercises the image gallery plugin against a LocalServer serving generated PNGs. Each test
 * builds a Widget from XML with Widgets.widget, starts ImagesPlugin and, through gallery(), checks
 * counts and files only after the grid is filled and the downloads have ended. Downloads are
 * cached under the widget's cache path in a gallery folder named by the widget id, gallery-1 for
 * widget 1, beside cache.md5 and cache.data. The tests check that this cache is shown without a
 * network and replaced when the widget's XML changes. Others cover the details screen with its
 * swipe and save, RSS feeds as image source, and the toasts for no network or no XML.
 */
package com.peldelin.u52840p101001.embedded.ImagesPlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.peldelin.u52840p101001.Idle;
import com.peldelin.u52840p101001.LocalServer;
import com.peldelin.u52840p101001.R;
import com.peldelin.u52840p101001.Widget;
import com.peldelin.u52840p101001.Widgets;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImagesPluginTest {
	/**
	 * Fresh per test; the offline test stops it and assigns a new one, and tearDown stops
	 * whichever is current.
	 */
	private LocalServer server;
	/**
	 * Addresses of the 40x30 and 30x40 PNGs put in setUp.
	 */
	private String first;
	private String second;

	@Before
	public void setUp() throws Exception {
		server = new LocalServer();
		first = server.put("/1.png", "image/png", png(40, 30));
		second = server.put("/2.png", "image/png", png(30, 40));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Encodes a blank RGB image of the given size as PNG bytes through ImageIO; different sizes
	 * keep the served files different.
	 */
	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/**
	 * One image entry of the widget XML; the description is About plus the title, which the
	 * details screen is checked against.
	 */
	private static String img(String title, String url) {
		return "<img><title>" + title + "</title><description>About " + title + "</description><url>" + url + "</url></img>";
	}

	/**
	 * Puts the widget in the Widget extra and runs the full create, start and resume setup.
	 */
	private static ImagesPlugin start(Widget widget) {
		return Robolectric.buildActivity(ImagesPlugin.class, new Intent().putExtra("Widget", widget)).setup().get();
	}

	/** Starts the gallery and waits until its grid shows the images and their downloads have ended. */
	private static GridView gallery(Widget widget, final int count) throws Exception {
		final GridView grid = (GridView) start(widget).findViewById(R.id.gridview);
		Idle.until(() -> grid.getAdapter() != null);
		// SERIAL_EXECUTOR runs one task at a time in queue order, so an empty task queued now and
		// awaited returns only after every task queued before it has run.
		FutureTask<Void> downloads = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(downloads);
		downloads.get();
		// Idling the main looper then delivers what those tasks posted back, such as adapter
		// updates.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(count, grid.getAdapter().getCount());
		return grid;
	}

	/**
	 * Sets what ConnectivityManager reports as the active network; null makes the app see no
	 * connection.
	 */
	private static void setNetwork(NetworkInfo network) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(network);
	}

	@Test
	public void showsTheImagesCachesThemAndOpensTheirDetails() throws Exception {
		// save_picture is passed here, and the save button is expected to be visible on the
		// details screen.
		Widget widget = Widgets.widget(1, "<data>" + img("One", first) + img("Two", second) + "</data>", "save_picture");
		GridView grid = gallery(widget, 2);
		// Each image is cached under the LocalServer.md5 name of its URL.
		File cache = new File(widget.getCachePath() + "/gallery-1");
		assertTrue(new File(cache, LocalServer.md5(first)).exists());
		assertTrue(new File(cache, LocalServer.md5(second)).exists());
		assertTrue(new File(cache, "cache.md5").exists() && new File(cache, "cache.data").exists());

		shadowOf(grid).performItemClick(0);
		Intent details = shadowOf((ImagesPlugin) grid.getContext()).getNextStartedActivity();
		// The details screen starts with external storage reported as mounted; the save further
		// down writes there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImagesDetails screen = Robolectric.buildActivity(ImagesDetails.class, details).setup().get();
		// Positions count from 1: the first of two images reads 1 from 2.
		assertEquals("1 from 2", screen.getTitle().toString());
		assertEquals("One", ((TextView) screen.findViewById(R.id.gallery_image_title)).getText().toString());
		assertEquals("About One", ((TextView) screen.findViewById(R.id.gallery_image_description)).getText().toString());

		// a swipe to the left turns to the next image
		View image = screen.findViewById(R.id.gallery_image);
		long now = SystemClock.uptimeMillis();
		// Down at x 300 and up at x 10, 100 ms later at the same height, is a 290-pixel move to
		// the left, read as a swipe to the next image; a second of idling lets the turn finish.
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 200, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("2 from 2", screen.getTitle().toString());
		assertEquals("Two", ((TextView) screen.findViewById(R.id.gallery_image_title)).getText().toString());

		// save_picture: the save button writes a PNG after "Yes"
		View save = screen.findViewById(R.id.gallery_btn_save_image);
		assertEquals(View.VISIBLE, save.getVisibility());
		save.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Save asks first; the positive button of the latest dialog answers yes, and idling lets
		// the write run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one file lands in images/Test App under external storage, and its first four
		// bytes are the PNG signature.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "images/Test App").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png"));
		byte[] header = new byte[4];
		new FileInputStream(saved[0]).read(header);
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, header);
	}

	@Test
	public void showsTheCacheOfflineAndDropsItWhenTheXmlChanges() throws Exception {
		Widget widget = Widgets.widget(2, "<data>" + img("One", first) + img("Two", second) + "</data>");
		gallery(widget, 2);
		// The current network is kept so it can be restored after the offline run.
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// With no network and the server stopped, the second gallery can only get both images from
		// the gallery-2 cache.
		setNetwork(null);
		server.stop();
		gallery(widget, 2);

		setNetwork(network);
		server = new LocalServer();
		String third = server.put("/3.png", "image/png", png(20, 20));
		// The same widget id with new XML shows the one new image, and afterwards the folder holds
		// only its file and the two cache files, so the old images were removed.
		gallery(Widgets.widget(2, "<data>" + img("Three", third) + "</data>"), 1);
		assertEquals(Set.of(LocalServer.md5(third), "cache.data", "cache.md5"), Set.of(new File(widget.getCachePath() + "/gallery-2").list()));
	}

	@Test
	public void takesTheImagesOfAnRssFeed() throws Exception {
		String third = server.put("/3.png", "image/png", png(20, 20));
		// The feed gives images three ways: an enclosure url, a media:content url and an img tag
		// inside escaped HTML in the description; the fourth item has no image and is left out,
		// giving three.
		String feed = server.put("/feed.xml", "application/rss+xml", ("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Feed</title>"
				+ "<item><title>Enclosed</title><enclosure url=\"" + second + "\" type=\"image/png\"/></item>"
				+ "<item><title>Media</title><media:content url=\"" + first + "\"/></item>"
				+ "<item><title>Inline</title><description>&lt;p&gt;Look &lt;img src=\"" + third + "\"&gt;&lt;/p&gt;</description></item>"
				+ "<item><title>No image</title><description>Text only</description></item>"
				+ "</channel></rss>").getBytes());
		// With an rssimg element the feed is used and the img entry beside it is ignored; items
		// keep feed order.
		GridView grid = gallery(Widgets.widget(3, "<data><rssimg>" + feed + "</rssimg>" + img("Ignored", first) + "</data>"), 3);
		ImagesAdapter adapter = (ImagesAdapter) grid.getAdapter();
		assertEquals(second, adapter.getItem(0).getUrl());
		assertEquals(first, adapter.getItem(1).getUrl());
		// getTitle(30) returns the short title whole, and the description is the HTML's text
		// without tags or trailing space.
		assertEquals("Inline", adapter.getItem(2).getTitle(30));
		assertEquals("Look", adapter.getItem(2).getDescription());
	}

	@Test
	public void tellsWhenThereIsNoNetworkNorCacheOrNoXml() {
		// No network and nothing cached for widget 4 gives the connection toast.
		setNetwork(null);
		start(Widgets.widget(4, "<data>" + img("One", first) + "</data>"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("To retrieve data, you must have an Internet connection.", ShadowToast.getTextOfLatestToast());

		// Empty XML gives the init-failure toast and, within five more seconds, the activity
		// finishes itself.
		ImagesPlugin plugin = start(Widgets.widget(5, ""));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("Cannot initialize Web plugin.", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(plugin.isFinishing());
	}
}
