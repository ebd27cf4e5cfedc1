/*
 * Opens a coupon feed from a URL, parses it with a CouponHandler and returns the handler's items.
 */
package com.peldelin.u52840p101001.embedded.CouponPlugin;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * <p>
 * Парсер xml купонов, загружаемого по заданному адресу
 *  
 */
public class CouponParser {
	
	private URL feedUrl = null;
	
	CouponParser(){
		
	}
	
	/**
	 * A malformed address is swallowed and leaves feedUrl null. openStream then throws inside
	 * parseFeed's try, and that exception is only printed before the items are returned.
	 */
	CouponParser(String feedUrl){
		try {
			this.feedUrl = new URL(feedUrl);
		} catch (MalformedURLException e){
			
		}
	}
	
	public ArrayList<CouponItem> parseFeed(){
		CouponHandler handler = new CouponHandler();
		InputStream stream = null;
		try {
			stream = this.feedUrl.openStream();
			Xml.parse(stream, Xml.Encoding.UTF_8, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (stream != null) stream.close(); } catch (IOException e) {}
		}
		
		return handler.getItems();
	}
}
