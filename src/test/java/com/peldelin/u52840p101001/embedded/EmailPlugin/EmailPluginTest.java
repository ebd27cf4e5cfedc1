/*
 * Drives the email plugin in Robolectric from the AppBuilder menu, from the filelist browser and
 * from intents with extras. The first test opens the plugin through the first menu row and checks
 * the form it fills. It then walks the browser into a folder and back, attaches two files through
 * addfile screens, recreates the activity, sends a chooser intent and removes one attachment
 * through dellfile. Attachments are read through the static EmailPlugin.getfilelist(), which the
 * add and remove screens change and which still holds both files after the activity is recreated.
 * The other tests cover back in an empty or oddly named folder, and how extras and broken widget
 * XML fill the form.
 */
package com.peldelin.u52840p101001.embedded.EmailPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.peldelin.u52840p101001.AppBuilder;
import com.peldelin.u52840p101001.Idle;
import com.peldelin.u52840p101001.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EmailPluginTest {

	/**
	 * Returns the EditText's text as a String so form fields compare directly with expected
	 * values.
	 */
	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Scans the adapter, whose items must be File objects, for the row with this file name; a
	 * missing name fails with an AssertionError naming the file instead of a bad index.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((File) list.getAdapter().getItem(i)).getName().equals(name))
				return i;
		throw new AssertionError(name + " not listed");
	}

	/**
	 * Takes the next intent the activity started, checks its target class, and builds that
	 * activity from it with full setup, so the new screen gets the extras the caller sent.
	 */
	private static <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void fillsTheFormFromTheWidgetAndAttachesRemovesAndSends() throws Exception {
		// Two empty files in a docs folder under external storage give the browser a folder to
		// enter and two files to attach.
		File docs = new File(Environment.getExternalStorageDirectory(), "docs");
		docs.mkdirs();
		new File(docs, "report.txt").createNewFile();
		new File(docs, "notes.txt").createNewFile();

		AppBuilder app = Robolectric.buildActivity(AppBuilder.class).setup().get();
		final ListView menu = (ListView) app.findViewById(android.R.id.list);
		// Clicking before the menu has an adapter would find no row, so the test polls for it
		// first.
		Idle.until(() -> menu.getAdapter() != null);
		shadowOf(menu).performItemClick(0);
		ActivityController<EmailPlugin> controller = Robolectric.buildActivity(EmailPlugin.class, shadowOf(app).getNextStartedActivity()).setup();
		EmailPlugin email = controller.get();
		// No extras were set here, so these values reach the form from the widget opened through
		// the menu.
		assertEquals("info@example.com", text(email, R.id.edtextadres));
		assertEquals("Hello", text(email, R.id.edtextsubject));
		assertEquals("Sent from the app.", text(email, R.id.edtexttext));

		// the file list: into a folder, back, and a long press on a file to attach it
		email.findViewById(R.id.imButaddfile).performClick();
		filelist files = startNext(email, filelist.class);
		ListView list = (ListView) files.findViewById(R.id.lvfileaddlist);
		// Entering docs replaces the rows with the folder's two files.
		shadowOf(list).performItemClick(position(list, "docs"));
		assertEquals(2, list.getAdapter().getCount());
		// Back must return to the parent folder.
		files.findViewById(R.id.imButback).performClick();
		// Called only for its check: it throws if the list does not show docs again.
		position(list, "docs");
		shadowOf(list).performItemClick(position(list, "docs"));
		// A long press on a file, not a click, starts addfile for it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, "report.txt"), 0);
		// The intent is kept so the same addfile request can be built twice, once to cancel and
		// once to confirm.
		Intent add = shadowOf(files).getNextStartedActivity();
		// Cancel must leave the attachment list empty.
		Robolectric.buildActivity(addfile.class, add).setup().get().findViewById(R.id.btcancel).performClick();
		assertTrue(EmailPlugin.getfilelist().isEmpty());
		// btadd on a second screen from the same intent attaches report.txt.
		Robolectric.buildActivity(addfile.class, add).setup().get().findViewById(R.id.btadd).performClick();
		list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, "notes.txt"), 0);
		Robolectric.buildActivity(addfile.class, shadowOf(files).getNextStartedActivity()).setup().get().findViewById(R.id.btadd).performClick();
		// Pause, resume and recreate check that both attachments outlast the activity instance;
		// the list view is looked up again on the new one.
		controller.pause().resume();
		email = controller.recreate().get();
		ListView attached = (ListView) email.findViewById(R.id.lvfiles);
		assertEquals(2, attached.getAdapter().getCount());

		email.findViewById(R.id.imbutsend).performClick();
		Intent chooser = shadowOf(email).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("info@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hello", send.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
		assertEquals("Sent from the app.", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertEquals(Arrays.asList(Uri.parse("file://" + new File(docs, "report.txt").getAbsolutePath()),
				Uri.parse("file://" + new File(docs, "notes.txt").getAbsolutePath())), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		// A long press on the first attached row opens dellfile, and btdell removes report.txt,
		// leaving notes.txt.
		attached.getOnItemLongClickListener().onItemLongClick(attached, null, 0, 0);
		startNext(email, dellfile.class).findViewById(R.id.btdell).performClick();
		assertEquals(1, EmailPlugin.getfilelist().size());
		assertEquals("notes.txt", EmailPlugin.getfilelist().get(0).getFileName());
	}

	@Test
	public void backOnAnEmptyFolderOrByAFileNamedLikeARegexKeepsTheList() throws Exception {
		// Started without an intent, the browser lists external storage, which is empty here; back
		// there must leave an empty list and not fail.
		filelist files = Robolectric.buildActivity(filelist.class).setup().get();
		ListView list = (ListView) files.findViewById(R.id.lvfileaddlist);
		files.findViewById(R.id.imButback).performClick();
		assertEquals(0, list.getAdapter().getCount());
		// After a file whose name holds braces appears, back must list it, so such a name does not
		// break the listing.
		new File(Environment.getExternalStorageDirectory(), "{draft}.txt").createNewFile();
		files.findViewById(R.id.imButback).performClick();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void extrasTakeThePlaceOfTheWidgetDataAndBrokenDataLeavesTheFormEmpty() {
		// The Email and Text extras win over the widget's mailto and body, while the subject,
		// which no extra gives, still comes from the WidgetData XML.
		Intent intent = new Intent().putExtra("WidgetData", "<data><mailto>a@example.com</mailto><subject>S</subject></data>")
				.putExtra("Email", "b@example.com").putExtra("Text", "Body");
		EmailPlugin email = Robolectric.buildActivity(EmailPlugin.class, intent).setup().get();
		assertEquals("b@example.com", text(email, R.id.edtextadres));
		assertEquals("S", text(email, R.id.edtextsubject));
		assertEquals("Body", text(email, R.id.edtexttext));

		// XML cut off after an open tag must leave all three fields empty instead of ending the
		// activity; joining them checks all three in one assertion.
		email = Robolectric.buildActivity(EmailPlugin.class, new Intent().putExtra("WidgetData", "<data><mailto>")).setup().get();
		assertEquals("", text(email, R.id.edtextadres) + text(email, R.id.edtextsubject) + text(email, R.id.edtexttext));
	}
}
