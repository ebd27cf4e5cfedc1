/*
 * Fills FeedItem objects from SAX events. startElement opens an item and clears the text buffer,
 * characters collects text, and endElement copies the trimmed text into the open item by element
 * name. Read getItems after the parse for the items in feed order.
 */
package com.peldelin.u52840p101001.embedded.NewsPlugin;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class jobs: SAX handler that makes one FeedItem of each rss <item>
 */
public class FeedHandler extends DefaultHandler {
    private ArrayList<FeedItem> items = new ArrayList<FeedItem>();
    private FeedItem item = null;
    private StringBuilder text = new StringBuilder();

    public ArrayList<FeedItem> getItems()
    {
        return items;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        text.setLength(0);
        if (qName.equals("item"))
            item = new FeedItem();
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        // Elements outside an item, such as the channel's title and link, are skipped.
        if (item == null)
            return;
        // The buffer is cleared at each opening tag, so this is the text since the latest one;
        // element names not listed below are ignored.
        String value = text.toString().trim();
        if (qName.equals("title")) {
            item.setTitle(value);
        } else if (qName.equals("link")) {
            item.setLink(value);
        } else if (qName.equals("description")) {
            item.setDescription(value);
        } else if (qName.equals("pubDate")) {
            item.setDate(value);
        } else if (qName.equals("item")) {
            items.add(item);
            item = null;
        }
    }
}
