/*
 * Lets the user browse external storage and pick a file to attach. The folders list holds the
 * entries of the directory on screen; getallfiles refills it in place, and a new adapter is then
 * set over it. The parents list is a stack of directories to go back to. Opening a folder pushes
 * the directory it sits in, and back lists the top entry and pops it while more than one remains,
 * so the storage root at the bottom stays. A long press on a file starts addfile.
 */
package com.peldelin.u52840p101001.embedded.EmailPlugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.peldelin.u52840p101001.R;

import java.io.File;
import java.util.ArrayList;

/**
 * <p>
 * окно выбора файла для приаттачивания к собщению 
 */

public class filelist extends Activity{
	private ImageButton bback;
	private ListView Listfiles;
	private filelistadapte adapter;
	private String pathroot;
	private ArrayList<File> folders;
	/**
	 * Computed in back from the first listed entry and otherwise only written to the log.
	 */
	private String parent ="";
	private ArrayList<String> parents;
/**
 * <p>
 * получение всех файлов в текущей директории {@code path}.
 * @param path путь к текущей директории
 */
	void getallfiles( String path){
		// Cleared first so the list shows only the new directory, or stays empty when the
		// directory cannot be read.
		folders.clear();
		File directory = new File(path);
		File[] files = directory.listFiles();
		// директория недоступна для чтения
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++){
			// Names starting with a dot give index 0 and are skipped; names with no dot give -1
			// and are kept, e.g. "Music" is kept and ".cache" is not.
			int ind = files[i].getName().indexOf(".");
			if (ind != 0){
				Log.d("ind", Integer.toString(ind));
				folders.add(files[i]);
			}
		}
	}
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.embedded_email_fileadd);
	       parents = new ArrayList<String>();
	        folders = new ArrayList<File>();
	        Listfiles =(ListView)findViewById(R.id.lvfileaddlist);
	        bback = (ImageButton)findViewById(R.id.imButback);
	        bback.setImageResource(R.drawable.embedded_email_folder_back);
	        bback.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        pathroot = Environment.getExternalStorageDirectory().getAbsolutePath();
	        parents.add(pathroot);
	        getallfiles(pathroot);
	        adapter = new filelistadapte(this, R.layout.embedded_email_fileadadpte, folders);
	        Listfiles.setAdapter(adapter);
	        bback.setOnClickListener((new View.OnClickListener(){

				public void onClick(View v) {
					back();
						}	        	
        }));
			Listfiles.setOnItemClickListener((new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onitemclickListview(position);
		         }
			         }));
	        Listfiles.setOnItemLongClickListener((new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					onitemlongclickListview(position);
			          return false;
		         }
			         }));
	        
	    }
/**
 * <p>
 * обработка кнопки "назад".
 */
	private void back(){
		// Example: from the root, opening Music makes parents [root, root], and back then lists
		// root and pops to [root]. The size check below runs whether or not the listing is empty.
		getallfiles(parents.get(parents.size() - 1));
		adapter = new filelistadapte(this, R.layout.embedded_email_fileadadpte, folders);
		Listfiles.setAdapter(adapter);
		if (!folders.isEmpty())
			parent = folders.get(0).getParent().replace(folders.get(0).getName(), "");
			if (parents.size() > 1)
				parents.remove(parents.size() - 1);
					}
/**
 * <p>
 * запрос на добавление файла к сообщению.
 * @param position позиция выбранного файла.
 */
private void onitemlongclickListview(int position){
	// Only files can be attached; a long press on a directory does nothing. The name and parent
	// directory go to addfile as extras.
	if (folders.get(position).isFile()){
		Intent addfile = new Intent(this, addfile.class);
		Bundle addfiles = new Bundle();
		addfiles.putString("name", folders.get(position).getName());
		addfiles.putString("path", folders.get(position).getParent());
		addfile.putExtras(addfiles);
		startActivity(addfile);
        }
}
/**
 * <p>
 * Функция обработки события нажатия на итем в списке для переключении между папками.
 * @param position
 */
	
	private void onitemclickListview(int position){
		if (folders.get(position).isDirectory()){
			// Pushes the directory being left, which back lists next.
			parents.add(folders.get(position).getParent());
			folders.get(position).getParent();
			Log.d("perent", parent);
			getallfiles(folders.get(position).getAbsolutePath());
			adapter = new filelistadapte(this, R.layout.embedded_email_fileadadpte, folders);
			Listfiles.setAdapter(adapter);
		}	
	}
}
