/*
 * Shows one map location's description in a WebView: text that parses as a URL is loaded as a
 * page, and anything else is rendered as inline HTML. A progress dialog covers loading and is
 * dismissed when the page finishes. On a load error a toast appears, and the handler dismisses the
 * dialog and finishes the activity five seconds later.
 */
package com.peldelin.u52840p101001.embedded.MapPlugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URL;
import java.nio.charset.Charset;

public class MapDetails extends Activity {	
	private ProgressDialog progressDialog = null;
	private final int FINISH_ACTIVITY = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Intent currentIntent = getIntent();				 						
        Bundle store = currentIntent.getExtras();            
        String title = store.getString("title");
        String description = store.getString("description");
        // An empty description leaves nothing to show, so the activity closes before any view is
        // set.
        if(description.length() == 0){
        	finish();
        	return;
        }
	    WebView webView = new WebView(this);
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setBuiltInZoomControls(true);
	    webView.clearHistory();
	    setContentView(webView);
	    setTitle(title);        
        progressDialog = ProgressDialog.show(this, null, "Loading...", true);
	    webView.setWebViewClient(new WebViewClient(){
	    	@Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	            Toast.makeText(MapDetails.this, "Cannot open Wep page: " + description, Toast.LENGTH_LONG).show();
	            handler.sendEmptyMessageDelayed(FINISH_ACTIVITY, 5000);
	        }
	        public void onPageFinished(WebView view, String url) {	
	        	progressDialog.dismiss();
	        }
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {	    	    
	            // Returning false lets this WebView load clicked links itself rather than handing
	            // them to another app.
	            return false;
	        }
	    });
	    // Check url
        try {
            // Building the URL serves only as a check: text without a known protocol, such as
            // plain HTML, throws and falls through to loadData.
            new URL(description);
            // Scale down all images
            webView.getSettings().setLoadWithOverviewMode(true);
    	    webView.getSettings().setUseWideViewPort(true);
    	    webView.loadUrl(description);
        } 
        catch(Exception e) {
	        // The HTML is encoded as UTF-8 and then base64 so non-ASCII and special characters
	        // reach the WebView unchanged.
	        webView.loadData(Base64.encodeToString(description.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
        }	
	}
    private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {        		
    		switch(msg.what){    	
    			case FINISH_ACTIVITY:	
    				progressDialog.dismiss();
    				finish();
    			break;
    		}
    	}
    };    
}
