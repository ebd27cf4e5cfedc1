/*
 * Builds image items as SAX events arrive. Each item is opened at its start tag, given an address
 * from element attributes or, failing that, from its description HTML, and kept only if an address
 * was found. getItems returns them in feed order after the parse.
 */
package com.peldelin.u52840p101001.embedded.ImagesPlugin;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of an RSS feed: one ImageItem for each <item> that has an image, taken from
 * its enclosure, its media:content or media:thumbnail, or else the first <img> of its description.
 */
public class FeedHandler extends DefaultHandler 
{
	private ArrayList<ImageItem> items = new ArrayList<ImageItem>();
	private ImageItem item = null;
	private String html = "";
	private StringBuilder text = new StringBuilder();

	/*{{{  getItems()                    */ 

	public ArrayList<ImageItem> getItems()
	{
		return items;
	}

	/*}}}*/
	/*{{{  startElement()                */ 

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// A namespace-aware parser reports local names, so media:content and media:thumbnail
		// compare as content and thumbnail; otherwise the qualified name is used as is.
		String name = localName.length() > 0 ? localName : qName;
		text.setLength(0);
		if (name.equals("item"))
		{
			item = new ImageItem();
			// Reset per item, so an item without a description never falls back to the previous
			// item's HTML.
			html = "";
		}
		else if (item != null && item.getUrl().length() == 0 && attributes.getValue("url") != null
				&& (name.equals("enclosure") || name.equals("content") || name.equals("thumbnail")))
		{
			// The empty-URL check keeps the first image attribute met, so an earlier enclosure
			// wins over a later thumbnail.
			item.setUrl(attributes.getValue("url"));
		}
	}

	/*}}}*/
	/*{{{  characters()                  */ 

	@Override
	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}

	/*}}}*/
	/*{{{  endElement()                  */ 

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		String name = localName.length() > 0 ? localName : qName;
		if (item == null) return;
		if (name.equals("title"))
		{
			item.setTitle(text.toString().trim());
		}
		else if (name.equals("description"))
		{
			html = text.toString().trim();
			item.setDescription(html);
		}
		else if (name.equals("item"))
		{
			if (item.getUrl().length() == 0)
			{
				// Jsoup reads the description as HTML, and the first img with a src gives the
				// address; e.g. "<p><img src=\"a.jpg\"></p>" yields a.jpg.
				Element img = Jsoup.parse(html).select("img[src]").first();
				if (img != null) item.setUrl(img.attr("src"));
			}
			// An item with no address from either source is dropped.
			if (item.getUrl().length() > 0) items.add(item);
			item = null;
		}
	}

	/*}}}*/
}
