package com.peldelin.u52840p101001.embedded.ImagesPlugin;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The panel at the bottom of the details screen: title, info and save buttons over the image. */
public class ImagesBottomPanel extends LinearLayout 
{
	public ImagesBottomPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setBackgroundColor(Color.argb(160, 0, 0, 0));
	}
}
