/*
 * Starts the splash screen for a result, then parses the widget list from a raw XML resource on a
 * background thread and posts SHOW_MENU to a main-thread Handler. The handler fills the list with
 * the widget titles and closes the splash. The parse fills the shared widgets list through the
 * widget field, and showMenu reads that list only after the worker posts its message. Tapping a
 * row starts an activity named after the widget's plugin, with the widget and its plugin XML as
 * extras. When launched with a pushNotificationMessage extra, it first shows the stored
 * notification messages and deletes them.
 */
package com.peldelin.u52840p101001;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/** The launcher: reads the app's configuration behind the splash screen and lists its widgets. */
public class AppBuilder extends ListActivity {

	/**
	 * The what code of the message the parsing thread posts to handler once the widget list is
	 * complete.
	 */
	private final int SHOW_MENU = 0;
	/**
	 * Request code for the splash screen; showMenu passes the same code to finishActivity to close
	 * it.
	 */
	private final int SPLASH_SCREEN = 1;

	/**
	 * Filled in document order, so a widget's index here equals its row position in the list,
	 * which onListItemClick relies on.
	 */
	private ArrayList<Widget> widgets = new ArrayList<Widget>();
	/**
	 * The widget being built between a <widget> start tag and its end tag; every child listener
	 * writes into it.
	 */
	private Widget widget = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The notification dialog is opened before the splash is started.
		if (getIntent().getStringExtra("pushNotificationMessage") != null)
			showNotifications();

		// The splash stays up while the worker parses; showMenu closes it with finishActivity once
		// the list is ready.
		startActivityForResult(new Intent(this, SplashScreen.class), SPLASH_SCREEN);
		// Parsing runs off the main thread, and the Handler hop brings the list update back to the
		// UI thread, where views must be changed.
		new Thread() {
			public void run() {
				parseConfiguration();
				handler.sendEmptyMessage(SHOW_MENU);
			}
		}.start();
	}

	/** Makes one Widget per <widget> of res/raw/sample.xml. */
	private void parseConfiguration() {
		final String appName = getString(R.string.app_name);
		final String cachePath = getCacheDir().getAbsolutePath();
		RootElement root = new RootElement("app");
		Element item = root.getChild("widget");
		item.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// order is the number of widgets already added, so the first <widget> gets 0 and
				// the second gets 1, matching their row positions.
				widget = new Widget(widgets.size(), appName, cachePath);
			}
		});
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				// A widget is added only at its end tag, after all its children have been read.
				widgets.add(widget);
			}
		});
		item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				widget.title = body;
			}
		});
		item.getChild("plugin").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				widget.pluginName = body;
			}
		});
		item.getChild("background").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				widget.backgroundColor = body;
			}
		});
		item.getChild("color").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				widget.textColor = body;
			}
		});
		item.getChild("param").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// Each <param> appends, so repeated params build up in document order.
				widget.parameters.add(body);
			}
		});
		item.getChild("data").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// Surrounding whitespace is trimmed, so the plugin data starts with its first
				// character.
				widget.pluginXmlData = body.trim();
			}
		});
		try {
			// A parse error is logged and swallowed; widgets keeps the entries completed before
			// the error, and the menu still shows them.
			Xml.parse(getResources().openRawResource(R.raw.sample), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			Log.w("APP BUILDER", e);
		}
	}

	private void showMenu() {
		ArrayList<String> titles = new ArrayList<String>();
		for (Widget item : widgets)
			titles.add(item.getTitle());
		// Row i shows the title of widgets.get(i).
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		finishActivity(SPLASH_SCREEN);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Widget item = widgets.get(position);
		Intent plugin = new Intent();
		// The class name is package.embedded.<plugin>.<plugin>; for example, pluginName MapPlugin
		// gives com.peldelin.u52840p101001.embedded.MapPlugin.MapPlugin.
		plugin.setClassName(this, AppBuilder.class.getPackage().getName() + ".embedded." + item.pluginName + "." + item.pluginName);
		// Widget is Serializable, so the whole object goes in the extra.
		plugin.putExtra("Widget", item);
		plugin.putExtra("WidgetData", item.getPluginXmlData());
		startActivity(plugin);
	}

	/** Shows the messages that AppPushNotificationReceiver stored, then deletes them. */
	@SuppressWarnings("unchecked")
	private void showNotifications() {
		File file = new File(Environment.getExternalStorageDirectory() + "/AppBuilder/" + getPackageName() + "/.notifications");
		ArrayList<String> messages = new ArrayList<String>();
		try (FileInputStream in = new FileInputStream(file)) {
			ObjectInputStream ois = new ObjectInputStream(in) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Only ArrayList and String class descriptors resolve; any other class in the
					// stream raises InvalidClassException, which the catch below logs, leaving
					// messages empty.
					if (!desc.getName().equals(ArrayList.class.getName()) && !desc.getName().equals(String.class.getName()))
						throw new InvalidClassException(desc.getName(), "Unexpected class in notifications file");
					return super.resolveClass(desc);
				}
			};
			messages = (ArrayList<String>) ois.readObject();
			ois.close();
		} catch (Exception e) {
			Log.w("APP BUILDER", e);
		}
		// The file is deleted whether or not reading succeeded, so stored messages are shown at
		// most once.
		file.delete();

		StringBuilder text = new StringBuilder();
		// Each message is followed by a newline and trim drops the last one, so "A" and "B" become
		// "A\nB".
		for (String message : messages)
			text.append(message).append("\n");
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name) + " notification")
				.setMessage(text.toString().trim())
				.setPositiveButton("OK", null)
				.show();
	}

	/**
	 * The handler is created during activity construction on the main thread, so it is bound to
	 * the main looper and handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_MENU:
				showMenu();
				break;
			}
		}
	};
}
