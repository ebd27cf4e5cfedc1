/*
 * Launches whatever activity the manifest names as the launcher, using the launch intent, and
 * waits until its list has an adapter. It then prints the activity's title, its class name and
 * each list row to standard output. It expects the launcher activity to have a ListView with the
 * id android.R.id.list.
 */
package com.peldelin.u52840p101001;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start in its host: launches the manifest's launcher activity and prints its first screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry, so the test follows whatever
		// activity that entry names.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass fails with ClassCastException if the named class is not an Activity.
		Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		final Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		Idle.until(() -> list.getAdapter() != null);
		System.out.println("== " + activity.getTitle() + " (" + type.getSimpleName() + ") ==");
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			System.out.println("  " + list.getAdapter().getItem(i));
	}
}
