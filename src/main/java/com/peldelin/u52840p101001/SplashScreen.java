/*
 * Full-screen activity with no title bar that shows the splash layout and a centred "Loading..."
 * progress dialog the user cannot cancel; the dialog is hidden on pause and dismissed on stop.
 */
package com.peldelin.u52840p101001;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class SplashScreen extends Activity {

	private ProgressDialog progressDialog = null;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_screen);

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading...");
		progressDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);

		progressDialog.show();

	}

	@Override
	public void onPause() {

		// Hiding keeps the dialog so it can be shown again; dismissing it in onStop releases it.
		progressDialog.hide();
		super.onPause();
	}

	@Override
	public void onStop() {

		progressDialog.dismiss();
		super.onStop();
	}
}
