/*
 * Activity that reads the Widget from the intent extras, parses its plugin XML into contacts with
 * ContactXmlParser and lists them. A tap dials a number, opens the e-mail screen, a web page or a
 * map point, depending on the contact type. With no widget, or when parsing gives null, it shows
 * an error and closes itself.
 */
package com.peldelin.u52840p101001.embedded.ContactPlugin;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.peldelin.u52840p101001.AppBuilderModule;
import com.peldelin.u52840p101001.R;
import com.peldelin.u52840p101001.Widget;
import com.peldelin.u52840p101001.embedded.EmailPlugin.EmailPlugin;

import java.util.ArrayList;

/**
 * <p>
 * Экран контактов: список контактов из xml виджета.
 *
 */
public class ContactPlugin extends AppBuilderModule {
    /**
     * Static, so it is shared by every instance. It is emptied before each parse, and a non-empty
     * value afterwards is read as a colour for the list background.
     */
    public static String mBackground = "";

    @Override
    public void create() {
        setContentView(R.layout.contact_main);
        setTitle("Contacts");
        Widget widget = (Widget) getIntent().getExtras().getSerializable("Widget");
        ArrayList<Contact> contacts = null;
        if (widget != null) {
            if (widget.getTitle().length() > 0) setTitle(widget.getTitle());
            mBackground = "";
            contacts = new ContactXmlParser(widget.getPluginXmlData()).parse();
        }
        if (contacts == null) {
            Toast.makeText(this, "Cannot initialize Contact plugin.", Toast.LENGTH_LONG).show();
            // Finishing is delayed by 5000 ms while the toast shows; the return skips building a
            // list with no contacts.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 5000);
            return;
        }
        ListView listView = (ListView) findViewById(R.id.embedded_contact_listwiew);
        // An unreadable colour makes parseColor throw IllegalArgumentException, which is
        // swallowed, so the list keeps its layout background.
        try {
            if (mBackground.length() > 0) listView.setBackgroundColor(Color.parseColor(mBackground));
        } catch (IllegalArgumentException e) {
        }
        listView.setAdapter(new Listadapter(this, R.layout.contact_item, contacts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Действие по типу контакта.
                Contact contact = (Contact) parent.getItemAtPosition(position);
                switch (contact.getType()) {
                case 1:
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getDescription())));
                    break;
                case 2:
                    // E-mail contacts open this app's EmailPlugin screen, with the address passed
                    // under "Email".
                    startActivity(new Intent(ContactPlugin.this, EmailPlugin.class).putExtra("Email", contact.getDescription()));
                    break;
                case 3:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(contact.getDescription())));
                    break;
                case 4:
                    // Millionths become decimal degrees, e.g. latitude 48858400 gives
                    // "geo:48.8584,…". Type 0 and unknown types reach default and do nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + contact.getLatitude() / 1E6 + "," + contact.getLongitude() / 1E6)));
                    break;
                default:
                    break;
                }
            }
        });
    }
}
