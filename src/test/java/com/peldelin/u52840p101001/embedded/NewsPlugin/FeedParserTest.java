/*
 * Checks that FeedParser reads the same RSS text into the same items whether it is given a file
 * URL or an HTTP URL from LocalServer, and that it returns an empty list for a bad address.
 */
package com.peldelin.u52840p101001.embedded.NewsPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldelin.u52840p101001.LocalServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {
	/**
	 * The first description holds an entity and the second a CDATA section, so the assertions
	 * check both decodings: "One &amp; more" must come back as "One & more", and the CDATA must
	 * keep its markup as "<p>Two</p>".
	 */
	static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>News</title><link>http://example.com/</link>"
			+ "<item><title>First</title><link>http://example.com/1</link><description>One &amp; more</description><pubDate>Mon, 07 Dec 2026 10:00:00 GMT</pubDate></item>"
			+ "<item><title>Second</title><link>http://example.com/2</link><description><![CDATA[<p>Two</p>]]></description><pubDate>Tue, 08 Dec 2026 10:00:00 GMT</pubDate></item>"
			+ "</channel></rss>";

	@Test
	public void readsEveryItemOfAFeedAtAFileOrHttpUrl() throws Exception {
		File file = File.createTempFile("feed", ".xml");
		Files.write(file.toPath(), FEED.getBytes("UTF-8"));
		LocalServer server = new LocalServer();
		String url = server.put("/news.xml", "application/rss+xml", FEED.getBytes("UTF-8"));
		// The same assertions run once per source.
		for (String feed : new String[] {file.toURI().toString(), url}) {
			ArrayList<FeedItem> items = new FeedParser(feed).parseFeed();
			assertEquals(2, items.size());
			assertEquals("First", items.get(0).getTitle());
			assertEquals("http://example.com/1", items.get(0).getLink());
			assertEquals("One & more", items.get(0).getDescription());
			assertEquals("Mon, 07 Dec 2026 10:00:00 GMT", items.get(0).getDate());
			assertEquals("<p>Two</p>", items.get(1).getDescription());
		}
		// A path that was never put on the server, and a string that is not a URL, must each give
		// an empty list rather than throw.
		assertTrue(new FeedParser(server.url("/missing.xml")).parseFeed().isEmpty());
		assertTrue(new FeedParser("not a url").parseFeed().isEmpty());
		server.stop();
	}
}
