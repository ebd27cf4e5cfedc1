/*
 * Shows a photo gallery for a widget: it decides whether to reuse an item list serialized on disk
 * or to load items from the widget's XML data and an optional feed, then fills a four-column grid
 * that opens a details screen on tap. Loading runs on a background thread. That thread replaces
 * the shared items list and posts SHOW_GALLERY to the handler, which builds the grid on the main
 * thread. Failure and cancel paths also go through the handler. The cache folder is per widget
 * order and is checked against an MD5 digest of the widget's XML, so changed settings wipe it.
 */
package com.peldelin.u52840p101001.embedded.ImagesPlugin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import com.peldelin.u52840p101001.AppBuilderModule;
import com.peldelin.u52840p101001.R;
import com.peldelin.u52840p101001.Widget;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class ImagesPlugin extends AppBuilderModule {
	private Widget widget = null;
	private ProgressDialog progressDialog = null;	
	private String cachePath = "";
	private boolean isOnline = false;
	/**
	 * Set in create from cache presence and digest match, and turned off again by the loader
	 * thread when the XML names a feed and the device is online.
	 */
	private boolean useCache = false;
	/**
	 * Digest read back from the cache folder, compared with widgetMD5 (the digest of the current
	 * XML) to decide whether cached files still match.
	 */
	private String cacheMD5 = "";
	private String widgetMD5 = "";
	
	private final int SHOW_GALLERY = 0;
	private final int STOP_LOADING = 2;
	private final int INITIALIZATION_FAILED = 3;
	private final int NEED_INTERNET_CONNECTION = 4;
	private final int LOADING_ABORTED = 5;
	
	/**
	 * Replaced wholesale by the loader thread before SHOW_GALLERY is posted, then read by
	 * showGallery and passed on to the details screen.
	 */
	private ArrayList<ImageItem> items = new ArrayList<ImageItem>();
    
	@Override
	public void create() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.images_main);
		setTitle("Photo Gallery");
		Intent currentIntent = getIntent();				
		widget = (Widget) currentIntent.getExtras().getSerializable("Widget");						
        // Failures are posted with a short delay so the toast and finish run after create has
        // returned.
        if(widget == null){                    
        	handler.sendEmptyMessageDelayed(INITIALIZATION_FAILED, 100);	   
        }else
        if(widget.getPluginXmlData().length() == 0){
        	handler.sendEmptyMessageDelayed(INITIALIZATION_FAILED, 100);
        }else{
        	widgetMD5 = md5(widget.getPluginXmlData());
        	if(widget.getTitle().length() > 0)
        		setTitle(widget.getTitle());
        	ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 			
            NetworkInfo ni = cm.getActiveNetworkInfo(); 			            
            if (ni != null) { 
            	if(ni.isConnectedOrConnecting()) {
            		isOnline = true;
            	}
            }
            // Each widget gets its own cache folder, e.g. a widget with order 3 uses the cache
            // path followed by /gallery-3.
            cachePath = widget.getCachePath() + "/gallery-" + widget.getOrder();
            File cache = new File(cachePath);
        	if(!cache.exists()){
        		cache.mkdirs();
        	}  	
        	File cacheData = new File(cachePath + "/cache.data");
        	if(cacheData.exists() && cacheData.length() > 0){        		
        		useCache = true;
        		if(isOnline){
        			// readFileToString adds a newline per line, so it is stripped here. A missing
        			// md5 file reads as an empty string, which cannot equal the 32-character
        			// widget digest, so the cache is treated as stale.
        			cacheMD5 = readFileToString(cachePath + "/cache.md5").replace("\n", "");        		
		        	// if plugin properties are changed. delete all widget files; download and parse feeds from the beginning
		        	if(cacheMD5.equals(widgetMD5)){
		        		useCache = true;
		        	}else{        		        		
		        		useCache = false;
		        		// Only files directly inside the folder are deleted; the folder itself
		        		// stays for the fresh load.
		        		File[] files = cache.listFiles();
		        		for(int i = 0; i < files.length; i++)
		        			files[i].delete();        		
		        	}			        		        	
        		}
        	}else{		        	
                // With no usable cache and no network there is nothing to show, so the activity
                // leaves before the progress dialog opens.
                if(!isOnline){
                	handler.sendEmptyMessageDelayed(NEED_INTERNET_CONNECTION, 100);	   
                	return;
                }
        	}
        	// Load in a separate thread, show the progress dialog
        	progressDialog = ProgressDialog.show(this, null, "Loading...", true);
        	progressDialog.setCancelable(true);
        	progressDialog.setOnCancelListener(new OnCancelListener(){
		           @Override
		           public void onCancel(DialogInterface dialog) {		        	   
		        	   handler.sendEmptyMessage(LOADING_ABORTED);
		           }            
		       });
        	new Thread(){public void run(){
        		EntityParser parser = new EntityParser(widget.getPluginXmlData());
        		parser.parse();
        		// A feed URL with a live connection overrides the cache, so feed-based galleries
        		// are fetched again on every online start.
        		if(parser.getFeedUrl().length() > 0)
        			if(isOnline)
        				useCache = false;
        		if(useCache){
        			FileInputStream fis = null;
        			try{
						fis = new FileInputStream(cachePath + "/cache.data");
						ObjectInputStream ois = new ObjectInputStream(fis);
						// On any read or cast failure the exception is logged and items keeps its
						// earlier value.
						items = (ArrayList<ImageItem>)ois.readObject();
						ois.close();
					}catch(Exception e){Log.w("IMAGE GALLERY",e);}
					finally{try{if(fis != null) fis.close();}catch(IOException e){}}
        		}else{
        			// Items from the XML are used unless a feed URL is present, in which case the
        			// feed's items replace them entirely.
        			items = parser.getItems();
        			if(parser.getFeedUrl().length() > 0){
        				FeedParser reader = new FeedParser(parser.getFeedUrl());
        				items = reader.parseFeed();
	        		}
	        	}
        		// Start to Show Gallery
        		if(items.size() > 0)
        			handler.sendEmptyMessage(SHOW_GALLERY);
        		else{
		    		if(progressDialog != null)
		    			progressDialog.dismiss();
        		}
        		     		     		
        	}}.start();
        }
	}
	private void showGallery(){
		Display display = getWindowManager().getDefaultDisplay();
   	    // Four columns with 40 pixels kept for spacing; on a 480-pixel-wide display this gives
   	    // (480-40)/4 = 110 pixels per square thumbnail.
   	    int columnWidth = (display.getWidth()-40)/4;
		// Load pictures
		ImagesAdapter imageAdapter = new ImagesAdapter(this, items);
		imageAdapter.setImageSize(columnWidth, columnWidth);
		imageAdapter.setCachePath(cachePath, widgetMD5);
		// Build gallery controls
		GridView gridView = (GridView)findViewById(R.id.gridview);  
        gridView.setColumnWidth(columnWidth);
        gridView.setVerticalSpacing(5);
        gridView.setHorizontalSpacing(5);
		gridView.setBackgroundColor(Color.BLACK);  
		// Black is the fallback; a non-zero widget color replaces it, and an
		// IllegalArgumentException from the getter leaves black in place.
		try{
			if(widget.getBackgroundColor() != 0)		
				gridView.setBackgroundColor(widget.getBackgroundColor());		
		}catch(IllegalArgumentException iae){} 
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showDetails(position);
            }           
        });		
        if(progressDialog != null)
			progressDialog.dismiss();
	}
	/**
	 * Passes the widget, the full item list and the tapped index so the details screen can page
	 * through images; canSaveToSD is true only when the widget has a save_picture parameter.
	 */
	private void showDetails(int position){
    	Intent details = new Intent(this, ImagesDetails.class);
		Bundle store = new Bundle();
		store.putSerializable("Widget", widget);
		store.putSerializable("items", items);
		store.putInt("position", position);
		store.putInt("backgroundColor", widget.getBackgroundColor());
		if(widget.hasParameter("save_picture"))
    		store.putBoolean("canSaveToSD", true);
    	else
    		store.putBoolean("canSaveToSD", false);	
		details.putExtras(store);				
		startActivity(details);    	
    }	
    /**
     * Created with the activity on the main thread, so messages from the loader thread are handled
     * where views can be touched.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {        		
    		switch(msg.what){    	
				case SHOW_GALLERY:			
					showGallery();
				break;
				case STOP_LOADING:
					if(progressDialog != null)
					progressDialog.dismiss();					
				break;
				// Shows the error, then finishes five seconds later so the toast stays visible.
				case INITIALIZATION_FAILED:
					Toast.makeText(ImagesPlugin.this, "Cannot initialize Web plugin.", Toast.LENGTH_LONG).show();
					new Handler().postDelayed(new Runnable(){    					
						@Override
						public void run() {
							finish();					
						}    					
					}, 5000);
				break;
				case NEED_INTERNET_CONNECTION:
					Toast.makeText(ImagesPlugin.this, "To retrieve data, you must have an Internet connection.", Toast.LENGTH_LONG).show();
					new Handler().postDelayed(new Runnable(){    					
						@Override
						public void run() {
							finish();					
						}    					
					}, 5000);					
				break;
				case LOADING_ABORTED:
					closeActivity();
				break;
    		}
    	}
    };    
    /**
     * Reads a text file line by line and appends a newline after each line, so a file holding abc
     * returns abc plus a newline. Any error is swallowed, and whatever was read so far is
     * returned, possibly an empty string.
     */
    private String readFileToString(String pathToFile){
	    StringBuilder sb = new StringBuilder();
	    BufferedReader br = null;
	    try{
		    FileReader fr = new FileReader(new File(pathToFile));
		    br = new BufferedReader(fr);       
		    String line = "";
		    while ( (line=br.readLine()) != null ){
		       sb.append(line);
		       sb.append("\n");
		    }
		    br.close();
	    }catch(Exception e){}
	    finally{try{if(br != null) br.close();}catch(IOException e){}}
	    return sb.toString();
    }
    /**
     * Hex-encodes the MD5 digest of the string's bytes in the default charset: each byte gives its
     * high nibble, then its low nibble, as lowercase hex, so byte 0xA3 becomes a3 and the 16-byte
     * digest becomes 32 characters. Returns null if MD5 is unavailable.
     */
    public String md5(String in) {
    	String result = null;
    	MessageDigest digest;
		try {
			digest = java.security.MessageDigest.getInstance("MD5");
			digest.reset();
	    	digest.update(in.getBytes());
	    	byte[] a = digest.digest();
	    	int len = a.length;
	        StringBuilder sb = new StringBuilder(len << 1);
	        for (int i = 0; i < len; i++) {
	            sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
	            sb.append(Character.forDigit(a[i] & 0x0f, 16));
	        }
	        result = sb.toString();
		} catch (NoSuchAlgorithmException e) {    		
			Log.w("WebPlugin CREATE MD5", e);        	
		}
		return result;
	}  
	/**
	 * Dismisses the progress dialog before finishing so it is not left attached to a finished
	 * activity.
	 */
	public void closeActivity(){
		if(progressDialog != null)
			progressDialog.dismiss();
		finish();		
	}
}
