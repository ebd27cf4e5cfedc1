/*
 * Turns the widget's XML into MediaItems, one for each child of <data> whose tag is the lower-case
 * name of a MediaItem.types constant. For each type it registers listeners on one RootElement: a
 * start tag creates a fresh item of that type, the title, description and url children set its
 * fields, and the end tag adds it to items. getItems is empty until parse has run. items is never
 * cleared, so a second parse appends again.
 */
package com.peldelin.u52840p101001.embedded.MediaPlugin;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.peldelin.u52840p101001.embedded.MediaPlugin.MediaItem.types;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;

/** Reads the widget XML: <data><audio><title/><description/><url/></audio><video>...</video>...</data> */
public class EntityParser {
	private String xml = "";
	private ArrayList<MediaItem> items = new ArrayList<MediaItem>();
	private MediaItem item = null;

	EntityParser(String xml) {
		this.xml = xml;
	}

	public ArrayList<MediaItem> getItems() {
		return items;
	}

	public void parse() {
		RootElement root = new RootElement("data");
		for (final types type : types.values()) {
			// Locale.ENGLISH keeps the lower-casing independent of the device locale, so constant
			// names map to the same tags everywhere.
			Element element = root.getChild(type.name().toLowerCase(Locale.ENGLISH));
			element.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					// A single item field serves every type, since only one media element is open
					// at a time.
					item = new MediaItem(type);
				}
			});
			element.setEndElementListener(new EndElementListener() {
				public void end() {
					items.add(item);
				}
			});
			element.getChild("title").setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					item.setTitle(body);
				}
			});
			element.getChild("description").setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					item.setDescription(body);
				}
			});
			element.getChild("url").setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					// Only the url is trimmed; title and description keep their whitespace.
					item.setUrl(body.trim());
				}
			});
		}
		try {
			// A parse error is logged, and items keeps the entries completed before it.
			Xml.parse(new ByteArrayInputStream(xml.getBytes()), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			Log.w("MEDIA PARSER", e);
		}
	}
}
