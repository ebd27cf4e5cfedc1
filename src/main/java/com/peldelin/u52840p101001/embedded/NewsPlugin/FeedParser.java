package com.peldelin.u52840p101001.embedded.NewsPlugin;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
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
        InputStream stream = null;
        try {
            // A null feedUrl makes this throw, and the catch below absorbs it.
            stream = feedUrl.openStream();
            Xml.parse(stream, Xml.Encoding.UTF_8, myFeedHandler);
        } catch ( Exception e) {
            e.printStackTrace();
        } finally {
            // Closing here releases the stream even when parsing fails; close errors are ignored.
            try { if (stream != null) stream.close(); } catch (IOException e) {}
        }
        // Returns whatever the handler collected, even after a failure.
        return myFeedHandler.getItems();
    }
}
