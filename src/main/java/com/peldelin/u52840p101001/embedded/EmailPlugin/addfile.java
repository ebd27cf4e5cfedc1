/*
 * Confirmation screen for attaching one file. It reads the name and path extras sent by filelist.
 * On Add it appends a files object built from them to EmailPlugin's static attachment list and
 * closes; Cancel closes without changes.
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
 * запуск экрана c запросом прикрепления файла 
 *  
 */

public class addfile extends Activity{
	private String name;
	private String path;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.embedded_email_addfile);
		setTitle(" Add file to message? ");
		Button btAdd = (Button)findViewById(R.id.btadd);
		Button btCancel = (Button)findViewById(R.id.btcancel);
		 Intent intent = getIntent();
		  name = intent.getStringExtra("name");
		  path = intent.getStringExtra("path");
		btCancel.setOnClickListener((new View.OnClickListener() {
	        public void onClick(View v) {
	        	finish();
	                    }
	                }));  
		btAdd.setOnClickListener((new View.OnClickListener() {
	        public void onClick(View v) {
	        	files file = new files();
	        	file.setFileName(name);
	        	file.setFilePath(path);
	        	// Changes the shared list directly. EmailPlugin shows the new entry when its
	        	// onResume rebuilds the adapter.
	        	EmailPlugin.getfilelist().add(file);
	        	finish();
	                    }
	                }));  
	}

}
