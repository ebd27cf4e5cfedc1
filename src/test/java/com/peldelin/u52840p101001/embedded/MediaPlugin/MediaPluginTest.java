/*
 * Tests MediaPlugin's list of audio and video items served by a LocalServer, with
 * ShadowMediaPlayer reporting each source as 1000 ms long and ready after 500 ms. A tap on an
 * audio row points the plugin's MediaPlayer at a local StreamProxy, addressed by the proxy port
 * followed by the original URL; askProxy checks that data source and fetches from the proxy to see
 * what it relays. MP3 plays through one player, while an AAC stream is played through player1 and
 * then player2, read by reflection. Video rows either start VideoPlayer on a cached copy or hand
 * YouTube links to a viewing app, and locale changes and failure toasts are covered too.
 */
package com.peldelin.u52840p101001.embedded.MediaPlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.peldelin.u52840p101001.Idle;
import com.peldelin.u52840p101001.LocalServer;
import com.peldelin.u52840p101001.R;
import com.peldelin.u52840p101001.Widget;
import com.peldelin.u52840p101001.Widgets;
import com.peldelin.u52840p101001.embedded.MediaPlugin.MediaItem.states;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaPluginTest {
	private LocalServer server;
	/**
	 * 50000 zero bytes served as the MP3; the proxy must relay them unchanged.
	 */
	private final byte[] mp3 = new byte[50000];
	/**
	 * Every MediaPlayer created during a test, collected by the create listener set in setUp.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/**
	 * Holds the AAC handler open after its first 400000 bytes so the stream stays live; tearDown
	 * releases it so the server can stop.
	 */
	private final CountDownLatch live = new CountDownLatch(1);
	/**
	 * The locale at construction, restored in tearDown because one test changes the JVM-wide
	 * default.
	 */
	private final Locale locale = Locale.getDefault();

	@Before
	public void setUp() throws Exception {
		server = new LocalServer();
		// Duration 1000 ms and preparation delay 500 ms for every source, which is why the tests
		// idle 600 ms before expecting a started player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 500));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void tearDown() {
		live.countDown();
		server.stop();
		Locale.setDefault(locale);
	}

	/**
	 * One media entry; type is the element name, audio or video.
	 */
	private static String item(String type, String title, String url) {
		return "<" + type + "><title>" + title + "</title><description>About " + title + "</description><url>" + url + "</url></" + type + ">";
	}

	/**
	 * Starts the plugin with the widget and polls until its list has an adapter.
	 */
	private static ListView start(Widget widget) throws Exception {
		MediaPlugin plugin = Robolectric.buildActivity(MediaPlugin.class, new Intent().putExtra("Widget", widget)).setup().get();
		final ListView list = (ListView) plugin.findViewById(R.id.media_list);
		Idle.until(() -> list.getAdapter() != null);
		return list;
	}

	/** Asks the proxy for the stream, as the MediaPlayer does; returns the proxy's answer. */
	private static HttpURLConnection askProxy(ListView list, String url) throws Exception {
		StreamProxy proxy = ReflectionHelpers.getField(list.getContext(), "proxy");
		String proxyUrl = "http://127.0.0.1:" + proxy.getPort() + "/" + url;
		assertEquals(DataSource.toDataSource(proxyUrl), shadowOf(ReflectionHelpers.<MediaPlayer>getField(list.getContext(), "mediaPlayer")).getDataSource());
		HttpURLConnection connection = (HttpURLConnection) new URL(proxyUrl).openConnection();
		// getResponseCode sends the request and reads the status, so callers can read headers, or
		// a 502, without opening the body.
		connection.getResponseCode();
		return connection;
	}

	@Test
	public void playsMp3ThroughTheProxyAndAacThroughTwoBuffers() throws Exception {
		String mp3Url = server.put("/track.mp3", "audio/mpeg", mp3);
		// Headers go out with length 0, leaving the body open-ended; the handler writes 400000
		// bytes, then blocks on live so the stream never ends, and ignores errors when the client
		// goes away.
		String aacUrl = server.handle("/live.aac", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/aac");
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[400000]);
				out.flush();
				live.await();
			} catch (Exception e) {
			}
		});
		// Widgets.colored sets the list background and text colours, checked below against #112233
		// and #FFEEDD.
		ListView list = start(Widgets.colored(Widgets.widget(1, "<data>" + item("audio", "Mp3", mp3Url) + item("audio", "Aac", aacUrl)
				+ item("video", "Clip", "http://127.0.0.1/clip.mp4") + "</data>"), "#112233", "#FFEEDD"));
		MediaAdapter adapter = (MediaAdapter) list.getAdapter();
		assertEquals(3, adapter.getCount());
		assertEquals(Color.parseColor("#112233"), ((ColorDrawable) list.getBackground()).getColor());
		// Building row 2's view reads the video title and its text colour.
		TextView title = (TextView) adapter.getView(2, null, list).findViewById(R.id.media_title);
		assertEquals("Clip", title.getText().toString());
		assertEquals(Color.parseColor("#FFEEDD"), title.getCurrentTextColor());

		// mp3: the proxy relays the track, the player starts once prepared; a second tap stops it
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		HttpURLConnection relay = askProxy(list, mp3Url);
		assertEquals("audio/mpeg", relay.getContentType());
		try (InputStream in = relay.getInputStream()) {
			assertArrayEquals(mp3, in.readAllBytes());
		}
		// The proxy relayed the content type and all 50000 bytes; 600 ms of idling passes the 500
		// ms preparation, so the player has started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		MediaPlayer mp3Player = ReflectionHelpers.getField(list.getContext(), "mediaPlayer");
		assertEquals(State.STARTED, shadowOf(mp3Player).getState());
		assertEquals(states.PLAY, adapter.getItem(0).getState());
		// A playing row shows the pause drawable.
		ImageView state = (ImageView) adapter.getView(0, null, list).findViewById(R.id.media_player_state);
		assertEquals(R.drawable.media_pause, shadowOf(state.getDrawable()).getCreatedFromResId());
		// A second tap on the playing row releases its player, so the shadow reports END, and
		// marks the item STOP.
		shadowOf(list).performItemClick(0);
		assertEquals(State.END, shadowOf(mp3Player).getState());
		assertEquals(states.STOP, adapter.getItem(0).getState());

		// aac: two buffers of the stream, played one after the other
		shadowOf(list).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("audio/aac", askProxy(list, aacUrl).getContentType());
		final Object plugin = list.getContext();
		// player1 appears and starts playing asynchronously, so the test polls for it; 1100 ms of
		// idling then is enough for player2 to play, with currentPlayer 2.
		Idle.until(() -> ReflectionHelpers.getField(plugin, "player1") != null
				&& ((MediaPlayerCustom) ReflectionHelpers.getField(plugin, "player1")).getState() == MediaPlayerCustom.PLAYING);
		MediaPlayerCustom second = ReflectionHelpers.getField(plugin, "player2");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(MediaPlayerCustom.PLAYING, second.getState());
		assertEquals(2, (int) ReflectionHelpers.<Integer>getField(plugin, "currentPlayer"));
	}

	@Test
	public void listsAndPlaysUnderTurkishAndPersianLocales() throws Exception {
		// Turkish is set before the list is built and Persian before the tap, so parsing and the
		// proxy request run under locales whose case mapping or digits differ from English.
		Locale.setDefault(new Locale("tr", "TR"));
		String mp3Url = server.put("/track.mp3", "audio/mpeg", mp3);
		ListView list = start(Widgets.widget(5, "<data>" + item("audio", "Mp3", mp3Url) + item("video", "Clip", "http://127.0.0.1/clip.mp4") + "</data>"));
		assertEquals(2, list.getAdapter().getCount());
		Locale.setDefault(new Locale("fa"));
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("audio/mpeg", askProxy(list, mp3Url).getContentType());
	}

	@Test
	public void switchingTracksPlaysTheNextThroughANewProxy() throws Exception {
		// After the first track plays, tapping the second must point the player at a proxy address
		// for the next track and relay it whole.
		String first = server.put("/first.mp3", "audio/mpeg", mp3);
		String next = server.put("/next.mp3", "audio/mpeg", mp3);
		ListView list = start(Widgets.widget(6, "<data>" + item("audio", "First", first) + item("audio", "Next", next) + "</data>"));
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The first track is read fully and prepared before the switch.
		askProxy(list, first).getInputStream().readAllBytes();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		shadowOf(list).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		try (InputStream in = askProxy(list, next).getInputStream()) {
			assertArrayEquals(mp3, in.readAllBytes());
		}
	}

	@Test
	public void tellsWhenTheStreamCannotBeOpened() throws Exception {
		// Nothing was put at /gone.mp3; the proxy answers 502 and the plugin then shows a toast.
		ListView list = start(Widgets.widget(2, "<data>" + item("audio", "Gone", server.url("/gone.mp3")) + "</data>"));
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(502, askProxy(list, server.url("/gone.mp3")).getResponseCode());
		Idle.until(() -> "Cannot open Media Stream.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void playsAVideoFromItsCacheOrHandsYoutubeOn() throws Exception {
		// Any bytes serve: only their caching and the path handed to the VideoView are checked.
		byte[] clip = "not really a video".getBytes();
		String clipUrl = server.put("/clip.mp4", "video/mp4", clip);
		String youtube = "http://www.youtube.com/watch?v=abc";
		ListView list = start(Widgets.widget(3, "<data>" + item("video", "Clip", clipUrl) + item("video", "Tube", youtube) + "</data>"));
		shadowOf(list).performItemClick(0);
		// Tapping the video row starts VideoPlayer; its cache extra names the folder under which
		// video/<LocalServer.md5 of the URL>.mp4 is written.
		Intent intent = shadowOf((MediaPlugin) list.getContext()).getNextStartedActivity();
		final VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
		final ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoPlayer));
		// Polls until the VideoView has a path; that file must hold the served bytes and playback
		// must be started.
		Idle.until(() -> video.getVideoPath() != null);
		File cached = new File(intent.getStringExtra("cache") + "/video/" + LocalServer.md5(clipUrl) + ".mp4");
		assertEquals(cached.getAbsolutePath(), video.getVideoPath());
		assertArrayEquals(clip, Files.readAllBytes(cached.toPath()));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// without the YouTube app the link goes to whatever views it
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(youtube)), browser);
		shadowOf(list).performItemClick(1);
		Intent view = shadowOf((MediaPlugin) list.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(youtube, view.getDataString());
	}

	@Test
	public void emptyXmlCannotInitialize() throws Exception {
		// Empty XML gives the init-failure toast within 200 ms.
		Robolectric.buildActivity(MediaPlugin.class, new Intent().putExtra("Widget", Widgets.widget(4, ""))).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("Cannot initialize Media plugin.", ShadowToast.getTextOfLatestToast());
	}
}
