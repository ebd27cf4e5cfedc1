/*
 * Shows each attached file as a row with a paperclip icon and the file's name. The row's two views
 * are cached in its tag, so recycled rows skip the lookups.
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

import java.util.ArrayList;

/**
 * <p>
 * отображение списка приаттаченных файлов
 *  
 */

public class fileaddadapter  extends ArrayAdapter<files> {
	public LayoutInflater inflater;
	private ArrayList<files> listfiles;
	public fileaddadapter(Activity context, int resource, ArrayList<files> objects) {
		super(context, resource, objects);
		// Kept so getView can index the same list the superclass holds; EmailPlugin passes its
		// static attachment list here.
		listfiles = objects;
		inflater = LayoutInflater.from(context);
	}
	 public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder;
		if (convertView == null){
			holder = new Viewholder();
			convertView = inflater.inflate(R.layout.embedded_email_fileaddadapte, null, true);
			holder.filename =(TextView)convertView.findViewById(R.id.textviewfilenameadd);
			holder.imview =(ImageView)convertView.findViewById(R.id.imviewiconadd);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		// Icon, scale and name are set on every call, including for recycled rows, so no row keeps
		// stale content from an earlier position.
		holder.imview.setImageResource(R.drawable.embedded_email_skrepka);
		holder.imview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		holder.filename.setText(listfiles.get(position).getFileName());
		return convertView;
	 }
	private class Viewholder{
		public TextView filename;
		public ImageView imview;
	}	 
}
