/*
 * Builds CouponItem objects from feed SAX events and collects them in document order; read them
 * with getItems after the parse.
 */
package com.peldelin.u52840p101001.embedded.CouponPlugin;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * SAX обработчик ленты купонов: каждый <item> ленты - один купон, картинка из <enclosure>
 *  
 */
public class CouponHandler extends DefaultHandler {
	private ArrayList<CouponItem> items = new ArrayList<CouponItem>();
	private CouponItem coupon = null;
	private StringBuilder text = new StringBuilder();

	public ArrayList<CouponItem> getItems() {
		return items;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		// An enclosure counts only inside an open item, and a later enclosure replaces an earlier
		// URL.
		if (qName.equals("item"))
			coupon = new CouponItem();
		else if (coupon != null && qName.equals("enclosure") && attributes.getValue("url") != null)
			coupon.setImageUrl(attributes.getValue("url"));
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Elements outside any item, such as the channel's own title, are dropped because no
		// coupon is open.
		if (coupon == null)
			return;
		if (qName.equals("item")) {
			items.add(coupon);
			coupon = null;
		} else {
			// Every other closing tag inside an item goes by name to CouponItem.set, which ignores
			// names it does not know.
			coupon.set(qName, text.toString().trim());
		}
	}
}
