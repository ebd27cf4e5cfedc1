/*
 * Downloads an XML feed from a URL and parses it with a FeedHandler into a list of ImageItem
 * objects. If the URL string is malformed, or the no-argument constructor is used, feedUrl stays
 * null. parseFeed then fails when it opens the stream, logs the exception and still returns the
 * handler's item list.
 */
package com.peldelin.u52840p101001.embedded.ImagesPlugin;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class FeedParser 
{

	private URL feedUrl = null;

	/*{{{  FeedParser()           */

	FeedParser(){}

	/*}}}*/ 
	/*{{{  FeedParser(String)     */ 

	FeedParser(String feedUrl)
	{
		try
		{
			this.feedUrl = new URL(feedUrl);
		}
		catch (MalformedURLException e) 
		{
		}
	}

	/*}}}*/
	/*{{{  parseFeed()            */ 

	public ArrayList<ImageItem> parseFeed()
	{
		FeedHandler handler = new FeedHandler();
		InputStream stream = null;

		try 
		{
			stream = this.feedUrl.openStream();
			Xml.parse(stream,Xml.Encoding.UTF_8, handler);
		}
		catch(Exception e) 
		{
			Log.w("IMAGE FEED PARSER",e);
		}
		finally
		{
			// The stream is closed in finally so that it is released even when parsing throws.
			try { if (stream != null) stream.close(); } catch (IOException e) {}
		}

		return handler.getItems();
	}

	/*}}}*/
}
