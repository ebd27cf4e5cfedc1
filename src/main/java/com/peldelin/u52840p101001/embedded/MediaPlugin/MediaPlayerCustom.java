/*
 * Wraps one MediaPlayer and tracks its own state code. setDataSource resets the player and starts
 * an asynchronous prepare. play starts playback once the player is prepared. Completion returns
 * the state to IDLE and notifies the handler. The state-changing methods are synchronized because
 * the prepare callback arrives from the player rather than from the caller.
 */
package com.peldelin.u52840p101001.embedded.MediaPlugin;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.util.Log;

/** Plays one buffer file of an aac stream; sends message 15 when the buffer has played out. */
public class MediaPlayerCustom implements OnPreparedListener, OnCompletionListener {
	public static final int IDLE = 10;
	public static final int PREPARING = 11;
	public static final int PREPARED = 12;
	public static final int PLAYING = 13;

	private MediaPlayer player = new MediaPlayer();
	private Handler handler = null;
	private int state = IDLE;
	private boolean playWhenPrepared = false;

	public MediaPlayerCustom(Handler handler) {
		this.handler = handler;
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
	}

	public synchronized void setDataSource(String path) {
		try {
			// reset lets the same player take a new file after an earlier one. Any failure in
			// these steps is logged and leaves the state IDLE.
			player.reset();
			state = PREPARING;
			player.setDataSource(path);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.prepareAsync();
		} catch (Exception e) {
			Log.w("MEDIA PLAYER", e);
			state = IDLE;
		}
	}

	public synchronized void play() {
		if (state == PREPARED) {
			player.start();
			state = PLAYING;
		} else {
			// Before the prepare finishes, play only sets a flag, and onPrepared starts playback
			// later. So play may be called right after setDataSource.
			playWhenPrepared = true;
		}
	}

	public synchronized void stop() {
		player.release();
		state = IDLE;
	}

	public void setVolume(float left, float right) {
		player.setVolume(left, right);
	}

	public int getState() {
		return state;
	}

	public synchronized void onPrepared(MediaPlayer mp) {
		state = PREPARED;
		if (playWhenPrepared) {
			playWhenPrepared = false;
			// play takes the same lock again, which a Java monitor allows for the thread already
			// holding it.
			play();
		}
	}

	public void onCompletion(MediaPlayer mp) {
		state = IDLE;
		handler.sendEmptyMessage(15);
	}
}
