/*
 * Confirmation screen that removes one attachment from EmailPlugin's static list. The position
 * comes as a string extra from EmailPlugin's long-press handler. Cancel closes without changes.
 */
package com.peldelin.u52840p101001.embedded.EmailPlugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.peldelin.u52840p101001.R;

/**
 * <p>
 * запуск экрана с запросом удаления файла 
 *  
 */

public class dellfile extends Activity{
	private String position;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.embedded_email_delfile);
		setTitle(" Delete file from message? ");
		Button btdel = (Button)findViewById(R.id.btdell);
		Button btCancel = (Button)findViewById(R.id.btdelcancel);
		 Intent intent = getIntent();
		  position = intent.getStringExtra("position");
		btCancel.setOnClickListener((new View.OnClickListener() {
	        public void onClick(View v) {
	        	finish();
	                    }
	                }));  
		btdel.setOnClickListener((new View.OnClickListener() {
	        public void onClick(View v) {
	        	// The parsed int selects remove(int), so the item at that index is removed rather
	        	// than a matching object. EmailPlugin refreshes its list in onResume.
	        	EmailPlugin.getfilelist().remove(Integer.parseInt(position));
	        	finish();
	                    }
	                }));  
	}
}
