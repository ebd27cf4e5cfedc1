/*
 * Shows a list of audio and video entries parsed from the widget's XML data and plays the one the
 * user taps. Audio is either streamed as MP3 through a local StreamProxy into a MediaPlayer, or
 * downloaded as AAC in chunks that rotate through two files feeding two MediaPlayerCustom
 * instances in turn. Video opens the YouTube app or the VideoPlayer activity. One Handler, also
 * passed to StreamProxy and MediaPlayerCustom, turns numeric message codes into UI-thread actions
 * such as showing the list, detecting the stream type, starting or stopping playback and swapping
 * buffers. Fields like streamType, playUrl, aacAction and the download and buffer streams are
 * shared between the UI thread and the download thread, and writes to the download files are
 * guarded by the instance's monitor.
 */
package com.peldelin.u52840p101001.embedded.MediaPlugin;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.peldelin.u52840p101001.AppBuilderModule;
import com.peldelin.u52840p101001.R;
import com.peldelin.u52840p101001.Widget;
import com.peldelin.u52840p101001.embedded.MediaPlugin.MediaItem.states;
import com.peldelin.u52840p101001.embedded.MediaPlugin.MediaItem.types;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/** Entry point class for the plugin */
public class MediaPlugin extends AppBuilderModule implements 
		OnPreparedListener, OnBufferingUpdateListener, OnCompletionListener, OnErrorListener, OnInfoListener{

	private String TAG = MediaPlugin.class.getName();
	/**
	 * Equals 120, and it is compared with totalBytesRead/1000, so each buffered chunk is rotated
	 * out after about 120,000 downloaded bytes.
	 */
	private final int INITIAL_KB_BUFFER = 96*10/8;//assume 96kbps*10secs/8bits per byte
	
	/**
	 * Local relay that MediaPlayer reads MP3 streams from; created lazily in init and set to null
	 * whenever a stream is stopped.
	 */
	private StreamProxy proxy;
	/**
	 * Per-widget cache folder, set in create to the widget cache path plus "/media-" and the
	 * widget order; stays empty before that.
	 */
	private String cachePath = "";
	private ArrayList<MediaItem> items = new ArrayList<MediaItem>();	
	private ProgressDialog progressDialog = null;
	private Widget widget = null;
	private MediaPlayer mediaPlayer = null;
	private MediaAdapter adapter = null;
	
	//AAC Audio
	private File download1 = null;
	private File download2 = null;
	/**
	 * Selects which of out1 or out2 the download thread writes to; both the download thread and
	 * changeBuffer flip it.
	 */
	private int currentDownload = 1;
	private FileOutputStream out1 = null;
	private FileOutputStream out2 = null;
	private File buffer1 = null;
	private File buffer2 = null;
	private MediaPlayerCustom player1 = null;
	private MediaPlayerCustom player2 = null;
	/**
	 * Player currently audible; changeBuffer switches it only when the other player reports
	 * PREPARED.
	 */
	private int currentPlayer = 1;
	
	/**
	 * Only the keys matter, since values are always null: the md5 of each non-YouTube video URL
	 * opened during this instance, used to send the "restart" flag.
	 */
	private HashMap<String, Object> monitor = new HashMap<String, Object>();//hashes of videos already started
	
	private Handler handler = new Handler() { 
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:				
				// Codes 0 and 1 are fatal: they show the reason, then finish the activity five
				// seconds later.
				Toast.makeText(MediaPlugin.this, "Cannot initialize Media plugin.", Toast.LENGTH_LONG).show();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						MediaPlugin.this.finish();
					}
				}, 5000);
				break;
			case 1:
				Toast.makeText(MediaPlugin.this, "To retrieve data, you must have an Internet connection.", Toast.LENGTH_LONG).show();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						MediaPlugin.this.finish();
					}
				}, 5000);
				break;
			case 2:
				closeActivity();
				break;			
			case 3:
				showMediaList();
				break;
			case 4:
				checkStreamType();
				break;
			case 5://initialize stream
				init();
				break;
			case 6://play audio
				// With an empty streamType neither branch runs, so a late play message after a
				// stop does nothing.
				if(streamType.equalsIgnoreCase("mp3")){
					playMp3();
				}
				if(streamType.equalsIgnoreCase("aac")){
					playAac();
				}
				break;
			case 8://start aac download/buffer
				initAac();
				break;			
			case 9://play aac
				playAac();
				break;
			case 10://stop aac
				stopAac();
				break;
			case 15:
				changeBuffer();
				break;
			case 16:
				// Forcing aacAction to 10 makes stopAac tear down both players at once, skipping
				// its reconnect retries, before initAac restarts the download from scratch.
				aacAction = 10;
				stopAac();
				initAac();
				break;
			case 17:
				Toast.makeText(MediaPlugin.this, "Cannot open Media Stream.", Toast.LENGTH_LONG).show();
				if(proxy != null){
					proxy.stop();
					proxy = null;
				}
				if(mediaPlayer != null)mediaPlayer.release();
				break;	
			}
			// Every message code dismisses the progress dialog, so the first message that arrives
			// after loading hides "Loading...".
			if(progressDialog != null) progressDialog.dismiss();
		} 
	};
	
	@Override
	public void create() {	
		setContentView(R.layout.media_main);
		setTitle("Media");
		
		//retrieve saved widget object
		Intent currentIntent = getIntent();
		widget = (Widget) currentIntent.getExtras().getSerializable("Widget");
		
		if(widget == null) {
			handler.sendEmptyMessageDelayed(0, 100);
		} else {
			if (widget.getTitle().length() > 0) setTitle(widget.getTitle());
			if (widget.getPluginXmlData().length() == 0) {
				handler.sendEmptyMessageDelayed(0, 100);
			} else {
				// Emptied on each create so no stale download or buffer files remain; File.delete
				// fails on a non-empty directory, so the video subfolder survives here and is
				// pruned separately below.
				cachePath = widget.getCachePath() + "/media-" + widget.getOrder();
				File cache = new File(cachePath);
				if(!cache.exists())cache.mkdirs();
				
				//clear the cache directory
				File[] files = cache.listFiles();
				for(int i=0;i<files.length;i++){					
					files[i].delete();
				}
				
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni = cm.getActiveNetworkInfo();
			    if (ni != null) {
			    	if (ni.isConnectedOrConnecting()) {
			    		// isOnline starts false and is only ever set true here, so no active
			    		// network means message 1 and an exit.
			    		isOnline = true;
			    	}
			    }
			    if(!isOnline) {
				    handler.sendEmptyMessage(1);
			    } else {		    	
					progressDialog = ProgressDialog.show(this, null, "Loading...", true);
					// Cancelling the loading dialog sends code 2, which closes the activity.
					progressDialog.setCancelable(true);
					progressDialog.setOnCancelListener(new OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							handler.sendEmptyMessage(2);
						}	
					});
				    new Thread() {
						public void run() {
							// Parsing runs off the UI thread; the result replaces items, and code
							// 3 then builds the list on the UI thread.
							EntityParser parser = new EntityParser(widget.getPluginXmlData());
							parser.parse();
							items = parser.getItems();	
							for(int i=0;i<items.size();i++){								
								items.get(i).setTextColor(widget.getTextColor());
							}
							//Delete cached videos that are no longer in the list
							File dir = new File(cachePath+"/video");
							String[] files = dir.list();
							if(files!=null){
								for(int i=0;i<files.length;i++){
									String filename = files[i];
									boolean found = false;
									for(int j=0;j<items.size();j++){										
										if(items.get(j) != null && items.get(j).getType() == types.VIDEO){									
											String videoUrl = items.get(j).getUrl();
											// A cached file is kept only if its name equals
											// md5(url) plus the URL's text from its last dot; for
											// a URL ending in /clip.mp4 that is 32 hex digits
											// followed by ".mp4". Every other file in the folder
											// is deleted.
											String cacheFile = md5(videoUrl) + videoUrl.substring(videoUrl.lastIndexOf("."));
											if(filename.equals(cacheFile)) found = true;
										}
									}
									if(!found){
										File file = new File(cachePath + "/video/"+ filename);
										file.delete();
									}
								}
							}							
							handler.sendEmptyMessage(3);
						}
					}.start();		    
			    }
			}
		}		
	}

	@Override
	public void restart() {
		for(String key: monitor.keySet()){
		}
	}
	
	@Override
	public void destroy() {	
		// aacAction is set to 10 first so stopAac stops at once instead of running its network
		// check.
		if(streamType.length()>0){			
			if(streamType.equalsIgnoreCase("mp3")){
				stopMp3();
			}
			if(streamType.equalsIgnoreCase("aac")){
				aacAction = 10;
				stopAac();
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Only MP3 playback starts on prepare; AAC players are driven through their own messages.
		if(streamType.equalsIgnoreCase("mp3")){
			handler.sendEmptyMessage(6);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("MEDIA PLUGIN", "error:"+what + " extr:"+extra);
		Toast.makeText(this, "Cannot open Media Stream.", Toast.LENGTH_LONG).show();
		stopMp3();
		for(int i=0;i<items.size();i++){
			items.get(i).setState(states.STOP);
		}
		adapter.notifyDataSetChanged();
		
		return true;
	}	
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}	

	@Override
	public void onCompletion(MediaPlayer mp) {
		// When a track ends, its proxy and player are released and every row returns to STOP.
		stopMp3();
		for(int i=0;i<items.size();i++){
			items.get(i).setState(states.STOP);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void showMediaList(){
		ListView listView = (ListView) findViewById(R.id.media_list);	
		// Black is the default; a non-zero widget colour replaces it, and an
		// IllegalArgumentException leaves the black in place.
		listView.setBackgroundColor(Color.BLACK);
		try{
			if(widget.getBackgroundColor()!=0){
				listView.setBackgroundColor(widget.getBackgroundColor());
			}
		}catch(IllegalArgumentException e){}		
		// The adapter and click handling are only set up when at least one item was parsed.
		if (items.size() != 0) {
			adapter = new MediaAdapter(this, items);
			adapter.setCachePath(cachePath);
			listView.setAdapter(adapter);			
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
										
					// The tapped row's state is read before all rows are reset. A row that was
					// STOP becomes PLAY and starts streaming; a row that was PLAY stays STOP, so a
					// second tap stops it.
					if(items.get(position).getType() == types.AUDIO){ 
						//Audio track
						states currentState = items.get(position).getState(); 				
						
						//stop previous streams
						if(streamType.length()>0){			
							if(streamType.equalsIgnoreCase("mp3")){
								stopMp3();
							}
							if(streamType.equalsIgnoreCase("aac")){
								aacAction = 10;
								stopAac();
							}
						}
						// Cleared so the next stream's type is set fresh by checkStreamType
						// instead of reusing the old one.
						streamType = "";
						playUrl = "";
						
						//update other rows
						for(int i=0;i<items.size();i++){
							items.get(i).setState(states.STOP);
						}			
						//start stream
						if(currentState == states.STOP){
							items.get(position).setState(states.PLAY);
						}
						if(items.get(position).getState() == states.PLAY){
							playUrl = items.get(position).getUrl();
							// Code 5 runs init, which starts the proxy and prepares the MP3 player
							// for this URL.
							handler.sendEmptyMessage(5);
						}						
						adapter.notifyDataSetChanged();
					}
					if(items.get(position).getType() == types.VIDEO){
						//Video Track
						playUrl = items.get(position).getUrl();
						startVideoPlayer();
					}
				}
			});
		}
	}
	
	private void checkStreamType(){
		// indexOf > 0 requires the match after the first character; "audio/aac" matches at index
		// 6. AAC switches to the two-player download path through code 8. MPEG or octet-stream
		// keeps the proxy player, which starts in onPrepared. Any other type resets every row to
		// STOP.
		if(proxy.getContentType().indexOf("aac")>0 || proxy.getContentType().indexOf("mp4")>0 || proxy.getContentType().indexOf("m4a")>0){
			streamType = "aac";
			handler.sendEmptyMessage(8);
		}else{
			if(proxy.getContentType().indexOf("mpeg")>0 || proxy.getContentType().indexOf("octet-stream")>0){
				streamType = "mp3";
			}else{
				for(int i=0;i<items.size();i++){
					items.get(i).setState(states.STOP);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private void closeActivity(){
		if(progressDialog != null) progressDialog.dismiss();
		this.finish();
	}	

	private String streamType = ""; //mp3 or aac
	private String playUrl = "";
	private boolean isOnline = false;	
	
	//MP3 Audio
	private void init(){
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnPreparedListener(this);
		int sdkVersion = 7;
		try {
			sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		if(proxy == null){
			proxy = new StreamProxy();
			proxy.init(handler);
			proxy.start();
		}
		
		String proxyUrl = String.format(Locale.US, "http://127.0.0.1:%d/%s", proxy.getPort(), playUrl);
		synchronized (this) {			
			try {				
				mediaPlayer.reset();
				mediaPlayer.setDataSource(proxyUrl);	
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// prepareAsync returns at once; onPrepared later sends code 6 to start playback. A
				// thrown exception sends code 17 instead.
				mediaPlayer.prepareAsync();
			}catch(Exception ex){
				handler.sendEmptyMessage(17);
			}
		}
	}
	
	private void playMp3(){		
		mediaPlayer.start();
	}
	
	private void stopMp3(){
		// The proxy field is cleared at once, and stop runs on its own thread so the caller does
		// not wait on it.
		if(mediaPlayer != null) mediaPlayer.release();
		final StreamProxy stopping = proxy;
		proxy = null;
		new Thread(){
			public void run(){
				if(stopping != null){
					stopping.stop();
				}
			}
		}.start();
	}	
	
	
	//AAC Audio Streaming and Display
	private enum actions{STOP, START,PAUSE};	
	//uses the handler message codes: 8 buffering, 9 playing, 10 stopped
	private int aacAction = 10;//DEFAULT
	/**
	 * Counts stopAac retries made while the network is down; reset for each new AAC download.
	 */
	private int aacCounter = 0; 
	/**
	 * Bytes counted toward the current buffering chunk; reset to zero each time a chunk is
	 * rotated.
	 */
	private long totalBytesRead = 0;
	/**
	 * AAC bypasses the proxy and MediaPlayer, so both are stopped and released before buffering
	 * (aacAction 8) begins.
	 */
	public void initAac(){		
		if(proxy != null){
			proxy.stop();
			proxy = null;
		} 
		if(mediaPlayer != null)mediaPlayer.release();
		
		aacAction = 8;
		File cache = new File(cachePath);
		
		//delete previous cache files
		File[] files = cache.listFiles();
		for(int i=0;i<files.length;i++){					
			files[i].delete();
		}
		download1 = new File(cache, "download1.dat");
		download2 = new File(cache, "download2.dat");
		currentDownload = 1;
		try {
			out1 = new FileOutputStream(download1);
			out2 = new FileOutputStream(download2);
		} catch (Exception e) {
			Log.e(TAG, "Unable to create FileOutputStream:"+e);
			// If a download file cannot be opened, aacAction 10 ends the download loop after its
			// first read.
			aacAction = 10;
		}
		buffer1 = new File(cache, "buffer1.dat");
		buffer2 = new File(cache, "buffer2.dat");		
		player1 = new MediaPlayerCustom(handler);
		player2 = new MediaPlayerCustom(handler);	
		
		aacCounter = 0;
		Runnable downloadTask = new Runnable() {
			public void run() {		
				InputStream stream = null;
				try {
					URL url = new URL(playUrl);
					URLConnection cn = url.openConnection();
					cn.connect();
					stream = cn.getInputStream();
					totalBytesRead = 0L;
					if(stream != null){
						byte buf[] = new byte[16384];
						do {
							int numread = stream.read(buf);
							if (numread <= 0) {
								break;
							}
							totalBytesRead += numread;	
							
							// Same monitor as the synchronized changeBuffer, so a write never
							// lands on a stream that is being closed and replaced.
							synchronized (MediaPlugin.this) {
								if(currentDownload == 1){
									out1.write(buf, 0, numread);
								}else{
									out2.write(buf, 0, numread);
								}
							}
							
							switch(aacAction){							
							case 8:
								// While buffering, the first 120 KB chunk is copied to buffer1 for
								// player1 and the second to buffer2 for player2. Then aacAction
								// becomes 9 and code 9 starts player1. Later rotations happen only
								// in changeBuffer.
								if((totalBytesRead/1000L) >= INITIAL_KB_BUFFER){
									totalBytesRead = 0L;
									if(!buffer1.exists()){
										try{
											currentDownload = 2;
											moveFile(download1,buffer1);
											player1.setDataSource(buffer1.getAbsolutePath());
											out1.close();
											if(download1.exists())download1.delete();
											out1 = new FileOutputStream(download1);
										}catch(Exception ex){}
									}else{
										if(!buffer2.exists()){
											try{
												currentDownload = 1;
												moveFile(download2,buffer2);
												player2.setDataSource(buffer2.getAbsolutePath());
												out2.close();
												if(download2.exists())download2.delete();
												out2 = new FileOutputStream(download2);
												aacAction = 9;
												handler.sendEmptyMessage(9);
											}catch(Exception ex){}
										}								
									}
								}							
								break;
							}
							//stop downloading
							if(aacAction == 10) break;
						} while (true);
						stream.close();
						out1.close();
						out2.close();	
						// When the stream ends normally, code 10 runs stopAac.
						handler.sendEmptyMessage(10);
					}else{
						Log.e(TAG, "Unable to create InputStream for dataSource:"+playUrl);
					}				
				} catch (Exception e) {
					Log.w(TAG, "startPlayAudio thread:"+e);
				} finally {
					try {
						if(stream != null) stream.close();
						// Closed again under the lock so the cleanup cannot race a stream swap in
						// changeBuffer.
						synchronized (MediaPlugin.this) {
							if(out1 != null) out1.close();
							if(out2 != null) out2.close();
						}
					} catch (IOException e) {
					}
				}
			}
		};
		new Thread(downloadTask).start();	
	}
	
	private void playAac(){		
		// player1 always starts first because it received the first buffered chunk.
		player1.play();
	}
	
	private void stopAac(){
		// While playing, a live network means a real stop. Offline, a toast shows on the first
		// call only, and code 10 is re-sent every 3 seconds. The tenth call gives up, which is
		// about 27 seconds after the first. With aacAction 8, neither block runs and nothing is
		// torn down.
		if(aacAction == 9){
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
		    if (ni != null && ni.isConnectedOrConnecting()) {
		    	aacAction = 10;
		    }else{
		    	aacCounter++;
		    	if(aacCounter==1)Toast.makeText(this, "Internet Connection is broken.", Toast.LENGTH_LONG).show();
		    	if(aacCounter<10){
		    		handler.sendEmptyMessageDelayed(10, 3000);
		    	}else{
		    		aacAction = 10;
		    	}
		    }
		}
		
		// Teardown stops and drops both players and empties the cache folder.
		if(aacAction == 10){	
			if(player1 != null){
				player1.stop();
				player1 = null;
			}
			if(player2 != null){
				player2.stop();
				player2 = null;
			}
			
			//delete cache files
			File cache = new File(cachePath);
			File[] files = cache.listFiles();
			for(int i=0;i<files.length;i++){					
				files[i].delete();
			}
		}
	}
	
	/**
	 * Synchronized to exclude the download thread's writes. It switches to the other player if
	 * that player is PREPARED. If that player is PREPARING, it retries via code 15 in one second
	 * and skips file rotation. Any other state, or a null player, keeps the current player and
	 * still rotates files.
	 */
	private synchronized void changeBuffer(){
		//switch current player
		switch(currentPlayer){
		case 1:if(player2 != null){
				if(player2.getState() == MediaPlayerCustom.PREPARED){
					currentPlayer = 2;
					player2.setVolume(0.7f, 0.7f);
					player2.play();
				}else{
					if(player2.getState() == MediaPlayerCustom.PREPARING){
						handler.sendEmptyMessageDelayed(15, 1000);
						return;
					}
				}
			}
			break;
		case 2:if(player1 != null){
				if(player1.getState() == MediaPlayerCustom.PREPARED){
					currentPlayer = 1;
					player1.setVolume(0.7f, 0.7f);
					player1.play();
				}else{
					if(player1.getState() == MediaPlayerCustom.PREPARING){
						handler.sendEmptyMessageDelayed(15, 1000);
						return;
					}
				}
			}
			break;
		}
		//save current download and move
		if(currentDownload == 1){
			try{
				out2.close();
				if(download2.exists())download2.delete();
				out2 = new FileOutputStream(download2);
				currentDownload = 2;
				if(currentPlayer == 1){
					moveFile(download1,buffer2);
				}else{
					moveFile(download1,buffer1);
				}				
				out1.close();
				if(download1.exists())download1.delete();
				out1 = new FileOutputStream(download1);
			}catch(Exception ex){}
		}else{
			try{
				out1.close();
				if(download1.exists())download1.delete();
				out1 = new FileOutputStream(download1);
				currentDownload = 1;
				if(currentPlayer == 1){
					moveFile(download2,buffer2);
				}else{
					moveFile(download2,buffer1);
				}
				out2.close();
				if(download2.exists())download2.delete();
				out2 = new FileOutputStream(download2);
			}catch(Exception ex){}
		}
		//load datasource
		if(currentPlayer == 1){
			if(player2 != null) player2.setDataSource(buffer2.getAbsolutePath());	
		}else{
			if(player1 != null) player1.setDataSource(buffer1.getAbsolutePath());
		}			
	}
	
	/**
	 * Copies rather than moves: the source is left in place for callers to delete, and the
	 * destination is overwritten. A missing source throws IOException.
	 */
	private synchronized void moveFile(File oldLocation, File newLocation)
	throws IOException {
		if ( oldLocation.exists( )) {
			BufferedInputStream  reader = new BufferedInputStream( new FileInputStream(oldLocation) );
			BufferedOutputStream  writer = new BufferedOutputStream( new FileOutputStream(newLocation, false));
			try {
				byte[]  buff = new byte[8192];
				int numChars;
				while ( (numChars = reader.read(  buff, 0, buff.length ) ) != -1) {
					writer.write( buff, 0, numChars );
				}
			} catch( IOException ex ) {
				throw new IOException("IOException when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
			} finally {
				if ( reader != null ) {
					try {
						writer.close();
						reader.close();
					} catch( IOException ex ){
						Log.e(getClass().getName(),"Error closing files when transferring " + oldLocation.getPath() + " to " +  newLocation.getPath() );
					}
				}
			}
		} else {
			throw new IOException("Old location does not exist when transferring " + oldLocation.getPath() + " to " + newLocation.getPath() );
		}
	}
	
	//Video 
	private void startVideoPlayer(){	    
		// YouTube links target the YouTube app's player activity by class name. If that activity
		// is not found, a plain VIEW intent is tried; other exceptions are ignored.
		if(playUrl.contains("youtube.com")){				
			try {	
				final Intent videoClient = new Intent(Intent.ACTION_VIEW);
				videoClient.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				videoClient.addCategory(Intent.CATEGORY_LAUNCHER);
				videoClient.setAction(Intent.ACTION_MAIN);
				videoClient.setData(Uri.parse(playUrl));
				videoClient.setClassName("com.google.android.youtube", "com.google.android.youtube.PlayerActivity");
				startActivity(videoClient);    
			} catch (Exception ex) {
				if(ex instanceof ActivityNotFoundException)
				{
					try {					
						final Intent sysHandler = new Intent(Intent.ACTION_VIEW);
						sysHandler.setData(Uri.parse(playUrl));
						startActivity(sysHandler);
					} catch (Exception e) {					
						Toast.makeText(this, "Youtube video not supported on device",Toast.LENGTH_LONG).show();
					}
			    }
			}
		}else{
			final Intent videoPlayer = new Intent(MediaPlugin.this,VideoPlayer.class);
			Bundle store = new Bundle();
			store.putString("link", playUrl);
			store.putString("cache", cachePath);
			// "restart" is true when this URL's hash was already recorded during this instance.
			String hash = md5(playUrl);
			if(monitor.containsKey(hash)){
				store.putBoolean("restart", true);
			}else{
				monitor.put(hash, null);
				store.putBoolean("restart", false);
			}
			videoPlayer.putExtras(store);
			startActivity(videoPlayer);
		}
	}
	
	/**
	 * Returns the MD5 of the string's default-charset bytes as lowercase hex, high nibble first:
	 * byte 0x3A becomes "3a", so 16 digest bytes give 32 characters. Returns null if MD5 is
	 * unavailable.
	 */
	private String md5(String s)
	{
	    MessageDigest digest;
		String value = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(s.getBytes());
			byte[] a = digest.digest();
			int len = a.length;      
			StringBuilder sb = new StringBuilder(len << 1);
		    for (int i = 0; i < len; i++) {
		        sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
		        sb.append(Character.forDigit(a[i] & 0x0f, 16));
		    }
		    value = sb.toString();
		} catch (NoSuchAlgorithmException e) {}		
		return value;
	}
}
