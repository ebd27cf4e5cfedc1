/*
 * Serves a two-item RSS feed from a LocalServer and checks that CouponParser.parseFeed returns one
 * CouponItem per item, in feed order. Title, description, link, pubDate and the enclosure url each
 * reach their own getter. The second item carries only a title, so items may leave fields out. An
 * address with nothing behind it must give an empty list and no exception.
 */
package com.peldelin.u52840p101001.embedded.CouponPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldelin.u52840p101001.LocalServer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponParserTest {

	@Test
	public void readsEveryCouponOfTheFeed() throws Exception {
		LocalServer server = new LocalServer();
		String url = server.put("/coupons.xml", "application/rss+xml", ("<rss><channel><title>Coupons</title>"
				+ "<item><title>10% off</title><description>On every pizza</description><link>http://example.com/c/1</link>"
				+ "<pubDate>Mon, 07 Dec 2026 10:00:00 GMT</pubDate><enclosure url=\"http://example.com/c/1.jpg\" type=\"image/jpeg\"/></item>"
				+ "<item><title>Free drink</title></item></channel></rss>").getBytes());
		ArrayList<CouponItem> coupons = new CouponParser(url).parseFeed();
		assertEquals(2, coupons.size());
		assertEquals("10% off", coupons.get(0).getTitle());
		assertEquals("On every pizza", coupons.get(0).getDescription());
		assertEquals("http://example.com/c/1", coupons.get(0).getLink());
		assertEquals("Mon, 07 Dec 2026 10:00:00 GMT", coupons.get(0).getDate());
		assertEquals("http://example.com/c/1.jpg", coupons.get(0).getImageUrl());
		assertEquals("Free drink", coupons.get(1).getTitle());
		// Nothing was put at /missing.xml, so the parser meets a path the server has no content
		// for.
		assertTrue(new CouponParser(server.url("/missing.xml")).parseFeed().isEmpty());
		server.stop();
	}
}
