/*
 * Activity that plays the video at the intent's "link". If the file that getCacheFile names under
 * the "cache" directory exists, it plays at once. Otherwise a progress dialog shows while
 * DownloadHelper fetches the video into a ".part" file beside it, which is renamed on success.
 * Each outcome goes to the handler, which dismisses the dialog and then either starts the
 * VideoView or shows an error and finishes.
 */
package com.peldelin.u52840p101001.embedded.MediaPlugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.peldelin.u52840p101001.DownloadHelper;
import com.peldelin.u52840p101001.DownloadHelperCallback;
import com.peldelin.u52840p101001.R;

import java.io.File;
import java.security.MessageDigest;

/** Plays a video, keeping it in <cache>/video/<md5 of its link><extension>. */
public class VideoPlayer extends Activity implements DownloadHelperCallback {
	private ProgressDialog progressDialog = null;
	private VideoView videoView = null;
	private File video = null;

	/**
	 * The handler is created with the activity on the main thread, so download callbacks reach the
	 * views through it whatever thread they run on. Message 0 plays the file, and message 1
	 * reports failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is null when the file was already cached and no download ran.
			if (progressDialog != null) progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				videoView.setMediaController(new MediaController(VideoPlayer.this));
				videoView.setVideoPath(video.getAbsolutePath());
				videoView.start();
				break;
			case 1:
				Toast.makeText(VideoPlayer.this, "Cannot open Media Stream.", Toast.LENGTH_LONG).show();
				finish();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_videoplayer);
		videoView = (VideoView) findViewById(R.id.videoPlayer);
		String link = getIntent().getStringExtra("link");
		video = getCacheFile(getIntent().getStringExtra("cache"), link);
		if (video.exists()) {
			handler.sendEmptyMessage(0);
			return;
		}
		progressDialog = ProgressDialog.show(this, null, "Loading...", true);
		// download beside the cache file, so that only a whole video stands under its name
		video.getParentFile().mkdirs();
		new DownloadHelper(link, new File(video.getPath() + ".part"), this).start();
	}

	public void DownloadHelperCallbackStarted(DownloadHelper downloadHelper) {
	}

	public void DownloadHelperCallbackSuccess(DownloadHelper downloadHelper) {
		// Moves the finished download onto the cache name that both this screen and MediaAdapter
		// look for.
		downloadHelper.getFile().renameTo(video);
		handler.sendEmptyMessage(0);
	}

	public void DownloadHelperCallbackFailed(DownloadHelper downloadHelper, String error) {
		Log.w("VIDEO PLAYER", error);
		// The partial file is removed, so a later attempt starts from nothing.
		downloadHelper.getFile().delete();
		handler.sendEmptyMessage(1);
	}

	static File getCacheFile(String cache, String link) {
		String hash = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Each digest byte becomes two lowercase hex digits, and the masks undo sign
			// extension. E.g. byte 0xAF (-81): (0xA0 >> 4) = 10 gives 'a' and 0x0F = 15 gives 'f',
			// so "af".
			for (byte b : digest.digest(link.getBytes()))
				hash += Character.forDigit((b & 0xf0) >> 4, 16) + "" + Character.forDigit(b & 0x0f, 16);
		} catch (Exception e) {
		}
		// The extension is everything from the link's last dot, e.g. ".../clip.mp4" makes the name
		// end in ".mp4".
		return new File(cache + "/video/" + hash + link.substring(link.lastIndexOf(".")));
	}
}
