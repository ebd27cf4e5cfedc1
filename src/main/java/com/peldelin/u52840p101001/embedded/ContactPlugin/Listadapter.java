/*
 * Fills each row of a contact list with the contact's title, its description and an icon chosen by
 * its type. Row views are reused through a holder kept in the row's tag. The list it reads is the
 * same one handed to ArrayAdapter, so both see the same items.
 */
package com.peldelin.u52840p101001.embedded.ContactPlugin;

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
 * Класс, который отображает список контактов в виде списка с подписью.
 *
 */
public class Listadapter extends ArrayAdapter<Contact> {
    /**
     * The same list object given to the superclass; getView indexes it directly by position.
     */
    public ArrayList<Contact> contacts;
    public LayoutInflater inflater;

    public Listadapter(Activity context, int textViewResourceId, ArrayList<Contact> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        contacts = objects;
    }

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder holder;
    // A new row is inflated and its three child views are looked up once and stored in the tag.
    // Recycled rows take them back from the tag and skip the lookups.
    if(convertView == null) {
        holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.contact_item, null, true);
        holder.title = (TextView)convertView.findViewById(R.id.embedded_contact_title);
        holder.description = (TextView)convertView.findViewById(R.id.embedded_contact_description);
        holder.img = (ImageView)convertView.findViewById(R.id.embedded_contact_imgview);
        convertView.setTag(holder);
    } else {
    	holder = (ViewHolder) convertView.getTag();
    }
    // Устанавливаем заголовок, иконку и данные.
    holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
	holder.title.setText(contacts.get(position).getTitle());
	// Types 0 to 4 pick the contact, phone, e-mail, web and map icon. Any other type sets neither
	// icon nor description, so a recycled row keeps what its previous item set.
	switch (contacts.get(position).getType()) {
	case 0:
		holder.img.setImageResource(R.drawable.embedded_contact_contactico);
		holder.description.setText(contacts.get(position).getDescription());
		break;
	case 1:
		holder.img.setImageResource(R.drawable.embedded_contact_phoneico);
		holder.description.setText(contacts.get(position).getDescription());
		break;
	case 2:
		holder.img.setImageResource(R.drawable.embedded_contact_emailico);
		holder.description.setText(contacts.get(position).getDescription());
		break;
	case 3:
		holder.img.setImageResource(R.drawable.embedded_contact_webico);
		holder.description.setText(contacts.get(position).getDescription());
		break;
	case 4:
		holder.img.setImageResource(R.drawable.embedded_contact_mapico);
		holder.description.setText(contacts.get(position).getDescription());
		break;
	default:
		break;
	}
	return convertView;
}

    static class ViewHolder {
        public TextView title;
        public TextView description;
        public ImageView img;
    }

}
