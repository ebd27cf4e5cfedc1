package com.peldelin.u52840p101001.embedded.CouponPlugin;

import android.util.Xml;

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
	
	CouponParser(String feedUrl){
		try {
			this.feedUrl = new URL(feedUrl);
		} catch (MalformedURLException e){
			
		}
	}
	
	public ArrayList<CouponItem> parseFeed(){
		CouponHandler handler = new CouponHandler();
		try {
			Xml.parse(this.feedUrl.openStream(), Xml.Encoding.UTF_8, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return handler.getItems();
	}
}
