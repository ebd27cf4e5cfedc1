/*
 * Base activity for the plugin screens. It turns each Android lifecycle callback into a call to an
 * empty hook that a subclass can override. It also carries one Serializable session across
 * activity recreation: the session is written into the saved-instance bundle under "session" and
 * read back in onCreate before create runs, so subclasses already see it there.
 */
package com.peldelin.u52840p101001;

import android.app.Activity;
import android.os.Bundle;

import java.io.Serializable;

/** Base of the plugin screens: hands the activity callbacks to the module's own methods. */
public class AppBuilderModule extends Activity implements AppBuilderInterface {

	/**
	 * The bundle passed to onCreate, kept for subclasses; it is null on a first launch.
	 */
	protected Bundle state = null;
	private Serializable session = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		state = savedInstanceState;
		// The bundle copy is read only when no session is held yet; on a first launch the bundle
		// is null, so the session stays null.
		if (session == null && savedInstanceState != null)
			session = savedInstanceState.getSerializable("session");
		create();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("session", session);
	}

	@Override
	protected void onStart() {
		super.onStart();
		start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resume();
	}

	@Override
	protected void onPause() {
		// Teardown hooks run before the super call and setup hooks after it, so a subclass always
		// acts while the activity is still fully in its current state.
		pause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		stop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		restart();
	}

	@Override
	protected void onDestroy() {
		destroy();
		super.onDestroy();
	}

	public void create() {
	}

	public void start() {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void stop() {
	}

	public void restart() {
	}

	public void destroy() {
	}

	public Serializable getSession() {
		return session;
	}

	public void setSession(Serializable session) {
		this.session = session;
	}
}
