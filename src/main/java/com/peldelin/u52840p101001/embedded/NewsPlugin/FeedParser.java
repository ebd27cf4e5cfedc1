package com.peldelin.u52840p101001.embedded.NewsPlugin;

import android.util.Xml;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Class jobs: providing a way to parse and store rss feed items
 */
public class FeedParser {
    private URL feedUrl = null;

    // dummy constructor
    FeedParser()
    {

    }

    FeedParser(String feedUrlAddress)
    {
        try {
            feedUrl = new URL(feedUrlAddress);
        } catch (MalformedURLException e) {
            // a malformed address leaves feedUrl null
        }
    }

    /**
     * Parse existing news feed
     * @return All News items
     */
    public ArrayList<FeedItem> parseFeed()
    {
        FeedHandler myFeedHandler = new FeedHandler();
        try {
            Xml.parse(feedUrl.openStream(), Xml.Encoding.UTF_8, myFeedHandler);
        } catch ( Exception e) {
            e.printStackTrace();
        }
        return myFeedHandler.getItems();
    }
}
