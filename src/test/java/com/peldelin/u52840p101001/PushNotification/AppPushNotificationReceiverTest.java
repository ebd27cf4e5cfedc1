/*
 * Exercises the push receiver service by calling onHandleIntent directly with RECEIVE and
 * REGISTRATION intents. The first test checks that messages build up into one notification whose
 * text counts them. It also checks that the notification's intent opens AppBuilder, which shows
 * the stored messages and deletes the store, after which the count restarts at one. The second
 * test routes the push server's host to a local server through a ProxySelector and checks the URL
 * of the single registration request, including the MD5 of the device id. The third checks that
 * error and unregistration intents only log and post nothing.
 */
package com.peldelin.u52840p101001.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.peldelin.u52840p101001.AppBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppPushNotificationReceiverTest {
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private AppPushNotificationReceiver receiver;

	@Before
	public void setUp() {
		// create() runs the service's onCreate, so it has a context and system services before
		// onHandleIntent is called.
		receiver = Robolectric.buildService(AppPushNotificationReceiver.class).create().get();
	}

	private Notification receive(String message) {
		receiver.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
		List<Notification> notifications = shadowOf((NotificationManager) receiver.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Exactly one notification must exist, so a later message must replace the earlier one and
		// not add a second.
		assertEquals(1, notifications.size());
		return notifications.get(0);
	}

	@Test
	public void storesTheMessagesNotifiesAndOpensTheAppOnThem() {
		receive("First news");
		Notification notification = receive("Second news");
		// After two receives the text counts both stored messages.
		assertEquals("2 messages received", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AppBuilder.class.getName(), open.getComponent().getClassName());
		// AppBuilder shows the dialog only when the intent carries pushNotificationMessage, so
		// this also checks that the receiver sets that extra.
		Robolectric.buildActivity(AppBuilder.class, open).setup();
		String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Messages appear in the order received, joined by newlines.
		assertEquals("First news\nSecond news", shown);
		// showNotifications deletes the store after reading it.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "AppBuilder/com.peldelin.u52840p101001/.notifications").exists());

		// With the store gone, the count starts again at one and the text uses the singular form.
		assertEquals("1 message received", receive("Third news").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void registrationSendsDeviceAndTokenToThePushServer() throws Exception {
		final List<URI> requests = Collections.synchronizedList(new ArrayList<URI>());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI());
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("OK".getBytes());
			exchange.close();
		});
		server.start();
		// the push server's host name points at this machine: a proxy setting, the code unchanged
		final Proxy local = new Proxy(Proxy.Type.HTTP, server.getAddress());
		// The previous selector is restored in the finally block, so other tests keep normal
		// routing.
		ProxySelector previous = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Only the push server's host is proxied; every other host connects directly.
				return Collections.singletonList(uri.getHost().equals("push.example") ? local : Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			// The receiver reads ANDROID_ID; this test sets it so the expected hash is known.
			Settings.Secure.putString(receiver.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
			receiver.onHandleIntent(new Intent(REGISTRATION).putExtra("registration_id", "token-1"));
		} finally {
			ProxySelector.setDefault(previous);
			server.stop(0);
		}
		// The same zero-padded MD5 hex form as LocalServer.md5.
		String device = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("device-1".getBytes())));
		// The registration must send exactly one request.
		assertEquals(1, requests.size());
		assertEquals("http://push.example/pushns.registration.php?project=2984&platform=android&device=" + device + "&token=token-1",
				requests.get(0).toString());
	}

	@Test
	public void errorAndUnregistrationOnlyLog() {
		receiver.onHandleIntent(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		receiver.onHandleIntent(new Intent(REGISTRATION).putExtra("unregistered", "com.peldelin.u52840p101001"));
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppPushNotificationReceiver"))
			logged.add(item.msg);
		// Both intents log under the receiver's tag, in order, with nothing else logged there.
		assertEquals(List.of("onError: SERVICE_NOT_AVAILABLE", "onUnregistered"), logged);
		// Neither intent may post a notification.
		assertTrue(shadowOf((NotificationManager) receiver.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}
}
