/*
 * Parses an in-memory XML string whose root element is "data" into a title, a feed URL and a list
 * of ImageItem objects, using Android's SAX element listeners. The constructor only stores the
 * text, so parse() must run before the getters return anything other than empty strings and an
 * empty list. Each img element creates a fresh item when it opens and appends it when it closes,
 * and the listeners for its title, description and url children fill in whichever item is current.
 * Any exception during parsing is swallowed, so malformed input keeps whatever was collected
 * before the failure.
 */
package com.peldelin.u52840p101001.embedded.ImagesPlugin;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class EntityParser 
{
	
	private ArrayList<ImageItem> items = new ArrayList<ImageItem>();
	private String xml = "";
	private String feed = "";
	private String title = "";
	private ImageItem item = null;
	
	/*{{{  EntityParser(String xml)      */ 

	EntityParser(String xml)
	{
		this.xml = xml;		
	}

	/*}}}*/
	/*{{{  getFeedUrl()                  */ 

	public String getFeedUrl()
	{
		return feed;
	}
	
	/*}}}*/
	
	/*{{{  getTitle()                    */ 
	
	public String getTitle()
	{
		return title;
	}
	
	/*}}}*/
 
	/*{{{  getItems()                    */ 
	
	public ArrayList<ImageItem> getItems()
	{
		return items;
	}

	/*}}}*/
	/*{{{  parse()                       */ 

	public void parse()
	{
		RootElement root = new RootElement("data");
		Element title      = root.getChild("title");
		Element rssimg     = root.getChild("rssimg");
		Element img        = root.getChild("img");

		/*{{{  </DATA>                    */ 

		root.setEndElementListener(new EndElementListener() 
		{
			public void end()
			{
			}
		});

		/*}}}*/
		/*{{{  <TITLE>                    */ 

		title.setEndTextElementListener(new EndTextElementListener() 
		{
			public void end(String body) 
			{
				// This listener is only for the title directly under data; an img's own title goes
				// to the separate listener registered on the img child path.
				EntityParser.this.title = body;
			}
		});

		/*}}}*/
		/*{{{  <RSSIMG>                  */ 

		rssimg.setEndTextElementListener(new EndTextElementListener() 
		{
			public void end(String body) 
			{
				EntityParser.this.feed = body;
			}
		});

		/*}}}*/

		/*{{{  <IMG>                  */ 

		img.setStartElementListener(new StartElementListener() 
		{
			public void start(Attributes attributes) 
			{
				item = new ImageItem();
			}
		});

		/*}}}*/
		/*{{{  </IMG>                 */ 

		img.setEndElementListener(new EndElementListener() 
		{
			public void end()
			{
				items.add(item);
				// Clearing the current item makes the null checks below ignore any matching child
				// text that shows up outside an img element.
				item = null;
			}
		});
		/*}}}*/
		/*{{{  <TITLE>                */ 

		img.getChild("title").setEndTextElementListener(new EndTextElementListener() 
		{
			public void end(String body) 
			{
				if(item != null) 
				{
					item.setTitle(body);
				}
			}
		});

		/*}}}*/
		/*{{{  <DESCRIPTION>          */ 

		img.getChild("description").setEndTextElementListener(new EndTextElementListener() 
		{
			public void end(String body) 
			{
				if (item!=null)
				{
					item.setDescription(body);
				}
			}
		});

		/*}}}*/
		/*{{{  <URL>                  */ 

		img.getChild("url").setEndTextElementListener(new EndTextElementListener() 
		{
			public void end(String body)
			{
				if(item != null) 
				{
					item.setUrl(body);
				}
			}
		});

		/*}}}*/
		
		try 
		{
			// Parsing runs synchronously on the calling thread, and the listeners above fire in
			// document order while it runs.
			Xml.parse(new ByteArrayInputStream(xml.getBytes()), Xml.Encoding.UTF_8, root.getContentHandler());
		} 
		catch (Exception e) 
		{
		}	
	}

	/*}}}*/
}
