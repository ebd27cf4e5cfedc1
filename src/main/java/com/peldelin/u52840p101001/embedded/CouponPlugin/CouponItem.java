/*
 * Coupon fields filled by CouponHandler; each starts empty and stays empty when the feed lacks
 * that element.
 */
package com.peldelin.u52840p101001.embedded.CouponPlugin;

/**
 * <p>
 * Купон из ленты: заголовок, описание, ссылка, дата и картинка
 *  
 */
public class CouponItem {
	private String title = "";
	private String description = "";
	private String link = "";
	private String date = "";
	private String imageUrl = "";

	public String getTitle() { return title; }
	public String getDescription() { return description; }
	public String getLink() { return link; }
	public String getDate() { return date; }
	public String getImageUrl() { return imageUrl; }

	/**
	 * Maps an element name to a field, with pubDate going to date. Unknown names are ignored, and
	 * a repeated name keeps its last value.
	 */
	void set(String name, String value) {
		if (name.equals("title")) title = value;
		else if (name.equals("description")) description = value;
		else if (name.equals("link")) link = value;
		else if (name.equals("pubDate")) date = value;
	}

	void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
