/*
 * Parses the map widget XML with android.sax. parse registers one listener per element path on a
 * RootElement tree, then streams the string through Xml.parse, which fills the title and the list
 * of MapItem objects. Read getTitle and getItems after parse.
 */
package com.peldelin.u52840p101001.embedded.MapPlugin;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/** Reads the widget XML: <data><title/><point><title/><subtitle/><description/><latitude/><longitude/></point>...</data> */
public class EntityParser {
	private String xml = "";
	private String title = "";
	private ArrayList<MapItem> items = new ArrayList<MapItem>();
	private MapItem item = null;

	EntityParser(String xml) {
		this.xml = xml;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<MapItem> getItems() {
		return items;
	}

	public void parse() {
		RootElement root = new RootElement("data");
		// The same child name under data and under point gets separate listeners. So data/title
		// sets the map title, while point/title names one point.
		Element point = root.getChild("point");
		root.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				title = body;
			}
		});
		// A new MapItem is made at each point start and appended at its end, so the text listeners
		// between those two events fill that item.
		point.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				item = new MapItem();
			}
		});
		point.setEndElementListener(new EndElementListener() {
			public void end() {
				items.add(item);
			}
		});
		point.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				item.setTitle(body);
			}
		});
		point.getChild("subtitle").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				item.setSubtitle(body);
			}
		});
		point.getChild("description").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				item.setDescription(body);
			}
		});
		point.getChild("latitude").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// The text is trimmed first, so " 59.93 " parses as 59.93. Text that is not a
				// number is logged, and the coordinate keeps its default of 0.
				try {
					item.setLatitude(Double.parseDouble(body.trim()));
				} catch (NumberFormatException e) {
					Log.w("MAP PARSER", e);
				}
			}
		});
		point.getChild("longitude").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				try {
					item.setLongitude(Double.parseDouble(body.trim()));
				} catch (NumberFormatException e) {
					Log.w("MAP PARSER", e);
				}
			}
		});
		// Any parse error is logged, not thrown, and points completed before it stay in the list.
		// items is never cleared, so a second parse call appends the points again.
		try {
			Xml.parse(new ByteArrayInputStream(xml.getBytes()), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			Log.w("MAP PARSER", e);
		}
	}
}
