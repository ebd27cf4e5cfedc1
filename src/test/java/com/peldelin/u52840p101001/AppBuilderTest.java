/*
 * Drives the launcher under Robolectric. It checks that SplashScreen is started for a result,
 * builds that splash from the captured intent, and waits on the main looper until the background
 * parse has filled the list. It then taps each of the five rows of the bundled configuration and
 * checks the started plugin class. It also checks that the Widget extra carries the row's title
 * and its position as order, and that WidgetData equals the widget's plugin XML, which begins with
 * <data>.
 */
package com.peldelin.u52840p101001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppBuilderTest {

	@Test
	public void listsTheWidgetsBehindTheSplashAndStartsTheirPlugins() throws Exception {
		AppBuilder activity = Robolectric.buildActivity(AppBuilder.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		Intent splash = shadow.getNextStartedActivityForResult().intent;
		assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
		Robolectric.buildActivity(SplashScreen.class, splash).setup();

		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Waiting is needed because the list is filled only after the worker's message is handled
		// on an idled main looper.
		Idle.until(() -> list.getAdapter() != null);

		// Listed in the configuration's order, since row i must start plugins[i].
		String[] plugins = {"EmailPlugin", "ImagesPlugin", "MapPlugin", "MediaPlugin", "ContactPlugin"};
		assertEquals(plugins.length, list.getAdapter().getCount());
		for (int i = 0; i < plugins.length; i++) {
			shadowOf(list).performItemClick(i);
			Intent started = shadow.getNextStartedActivity();
			assertEquals("com.peldelin.u52840p101001.embedded." + plugins[i] + "." + plugins[i], started.getComponent().getClassName());
			Widget widget = (Widget) started.getSerializableExtra("Widget");
			assertEquals(list.getAdapter().getItem(i), widget.getTitle());
			assertEquals(i, widget.getOrder());
			assertEquals(widget.getPluginXmlData(), started.getStringExtra("WidgetData"));
			assertTrue(widget.getPluginXmlData().startsWith("<data>"));
		}
	}
}
