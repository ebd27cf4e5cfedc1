/*
 * Opens the fifth launcher row to start ContactPlugin with the real widget and checks its list.
 * The list has a white background and five rows titled Name, Phone, E-mail, Web and Address, each
 * with its type's icon, and the address row carries a description and coordinates. Tapping each
 * row checks the action for its type: nothing for the name, a dial intent, EmailPlugin with the
 * address filled in, a web view intent and a geo intent. The second test passes XML the parser
 * rejects and checks for a toast and that the screen finishes.
 */
package com.peldelin.u52840p101001.embedded.ContactPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldelin.u52840p101001.AppBuilder;
import com.peldelin.u52840p101001.Idle;
import com.peldelin.u52840p101001.R;
import com.peldelin.u52840p101001.Widgets;
import com.peldelin.u52840p101001.embedded.EmailPlugin.EmailPlugin;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactPluginTest {

	@Test
	public void listsTheContactsOfTheWidgetWithTheIconOfTheirTypeAndATapActsByType() throws Exception {
		AppBuilder app = Robolectric.buildActivity(AppBuilder.class).setup().get();
		final ListView menu = (ListView) app.findViewById(android.R.id.list);
		Idle.until(() -> menu.getAdapter() != null);
		// Row 4 is ContactPlugin, the fifth entry in the launcher's configuration order.
		shadowOf(menu).performItemClick(4);
		ContactPlugin plugin = Robolectric.buildActivity(ContactPlugin.class, shadowOf(app).getNextStartedActivity()).setup().get();

		ListView list = (ListView) plugin.findViewById(R.id.embedded_contact_listwiew);
		assertEquals(Color.WHITE, ((ColorDrawable) list.getBackground()).getColor());
		int[] icons = {R.drawable.embedded_contact_contactico, R.drawable.embedded_contact_phoneico, R.drawable.embedded_contact_emailico,
				R.drawable.embedded_contact_webico, R.drawable.embedded_contact_mapico};
		String[] titles = {"Name", "Phone", "E-mail", "Web", "Address"};
		assertEquals(icons.length, list.getAdapter().getCount());
		for (int i = 0; i < icons.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.embedded_contact_title)).getText().toString());
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.embedded_contact_imgview)).getDrawable()).getCreatedFromResId());
		}
		Contact address = (Contact) list.getAdapter().getItem(4);
		assertEquals("Main street 1", address.getDescription());
		// Coordinates are integers in millionths of a degree: 52520000 is 52.52 and 13405000 is
		// 13.405, matching the geo URI below.
		assertEquals(52520000, address.getLatitude());
		assertEquals(13405000, address.getLongitude());

		// Clearing leaves only the intents started by the taps below in the queue.
		shadowOf(plugin).clearNextStartedActivities();
		shadowOf(list).performItemClick(0);
		// The name row starts nothing.
		assertNull(shadowOf(plugin).getNextStartedActivity());
		shadowOf(list).performItemClick(1);
		Intent dial = shadowOf(plugin).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+1 555 0100", dial.getData().toString());
		shadowOf(list).performItemClick(2);
		Intent email = shadowOf(plugin).getNextStartedActivity();
		assertEquals(EmailPlugin.class.getName(), email.getComponent().getClassName());
		EmailPlugin form = Robolectric.buildActivity(EmailPlugin.class, email).setup().get();
		assertEquals("info@example.com", ((EditText) form.findViewById(R.id.edtextadres)).getText().toString());
		shadowOf(list).performItemClick(3);
		Intent web = shadowOf(plugin).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com/", web.getData().toString());
		shadowOf(list).performItemClick(4);
		Intent map = shadowOf(plugin).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:52.52,13.405", map.getData().toString());
	}

	@Test
	public void xmlThatTheParserRefusesClosesTheScreen() {
		// "<data><con>" is never closed, so the parser refuses it.
		ContactPlugin plugin = Robolectric.buildActivity(ContactPlugin.class, new Intent().putExtra("Widget", Widgets.widget(1, "<data><con>"))).setup().get();
		assertEquals("Cannot initialize Contact plugin.", ShadowToast.getTextOfLatestToast());
		// The screen finishes only after the main looper's clock moves on, so five seconds are
		// idled before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(plugin.isFinishing());
	}
}
