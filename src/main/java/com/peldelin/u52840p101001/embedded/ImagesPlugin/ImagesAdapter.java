/*
 * Supplies square thumbnails for a list of ImageItem entries. Each image is downloaded once into a
 * cache directory and shown as soon as its file exists. setCachePath must be called before any
 * image appears: it writes the validation string to cache.md5, serializes the items to cache.data,
 * then starts the single ImageDownloadTask. That task deletes stale cache files, downloads missing
 * images, records each saved path through downloadRegistration and publishes progress. Each
 * progress update posts UPDATE_VIEW to the handler, which calls notifyDataSetChanged. The
 * refreshed getView decodes each saved file once and keeps the Bitmap in the bitmaps map by
 * position.
 */
package com.peldelin.u52840p101001.embedded.ImagesPlugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peldelin.u52840p101001.R;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;

public class ImagesAdapter extends BaseAdapter 
{
	/*{{{  Public Enum: states            */ 

	public enum states 
	{
		FREE, BUSY
	};

	/*}}}*/
	
	private states state                 = states.FREE;
	private ArrayList<ImageItem> items   = new ArrayList<ImageItem>();
	/**
	 * Decoded thumbnails are keyed by list position. Entries are only ever added here, so each one
	 * lasts as long as the adapter.
	 */
	private HashMap<Integer,Bitmap> bitmaps = new HashMap<Integer,Bitmap>();
	/**
	 * Target thumbnail size in pixels, 75 by 75 unless setImageSize changes it before views are
	 * drawn.
	 */
	private int imageWidth               = 75;
	private int imageHeight              = 75;
	private String cachePath             = "";
	private ImageDownloadTask downloadTask = null;
	private Context context;

	/*{{{  ImagesAdapter(Context)         */ 

	public ImagesAdapter(Context context,ArrayList<ImageItem> value)
	{
		this.context = context;
		this.items = value;		
		// An AsyncTask instance can execute only once, so this one task serves a single
		// setCachePath call.
		this.downloadTask = new ImageDownloadTask();
	}

	/*}}}*/
	/*{{{  setCachePath(String,String)    */ 

	public void setCachePath(String value,String validation)
	{
		this.cachePath = value;

		/*{{{  Store MD5                  */
		
		BufferedWriter bw = null;
		try
		{
			// The cache directory must already exist. Otherwise the writer throws, the failure is
			// logged, and the method still goes on to store the data and start downloading.
			bw = new BufferedWriter ( new FileWriter( new File(value + "/cache.md5")));
			bw.write(validation);
			bw.close();
			Log.d("IMAGES PLUGIN CACHE MD5","SUCCESS");
		}
		catch(Exception e)
		{
			Log.w("IMAGES PLUGIN CACHE MD5",e);
		}
		finally
		{
			try { if (bw != null) bw.close(); } catch (IOException e) {}
		}

		/*}}}*/
		/*{{{  Store Cache data           */
		
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(value + "/cache.data");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// The whole list is serialized, including any paths already set on the items.
			oos.writeObject(items);
			oos.flush();
			oos.close();
			Log.d("IMAGES PLUGIN CACHE DATA","SUCCESS");
		}
		catch (Exception e)
		{
			Log.w("IMAGES PLUGIN CACHE DATA",e);
		}
		finally
		{
			try { if (fos != null) fos.close(); } catch (IOException e) {}
		}

		/*}}}*/
		this.downloadTask.execute(this.items);
	}

	/*}}}*/
	/*{{{  setImageSize(int,int)          */ 

	public void setImageSize(int width,int height)
	{
		this.imageWidth = width;
		this.imageHeight = height;
	}

	/*}}}*/
	/*{{{  getCount()                     */ 

	public int getCount() 
	{
		return this.items.size();

	}

	/*}}}*/
	/*{{{  getItem(i)                     */ 

	public ImageItem getItem(int index) 
	{
		return this.items.get(index);
	}

	/*}}}*/
	/*{{{  getItemId(i)                   */ 

	public long getItemId(int position) 
	{
		// Every row reports id 0.
		return 0;
	}

	/*}}}*/
	/*{{{  getView(int, View, ViewGroup)  */ 

	public synchronized View getView(int position, View convertView, ViewGroup parent) 
	{
		ImageView imageView = null;

		if (convertView == null) 
		{
			imageView = new ImageView(context);
			// An empty tag marks a newly created view, and it is switched to "loaded" once a
			// bitmap is shown.
			imageView.setTag("");
		} 
		else 
		{
			imageView = (ImageView) convertView;
		}

		/*{{{  Init ImageView             */ 

		imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageHeight));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setBackgroundColor(Color.WHITE);
		imageView.setPadding(2, 2, 2, 2);

		/*}}}*/

		try
		{
			// The placeholder is set first so that a recycled view does not keep the previous
			// position's picture when this item has no bitmap yet.
			imageView.setImageResource(R.drawable.no_image);

		
			// The path stays empty until the download task registers a saved file, so items still
			// waiting show the placeholder.
			if(this.items.get(position).getPath().length() > 0) 
			{
				Bitmap bitmap = null;
				Integer key = position;
				if(bitmaps.containsKey(key) == true) 
				{
					bitmap = this.bitmaps.get(key);
				} 
				else 
				{
					try 
					{
						bitmap = decodeImageFile(this.items.get(position).getPath());
						// A failed decode returns null, and that null is still stored. containsKey
						// then stays true, so this position is not decoded again and keeps the
						// placeholder.
						this.bitmaps.put(key, bitmap);
					}
					catch (Exception e)
					{
						Log.w("IMAGE ADAPTER",e);
					}
				}

				if(bitmap != null) 
				{
					imageView.setImageBitmap(bitmap);
					imageView.setTag("loaded");
				}
			}
		}
		catch(Exception e)
		{
		}
		return imageView;
	}

	/*}}}*/

	/*{{{  invokeStack                    */ 

	private int stack=0;
	private int invoke=0;

	/*}}}*/
	/*{{{  UPDATE_VIEW                    */ 

	private final int UPDATE_VIEW = 0;

	/*}}}*/
	/*{{{  handler                        */ 

	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case UPDATE_VIEW:
				ImagesAdapter.this.updateView();
				break;
			}
		}
	};

	/*}}}*/

	/*{{{  updateView()                   */ 

	private void updateView()
	{
		// This makes the attached view request getView again for the visible positions, which
		// picks up newly saved files.
		ImagesAdapter.this.notifyDataSetChanged();
	}

	/*}}}*/
	/*{{{  downloadRegistration(int,String)*/ 

	private void downloadRegistration(int index,String value)
	{
		// Runs on the download thread. The path is set on the shared item and cache.data is
		// rewritten after every image, so the file on disk reflects progress image by image.
		this.items.get(index).setPath(value);
		
		try
		{
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(this.cachePath + "/cache.data"));
			oos.writeObject(this.items);
			oos.flush();
			oos.close();
			Log.d("IMAGES PLUGIN CACHE DATA","SUCCESS");
		}
		catch(Exception e)
		{
			Log.w("IMAGES PLUGIN CACHE DATA",e);
		}		
	}

	/*}}}*/
	/*{{{  downloadComplete()             */ 

	private void downloadComplete()
	{
		this.handler.sendEmptyMessageDelayed(UPDATE_VIEW, 500);
	}

	/*}}}*/
	
	/*{{{  decodeImageFile(String)        */ 

	private Bitmap decodeImageFile(String value) 
	{
		try 
		{
			File file = new File(value);

			/*{{{  determine dimension         */ 

			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the image dimensions and allocates no pixel memory.
			options.inJustDecodeBounds = true;

			FileInputStream boundsStream = new FileInputStream(file);
			BitmapFactory.decodeStream(boundsStream, null, options);
			boundsStream.close();

			int width  = options.outWidth;
			int height = options.outHeight;
			int scale  = 1;

			// The size is halved while both halves still reach the target. A 1000x800 source with
			// a 75x75 target goes to 500x400, then 250x200, then 125x100 with scale 8, and stops
			// because 62x50 would be too small.
			while (true) 
			{
				if (width / 2 >= this.imageWidth && height / 2 >= this.imageHeight)
				{
					width = width / 2;
					height = height / 2;
					scale = scale * 2;
				} 
				else 
				{
					break;
				}
			}

			/*}}}*/
			/*{{{  Decode Bitmap from Stream   */ 

			BitmapFactory.Options options2 = new BitmapFactory.Options();
			// scale is always a power of two, so the decoded bitmap comes out close to the width
			// and height tracked above.
			options2.inSampleSize = scale;

			FileInputStream bitmapStream = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream, null, options2);
			bitmapStream.close();

			/*}}}*/
			/*{{{  Crop and resize             */ 

			int x = 0;
			int y = 0;

			// This crops a centered square. For 125x100, x becomes 12 and the square is the
			// 100x100 region starting at (12,0).
			if (width > height)
			{
				x = (width - height) / 2;
				width = height;
			} 
			else 
			{
				y = (height - width) / 2;
				height = width;
			}

			// The square is scaled to imageWidth minus 4 pixels, matching the 2-pixel padding on
			// each side set in getView. For 75 and 100 that gives 0.71, so the result is 71x71.
			// imageHeight has no effect on the output size.
			float scaleWidth  = ((float) this.imageWidth - 4) / width ;
			float scaleHeight = scaleWidth;

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			bitmap = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);

			/*}}}*/
			
			return bitmap;
		} 
		catch (Exception e) 
		{
			Log.w("IMAGE TRANSFORMATION",e);
		}

		// Returns null on any failure, including a missing or undecodable file.
		return null;
	}

	/*}}}*/
	
	/*{{{  ImageDownloadTask              */ 

	private class ImageDownloadTask extends AsyncTask<ArrayList<ImageItem>, String, Void> 
	{

		/*{{{  doInBackground(ArrayList<ImageItem>) */ 

		protected Void doInBackground(ArrayList<ImageItem>... items)
		{

			/*{{{  Cache Cleanup              */ 

			File[] files = new File(cachePath).listFiles();
			// cache.md5, cache.data and any file named after the MD5 of a current item URL are
			// kept. Every other file in the directory is deleted.
			for(int i=0;i<files.length;i++) 
			{
				String currentFile = files[i].getName();
				if(currentFile.equals("cache.md5") || currentFile.equals("cache.data")) continue;
				
				boolean found = false;
				for(int j=0;j<items[0].size();j++) 
				{
					String filename = md5(items[0].get(j).getUrl());
					if(currentFile.equals(filename)) 
					{
						found = true;
					}
				}
				
				if(found == false) 
				{
					files[i].delete();
				}
			}

			/*}}}*/
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize=4;

			/*{{{  Loop over items            */ 

			for (int i = 0; i < items[0].size(); i++)
			{
				// Cancellation is checked once per item, so an image already downloading finishes
				// before the loop stops.
				if (isCancelled() == true) break;
				// Items without a URL are skipped, and no progress update is published for them.
				if (items[0].get(i).getUrl().length() == 0) continue;
				
				/*{{{  If File already in cache */ 

				if(items[0].get(i).getPath().length() > 0 && new File(items[0].get(i).getPath()).exists())
				{
					downloadRegistration(i,items[0].get(i).getPath());
					continue;
				}
								
				/*}}}*/

				BufferedInputStream bis = null;
				FileOutputStream fos = null;
				try
				{
					/*{{{  Open Connection       */ 

					URL imageUrl = new URL(items[0].get(i).getUrl());

					// The file is named after the hex MD5 of the URL, the same name the cleanup
					// above looks for, so a file is kept only while some item still references its
					// URL.
					String filename = ImagesAdapter.this.cachePath + "/" + md5(items[0].get(i).getUrl());
					
					SystemClock.sleep(10);

					bis = new BufferedInputStream(imageUrl.openConnection().getInputStream());

					// The whole image is read byte by byte into a growing in-memory buffer and
					// written out only afterwards, so a failure while reading leaves no file
					// behind.
					ByteArrayBuffer baf = new ByteArrayBuffer(32);
					int current;
					
					while((current= bis.read()) != -1)
					{
						baf.append((byte) current);
					}

					fos = new FileOutputStream(new File(filename));
					fos.write(baf.toByteArray());
					fos.close();

					downloadRegistration(i,filename);

					/*}}}*/
					
				}
				catch (Exception e)
				{
					// On failure the item's path stays empty, so getView keeps showing the
					// placeholder. Status and attempt count are left unchanged.
					Log.e("IMAGE ADAPTER","An error has occurred downloading the image: " + items[0].get(i).getUrl() + " " + e);
				}
				finally
				{
					try { if (bis != null) bis.close(); if (fos != null) fos.close(); } catch (IOException e) {}
				}
				
				// Progress is published after each download attempt, whether it succeeded or
				// failed, but not for items that were skipped or already cached.
				this.publishProgress();
			}

			/*}}}*/

			return null;
		}

		/*}}}*/
		/*{{{  onProgressUpdate(String)       */ 

		protected void onProgressUpdate(String... filename)
		{
			// Runs on the UI thread. It increments the stack counter and asks the handler to
			// refresh the view.
			ImagesAdapter.this.stack++;
			ImagesAdapter.this.handler.sendEmptyMessage(UPDATE_VIEW);
		}

		/*}}}*/
		/*{{{  onPostExecute(Void)            */ 

		protected void onPostExecute(Void result)
		{
			// Gives one final refresh once the loop ends. AsyncTask does not call this if the task
			// was cancelled.
			ImagesAdapter.this.handler.sendEmptyMessage(UPDATE_VIEW);
		}

		/*}}}*/
		/*{{{  md5(String)                    */ 

		public String md5(String value) 
		{
			try 
			{
				java.security.MessageDigest messageDigest = java.security.MessageDigest.getInstance("MD5");
				messageDigest.reset();
				// The URL string is hashed using the platform's default character encoding.
				messageDigest.update(value.getBytes());
				byte[] byteArray = messageDigest.digest();

				StringBuilder md5StringBuilder = new StringBuilder(byteArray.length << 1);
				
				for (int i=0;i<byteArray.length;i++) 
				{
					// Each digest byte becomes two lowercase hex digits, high nibble first, so
					// 0x3f gives "3f" and the 16-byte digest gives a 32-character name.
					md5StringBuilder.append(Character.forDigit((byteArray[i] & 0xf0) >> 4, 16));
					md5StringBuilder.append(Character.forDigit(byteArray[i] & 0x0f, 16));
				}
				return md5StringBuilder.toString();
			} 
			catch (NoSuchAlgorithmException e)
			{
				Log.w("WebPlugin CREATE MD5",e);
			}
			// Returns null only when no MD5 implementation is available.
			return null;
		}

		/*}}}*/
	}

	/*}}}*/
	
}
