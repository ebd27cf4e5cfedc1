package com.peldelin.u52840p101001.embedded.ImagesPlugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** The panel at the bottom of the details screen: title, info and save buttons over the image. */
public class ImagesBottomPanel extends LinearLayout 
{
	private Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ImagesBottomPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Black at alpha 160 of 255, so the image shows through.
		setBackgroundColor(Color.argb(160, 0, 0, 0));
		label.setColor(Color.WHITE);
		label.setTextAlign(Paint.Align.CENTER);
		// 12 sp in pixels, for example 24 px at a scaled density of 2.
		label.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** Writes each shown button's word (its content description) on its image. */
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Children are drawn first, so the words appear over the button images.
		super.dispatchDraw(canvas);
		for (int i = 0; i < getChildCount(); i++)
		{
			View button = getChildAt(i);
			// x is the button's middle; the baseline sits -(ascent + descent) / 2 below its
			// vertical middle (ascent is negative), which centres the text vertically.
			if (button.getVisibility() == VISIBLE && button.getContentDescription() != null)
				canvas.drawText(button.getContentDescription().toString(), (button.getLeft() + button.getRight()) / 2,
						(button.getTop() + button.getBottom() - label.ascent() - label.descent()) / 2, label);
		}
	}
}
