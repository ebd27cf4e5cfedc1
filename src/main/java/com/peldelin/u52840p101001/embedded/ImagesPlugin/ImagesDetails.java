/*
 * Shows one image from a list handed over in the launching intent. The image is drawn as generated
 * HTML in a custom web view, whose built-in zoom is turned on. Touches on the web view go to
 * onTouch, which turns long one-finger horizontal swipes into slide messages and short taps into
 * showing the bottom panel. Button clicks, timers and animation ends all post codes to one
 * Handler, which runs the matching method on the UI thread. A slide stores the new position in the
 * session, animates the view off screen, then calls onCreate again; create reads the session and
 * rebuilds the page. Saving asks for confirmation, then writes the current image as a PNG to
 * external storage.
 */
package com.peldelin.u52840p101001.embedded.ImagesPlugin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelin.u52840p101001.AppBuilderModule;
import com.peldelin.u52840p101001.R;
import com.peldelin.u52840p101001.Widget;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ImagesDetails extends AppBuilderModule implements View.OnTouchListener
{
	/**
	 * Message codes that handleMessage switches on, so each value must stay distinct.
	 */
	private final int SLIDE_TO_RIGHT_START   = 0;
	private final int SLIDE_TO_LEFT_START    = 2;
	private final int SLIDE_COMPLETE         = 3;
	private final int SHOW_DESCRIPTION       = 4;
	private final int HIDE_DESCRIPTION       = 7;
	private final int HIDE_INFO              = 5;
	private final int SHOW_INFO              = 6;
	private final int CHECK_CONTROLS_STATE   = 8;
	private final int SAVE_IMAGE             = 9;
	private final int SHOW_SAVE_IMAGE_DIALOG = 10;
	
	private Widget	  widget							= null;
	private ArrayList<ImageItem> items					= new ArrayList<ImageItem>();
	/**
	 * Zero-based index into items; the title shows it plus one.
	 */
	private int 	  position								= 0;
	/**
	 * Screen size, read by decodeImageFile as the lower bound when picking a sample size.
	 */
	private int 	  imageHeight							= 0;
	private int 	  imageWidth							= 0;
	
	private ImagesWebView	 webView					= null;
	private ImageView 		 imageView					= null;
	private TextView		 imageTitle					= null;
	private RelativeLayout 	 layoutDescription	        = null;
	private TextView 		 imageDescription			= null;
	private ImagesBottomPanel bottomPanel 				= null;
	private ImageView 		 infoButton					= null;
	private ImageView 		 downloadButton		        = null;
	
	/**
	 * Where the first finger went down; ACTION_UP compares against it to tell a swipe from a tap.
	 */
	private float     startPosX							= 0;
	private float     startPosY							= 0;
	/**
	 * Pointer coordinates read by isIncrease; onTouch sets only startXPointer1 and startYPointer1.
	 */
	private float     startXPointer1, startXPointer2;
	private float     startYPointer1, startYPointer2;
	private float     endXPointer1, endXPointer2;
	private float     endYPointer1, endYPointer2;
	private boolean   pointer1up, pointer2up;
	
	private int 	  displayWidth							= 0;
	private int 	  displayHeight							= 0;
	/**
	 * True only when external storage is mounted and the caller passed canSaveToSD as true.
	 */
	private boolean		canSaveToSD					    = false; 
	
	/**
	 * Seconds left before the bottom panel hides; showInfo resets it to 4.
	 */
	private int		  activeTime							= 4;
	/**
	 * Set by any secondary-pointer event, so the ACTION_UP that ends a multi-touch gesture is not
	 * read as a swipe or a tap.
	 */
	private boolean   wasSecondFinger						= false;
	/**
	 * Set when that ACTION_UP is swallowed; a later ACTION_UP with no ACTION_DOWN in between is
	 * consumed with no action.
	 */
	private boolean   lastTimeWasActionUp					= false;
	private boolean   emptyContentView						= true;
	
	
	@Override
	public void create()
	{
		
		/**
    	 * Sets the layout file with layout code
    	 */
    	setContentView(R.layout.images_details);
		// Half of displayWidth is the swipe threshold, and both sizes size the image in the
		// generated HTML.
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        displayHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		/**
		 * Receives information from ImageGallery to show the details
		 */
		Intent currentIntent = getIntent();
		Bundle store = currentIntent.getExtras(); 
		// Unchecked cast; the extra must hold a serialized list of ImageItem.
		items  = (ArrayList<ImageItem>) store.getSerializable("items");
		position = store.getInt("position");
		try
		{
    		// An empty path, or any exception such as a missing extra or a position out of range,
    		// calls finish().
    		if (items.get(position).getPath().length() == 0)
    		{
    			finish();
    		}
    	} catch (Exception e)
    	{
    		finish();
    	}

		
		/**
		 * Restores the position from the session
		 */
    	Integer session = (Integer)getSession();
    	// The session value wins over the intent extra, so after a slide the rebuilt screen shows
    	// the new image rather than the one first opened.
    	if(session != null)
    	{
    		position = session;
    	} 
    	
    	/**
		 * Check access to the SD card
		 */
		canSaveToSD = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		canSaveToSD = canSaveToSD && store.getBoolean("canSaveToSD");
    	

    	/**
    	 * Gets the widget and sets the background color
    	 */
    	FrameLayout mainLayout = (FrameLayout) findViewById(R.id.gallery_main);
    	// Both extras are optional; if either fails, widget stays null and the layout keeps its
    	// own background.
    	try
    	{
    		widget = (Widget) store.getSerializable("Widget");
    		mainLayout.setBackgroundColor(store.getInt("backgroundColor"));
    	} catch (Exception e)
    	{ 
    		
    	}
    	
    	/**
    	 * Gets the screen size  
    	 */
    	Display display = getWindowManager().getDefaultDisplay();
		imageHeight		= display.getHeight();
		imageWidth		= display.getWidth();
		
		/**
    	 * Enables the bottom panel 
    	 */
		bottomPanel = (ImagesBottomPanel) findViewById(R.id.images_bottom_panel);
		infoButton  = (ImageView) findViewById(R.id.gallery_image_info);
    	// Posts SHOW_DESCRIPTION, which toggles the description panel.
    	infoButton.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			handler.sendEmptyMessage(SHOW_DESCRIPTION);
    		}
    	});
    	
    	/**
		 * Enables the saving button if SD card is present
		 */
		if (canSaveToSD)
		{
			downloadButton = (ImageView) findViewById(R.id.gallery_btn_save_image);
			downloadButton.setVisibility(View.VISIBLE);
			downloadButton.setOnClickListener(new View.OnClickListener()
	    	{
	    		public void onClick(View v)
	    		{
	    			handler.sendEmptyMessage(SHOW_SAVE_IMAGE_DIALOG);
	    		}
	    	});
		}
    	
    	/**
    	 * Enables the image description panel
    	 */
    	imageTitle	= (TextView) findViewById(R.id.gallery_image_title);
    	layoutDescription	= (RelativeLayout) findViewById(R.id.gallery_image_description_panel);
    	layoutDescription.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			handler.sendEmptyMessage(SHOW_DESCRIPTION);
    		}
    	});
    	imageDescription	= (TextView) findViewById(R.id.gallery_image_description);
    	    	
    	/**
         * Enables the image view and sets listener 
         */
    	webView		= (ImagesWebView) findViewById(R.id.gallery_image);
        webView.setListener(this);
        // Every touch on the web view goes through onTouch first; returning false lets the web
        // view handle it as well.
        webView.setOnTouchListener(this);
        
		/**
		 * Displays current image
		 */
        showImage();
        
	}
	
		
	
	/**
	 * Handles user's events for manipulation with the images 
	 * 
	 * event - user's input 
	 */
	public boolean onTouch(View v, MotionEvent event)
	{
		// The action is not masked, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match only
		// pointer index 0, and the POINTER_2 cases match index 1; other pointer events reach
		// default and are consumed.
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				lastTimeWasActionUp = false;
				startPosX = event.getX();
    			startPosY = event.getY();
    			
    			startXPointer1 = event.getX(); 
				startYPointer1 = event.getY();
				break;            
			case MotionEvent.ACTION_UP:
				// The first ACTION_UP after a second finger is ignored, so a pinch zoom never
				// changes the image.
				if (wasSecondFinger)
				{
					wasSecondFinger = false;
					lastTimeWasActionUp  = true;
					return false;
				} else if (!lastTimeWasActionUp)
				{
					// A rightward swipe wider than half the screen (more than 240 px on a 480 px
					// display) moves to the previous image, but only when
					// webView.isOverScrollLeft() is true. The touch is consumed either way.
					if ((event.getX() - startPosX) > (displayWidth / 2))
		    		{	
						if (webView.isOverScrollLeft())
						{
							handler.sendEmptyMessage(SLIDE_TO_RIGHT_START);
						}
						return true;
		    		} else if ((startPosX - event.getX()) > (displayWidth / 2))
		    		{	
		    			// The mirror case: a leftward swipe moves to the next image when
		    			// webView.isOverScrollRight() is true.
		    			if (webView.isOverScrollRight())
						{
		    				handler.sendEmptyMessage(SLIDE_TO_LEFT_START);
						}
		    			return true;
		    		} else if (	Math.abs(startPosX - event.getX()) < 10 &&
		    					Math.abs(startPosY - event.getY()) < 10)
		    		{
		    			// A tap only reveals a hidden panel; it does not hide a visible one.
		    			if (	bottomPanel.getVisibility() == View.GONE ||
		    					bottomPanel.getVisibility() == View.INVISIBLE)
		    			{
		    				showInfo();
		    			}
		    			return true;
		    		} else
		    		{
		    			// A medium drag is passed on so the web view can scroll.
		    			return false;
		    		}
				} else
				{
					return true;
				}
			// ACTION_MOVE breaks out to the shared tail, which clears lastTimeWasActionUp and
			// returns false so the web view can pan.
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				lastTimeWasActionUp = false;
				wasSecondFinger = true;
				return false;
			case MotionEvent.ACTION_POINTER_UP:
				lastTimeWasActionUp = false;
				wasSecondFinger = true;
				return false;
			case MotionEvent.ACTION_POINTER_2_DOWN:
				lastTimeWasActionUp = false;
				wasSecondFinger = true;
				return false;
			case MotionEvent.ACTION_POINTER_2_UP:
				lastTimeWasActionUp = false;
				wasSecondFinger = true;
				return false;
			default:
				return true;
		}
		lastTimeWasActionUp = false;
		return false;
	}
	
	
	/**
	 * Compares the distance between two pointers at the start and at the end. Start (0,0),(3,4)
	 * gives 5 and end (0,0),(6,8) gives 10, so it returns true. Equal distances return false.
	 */
	private boolean isIncrease()
	{
		float a1 = 0, b1 = 0, a2 = 0, b2 = 0;
		double c1 = 0, c2 = 0;
		boolean inc = false;
		
		a1 = Math.abs(startYPointer1 - startYPointer2);
		b1 = Math.abs(startXPointer1 - startXPointer2);
		c1 = Math.sqrt((a1 * a1) + (b1 * b1));
		
		a2 = Math.abs(endYPointer1 - endYPointer2);
		b2 = Math.abs(endXPointer1 - endXPointer2);
		c2 = Math.sqrt((a2 * a2) + (b2 * b2));

		if (c2 > c1)
		{
			inc = true;
		}
		
		return inc;
	}
	
	
	/**
	 *  Counts the time before bottom panel starts to hide
	 */
	private void checkControlsState()
	{
		// Each call counts down by one and posts itself one second later. From 4, calls run at 0,
		// 1, 2, 3 and 4 s, and the last posts HIDE_INFO, so the panel hides about 5 s after
		// showInfo.
		if (activeTime > 0)
		{
			activeTime--;
			handler.sendEmptyMessageDelayed(CHECK_CONTROLS_STATE, 1000);
		} else
		{
			handler.sendEmptyMessageDelayed(HIDE_INFO, 1000);
		}
	}
	
	
	/** 
	 * Hides the bottom panel
	 */
	private void hideInfo()
	{
		// INVISIBLE rather than GONE keeps the panel's space, so the layout does not shift.
		bottomPanel.setVisibility(View.INVISIBLE);
	}
	
		
	/** 
	 * Displays the bottom panel
	 */
	private void showInfo()
	{
		// With no title (cut to 30 chars) and no description, the panel stays hidden. The info
		// button shows only when there is a description.
		if (items.get(position).getTitle(30).length() == 0 && 
			items.get(position).getDescription().length() == 0)
		{
			bottomPanel.setVisibility(View.INVISIBLE);
		} else
		{
			if (items.get(position).getDescription().length() == 0)
			{
				infoButton.setVisibility(View.INVISIBLE);
			} else
			{
				infoButton.setVisibility(View.VISIBLE);
			}
			bottomPanel.setVisibility(View.VISIBLE);
		}
		activeTime = 4;
		// Pending countdown messages are removed before restarting, or two chains would run and
		// hide the panel early.
		handler.removeMessages(CHECK_CONTROLS_STATE);
		handler.removeMessages(HIDE_INFO);
		checkControlsState();
	}
	
	
	/**
	 * Stores the current position in the session
	 */
	private void storePosition()
	{
		setSession(position);
	}
	
	
	/**
	 * Loads and displays image from SD card
	 */
	private void showImage()
	{
		// Hidden first; showInfo at the end reveals the panel again and restarts the timer.
		hideInfo();
		// For example, "3 from 10" for position 2 in a list of ten.
		setTitle(position + 1 + " from " + items.size());
		imageTitle.setText(items.get(position).getTitle(50));
		imageDescription.setText(items.get(position).getDescription());
		if (items.get(position).getPath().length() > 0)
		{
			try
			{
				/** 
				 * Displays loaded image 
				 */
				String htmlText 	= "";
				boolean defaultGrav	= true;
				// Full decode, used only to measure the image. A null result throws inside the
				// try, and the page is left unchanged.
				Bitmap srcImg = BitmapFactory.decodeFile(items.get(position).getPath());
			    // Scales to the screen width minus 6 px. On a 480x800 screen, a 1000x500 image
			    // gives 0.474 and a height of 237, which fits in 744. It is then 474 px wide with
			    // topmargin 372-118.5=253.5. A 500x2000 image needs 1896 px, so it is set to 744
			    // px high with topmargin 0.
			    float perWidth = (displayWidth - 6f) / srcImg.getWidth();
		    	if ((displayHeight - 56) >= (srcImg.getHeight() * perWidth))
		    	{
		    		defaultGrav = true;
		    	} else
		    	{
		    		defaultGrav = false;
		    	}
		    	/**
		    	 * Creates html for web view
		    	 */
		    	htmlText += "<html>" +
	                "<head>" +
	                "</head>" +
	                "<body bottommargin=\"0\" leftmargin=\"0\" rightmargin=\"0\" ";
		    	if (defaultGrav)
		    	{
		    		htmlText += "topmargin=\"" + ((displayHeight - 56)/2 - (srcImg.getHeight() * perWidth)/2) + "\" ";
		    	} else
		    	{
		    		htmlText += "topmargin=\"0\" ";
		    	}
		    	Bundle store = getIntent().getExtras(); 
		    	int clr = store.getInt("backgroundColor");
			    // Keeps the low 24 bits as six hex digits and drops alpha; 0xFF202020 becomes
			    // "202020".
			    String bgColor = String.format("%06x", clr & 0xFFFFFF);
			    htmlText += "bgcolor=\"#" + bgColor + "\">" +
			    "<table align=\"center\"><tr><td>" +	 
                    "<img src=\"file://" + items.get(position).getPath() + "\" ";
			    if (defaultGrav)
			    {
			    	htmlText += "width=\"" + (displayWidth - 6) + "\" " + "/>";
			    } else
	            {
	            	htmlText += "height=\"" + (displayHeight - 56) + "\" " + "/>";
	            }
			    htmlText += "</td></tr></table>" +
	                "</body>" +
	                "</html>";
			    
			    /** 
			     * Loads the html into the WebView
			     */
			    webView.getSettings().setAllowFileAccess(true);
			    webView.getSettings().setBuiltInZoomControls(true);
			    webView.loadDataWithBaseURL("", htmlText, "text/html", "utf-8", "");
			    webView.refreshPlugins(true);
			    
			} catch (Exception e)
			{
			}
		}
		// Removes the fillAfter translation left by slideImage, so the view shows in place again.
		webView.clearAnimation();
		showInfo();
	}
	
	
	/**
     * Handles all incoming events 
     */
	Handler handler = new Handler()
    {
    	public void handleMessage (Message msg)
    	{
    		switch (msg.what)
    		{
    			case SLIDE_TO_RIGHT_START: 
    				// At the first image this does nothing. The position is stored before the
    				// animation so the rebuild reads the new value.
    				if (position > 0)
    				{
    					position--;
    					storePosition();
    					
    					slideImage(500);
    				}
    				break;
    			case SLIDE_TO_LEFT_START:
    				// Same for the last image; the view moves 500 px left.
    				if (position < items.size() - 1)
    				{
    					position++;
    					storePosition();
    					
    					slideImage(-500);
    				}
    				break;
    			case SLIDE_COMPLETE:
    				// Rebuilds the screen through onCreate with the inherited state.
    				onCreate(state);
    				break;
    			case SHOW_DESCRIPTION:
    				showDescription();
    				break;
    			case HIDE_DESCRIPTION:
    				hideDescription();
    				break;
    			case HIDE_INFO:
    				hideInfo();
    				break;
    			case SHOW_INFO:
    				showInfo();
    				break;
    			case CHECK_CONTROLS_STATE:
    				checkControlsState();
    				break;
    			case SAVE_IMAGE:
    				saveImage();
    				break;
    			case SHOW_SAVE_IMAGE_DIALOG:
    				showSaveImageDialog();
    				break;
    		}
    	}
    };
    
    
    /**
	 * Shifts image to the left or to the right
	 * 
	 * pos - horizontal shift in pixels 
	 * 				(positive to the right, negative to the left)   
	 */
	private void slideImage(int pos)
	{
		// Moves the view by pos pixels over 500 ms; fillAfter holds it off screen until showImage
		// clears it.
		TranslateAnimation slideAnimation	  = new TranslateAnimation(0, pos, 0, 0);
		slideAnimation.setFillAfter(true);
		slideAnimation.setInterpolator(new LinearInterpolator());
		slideAnimation.setDuration(500);
		slideAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
                // Posted instead of rebuilding directly, so the rebuild runs after the animation
                // callback returns.
                handler.sendEmptyMessage(SLIDE_COMPLETE);
            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}
        });
		webView.startAnimation(slideAnimation);		
	}
    
    /**
	 * Displays image's description
	 */
   	private void showDescription()
   	{
   		// Toggles the panel; each time it is shown, HIDE_DESCRIPTION is scheduled for 10 s later.
   		if (layoutDescription.getVisibility() == View.VISIBLE)
   		{
   			layoutDescription.setVisibility(View.INVISIBLE);
   		} else
   		{
   			layoutDescription.setVisibility(View.VISIBLE);
   			handler.sendEmptyMessageDelayed(HIDE_DESCRIPTION, 10000);
   		}
   	}
   	
   	/**
	 * Hides image's description
     */
   	private void hideDescription()
   	{
   		layoutDescription.setVisibility(View.INVISIBLE);
   	}

   	/**
   	 * Loads image from SD card and returns bitmap
   	 * 
   	 * imagePath - path to the image
   	 */
   	private Bitmap decodeImageFile(String imagePath)
   	{
   		Bitmap bitmap = null;
   		try
   		{
	        File f = new File(imagePath);
	        BitmapFactory.Options o = new BitmapFactory.Options();
        	o.inJustDecodeBounds = true;
        	BitmapFactory.decodeStream(new FileInputStream(f),null,o);
	        
	        int w = o.outWidth;
	        int h = o.outHeight;
	        int k = 1;
	        
	        while (true)
	        {
	            if ((w / 2 < imageWidth) || (h / 2 < imageHeight))
	                break;
	            w /= 2;
	            h /= 2;
	            k *= 2;
	        }
	        
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize = k; 
	        bitmap = BitmapFactory.decodeStream(new FileInputStream(f),null,o2);
   		} catch (Exception e)
	    {
   			
	    }
   		return bitmap;
   	}
   	
   	/**
	 * Displays dialog to save image
	 */
   	private void showSaveImageDialog()
   	{	
   		AlertDialog.Builder dialog = new AlertDialog.Builder(this);  
   		dialog.setMessage("Are you sure you want to save current image?");
   		// Not cancelable, so only Yes or No closes the dialog; Yes saves through the handler.
   		dialog.setCancelable(false);
   		dialog.setPositiveButton("Yes",  
   		    new DialogInterface.OnClickListener() {
   		        public void onClick(DialogInterface dialog, int which) {
   		        	handler.sendEmptyMessage(SAVE_IMAGE);
   		        }
   		    })  
   		    .setNegativeButton("No", new DialogInterface.OnClickListener() {  
   		        public void onClick(DialogInterface dialog, int which) {             
   		            dialog.cancel();  
   		        }  
   		    });  
   		   
   		    AlertDialog alert = dialog.create();  
   		    alert.show();
   	}
   	
   	/**
	 * Saves current image to the SD card
	 */
   	private void saveImage()
   	{
   		if (items.get(position).getPath().length() != 0)
		{
   		// The target folder is images/<app name> under external storage, taken from widget.
   		String pictures = Environment.getExternalStorageDirectory() +
				"/images/" + widget.getAppName();
		File dir = new File(pictures);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		
		// Checked again because mkdirs can fail; then nothing is written.
		if (dir.exists())
		{
	   		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.ENGLISH);
			File srcFile = new File(items.get(position).getPath());
			// Named by the current time to the second, in English locale.
			File file = new File(pictures + "/" + "image " + sdf.format(new Date()) + ".png");
			FileInputStream fileInStream = null;
			FileOutputStream fileOutStream = null;
			BufferedOutputStream bufOutStream = null;
	   		try{
		   	    fileInStream = new FileInputStream(srcFile);
		   	    Bitmap bitmap=BitmapFactory.decodeStream(fileInStream,null,null);
		   	    fileOutStream = new FileOutputStream(file);
		   	    bufOutStream = new BufferedOutputStream(fileOutStream);
				// The bitmap is re-encoded as PNG whatever the source format; PNG is lossless, so
				// the quality argument has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, bufOutStream);
	   	        bufOutStream.flush();
	   	        bufOutStream.close();
	   		} catch(Exception e)
	   		{
	   			Log.w("ImageDetails -->","Error copying image " + e);
	   		} finally
	   		{
	   			// Closes the raw streams as well, since the buffered stream is closed only on the
	   			// success path.
	   			try { if (fileInStream != null) fileInStream.close(); if (fileOutStream != null) fileOutStream.close(); } catch (IOException e) {}
	   		}
		}
		}
   	}
}
