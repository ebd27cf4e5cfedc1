/*
 * Shows directory entries as rows with a folder or file icon and the entry's name. Each row's
 * views are cached in its tag, so recycled rows skip the lookups. filelist passes its folders
 * list, which it refills in place between adapters.
 */
package com.peldelin.u52840p101001.embedded.EmailPlugin;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldelin.u52840p101001.R;

import java.io.File;
import java.util.ArrayList;

/**
 * <p>
 * обьект адаптера
 * отображение списка файлов и папок
 *  
 */

public class filelistadapte  extends ArrayAdapter<File> {
	public LayoutInflater inflater;
	private ArrayList<File> listfiles;
	public filelistadapte(Activity context, int resource, ArrayList<File> objects) {
		super(context, resource, objects);
		listfiles = objects;
		inflater = LayoutInflater.from(context);
	}
	 public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder;
		if (convertView == null){
			holder = new Viewholder();
			convertView = inflater.inflate(R.layout.embedded_email_fileadadpte, null, true);
			holder.filename =(TextView)convertView.findViewById(R.id.textviewfilename);
			holder.imview =(ImageView)convertView.findViewById(R.id.imviewicon);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		// Each check asks the file system. An entry that is neither a directory nor a file gets no
		// new icon, so a recycled row keeps the icon of its previous entry.
		if (listfiles.get(position).isDirectory())
			holder.imview.setImageResource(R.drawable.embedded_email_folder_icon1);
		if (listfiles.get(position).isFile())
			holder.imview.setImageResource(R.drawable.embedded_email_file_icon);
		holder.imview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// getName gives only the last path segment, e.g. "song.mp3" for a file inside Music.
		holder.filename.setText(listfiles.get(position).getName());
		return convertView;
	 }
	private class Viewholder{
		public TextView filename;
		public ImageView imview;
	}	 
}
