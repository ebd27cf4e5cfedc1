package com.peldelin.u52840p101001.embedded.ImagesPlugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/** The WebView that shows one image; tells whether the page stands at its left or right edge. */
public class ImagesWebView extends WebView 
{
	public ImagesWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/*{{{  setListener(OnTouchListener)  */ 

	public void setListener(View.OnTouchListener listener)
	{
		setOnTouchListener(listener);
	}

	/*}}}*/
	/*{{{  isOverScrollLeft()            */ 

	public boolean isOverScrollLeft()
	{
		return !canScrollHorizontally(-1);
	}

	/*}}}*/
	/*{{{  isOverScrollRight()           */ 

	public boolean isOverScrollRight()
	{
		return !canScrollHorizontally(1);
	}

	/*}}}*/
}
