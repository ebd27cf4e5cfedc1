/*
 * A serializable record for one image entry: its title and description text, source URL, local
 * file path, download status and attempt count. The title and description setters strip HTML
 * markup with Jsoup and keep only the readable text. getTitle shortens the title for display.
 * Being Serializable lets the adapter write a whole list of these records to its cache.data file.
 */
package com.peldelin.u52840p101001.embedded.ImagesPlugin;

import java.io.Serializable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ImageItem implements Serializable 
{
	private static final long serialVersionUID = 1L;

	/*{{{  Public Enum: DownloadStatus    */

	public enum DownloadStatus 
	{
		EMPTY, SUCCESS, PROGRESS, FAILED
	};

	/*}}}*/
	
	private String title            = "";
	private String description      = "";
	private String url              = "";
	private String path             = "";
	private DownloadStatus status   = DownloadStatus.EMPTY;
	private int downloadAttempts    = 0;
	private boolean canSaveToSD     = false;

	/*{{{  ImageItem  ()               */  

	ImageItem(){}

	/*}}}*/
	
	/*{{{  setUrl()                    */  

	public void setUrl(String value) 
	{
		this.url = value;
	}

	/*}}}*/
	/*{{{  getUrl()                    */  

	public String getUrl()
	{
		return this.url;
	}

	/*}}}*/

	/*{{{  setPath()                  */  

	public void setPath(String value)
	{
		this.path = value;
	}

	/*}}}*/
	/*{{{  getPath()                  */  

	public String getPath() 
	{
		return this.path;
	}

	/*}}}*/
	 

	/*{{{  setTitle()                 */  

	public void setTitle(String value) 
	{
		// Jsoup turns the fragment into a document, and text() returns its visible text with the
		// tags removed and whitespace normalized, so "<b>Sun</b> &amp; Sea" becomes "Sun & Sea".
		Document doc = Jsoup.parse(value);
		this.title   = doc.text();
	}

	/*}}}*/
	/*{{{  getTitle()                 */  

	public String getTitle(int value) 
	{
		// Leave room for the "..." suffix on longer limits
		if ( value > 30 ) value = value-3;
		
		// With a limit of 40 the cut falls at 37, so a 50-character title becomes 37 characters
		// plus "...", 40 in total. With a limit of 20 no room is reserved, so a 25-character title
		// comes back as 23 characters.
		if ( title.length() > value )
		{
			return this.title.substring(0,value)+ "...";
		}
		else
		{
			return this.title;
		}
		
	}

	/*}}}*/

	/*{{{  setDescription()           */  

	public void setDescription(String value) 
	{
		Document doc  = Jsoup.parse(value);
		this.description = doc.text();
	}

	/*}}}*/
	/*{{{  getDescription()           */  

	public String getDescription()
	{
		return this.description;
	}

	/*}}}*/
	
	/*{{{  setDownloadStatus()        */  

	public void setDownloadStatus(DownloadStatus value) 
	{
		this.status = value;
	}

	/*}}}*/
	/*{{{  getDownloadStatus()        */  

	public DownloadStatus getDownloadStatus() 
	{
		return this.status;
	}

	/*}}}*/
	 
	/*{{{  setDownloadAttempts()      */  

	public void setDownloadAttempts(int value)
	{
		this.downloadAttempts = value;
	}

	/*}}}*/
	/*{{{  getDownloadAttempts()      */  

	public int getDownloadAttempts() 
	{
		return this.downloadAttempts;
	}

	/*}}}*/

}
