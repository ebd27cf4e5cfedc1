package com.peldelin.u52840p101001.embedded.ContactPlugin;

import android.graphics.Color;
import android.os.Handler;
import android.widget.ListView;
import android.widget.Toast;

import com.peldelin.u52840p101001.AppBuilderModule;
import com.peldelin.u52840p101001.R;
import com.peldelin.u52840p101001.Widget;

import java.util.ArrayList;

/**
 * <p>
 * Экран контактов: список контактов из xml виджета.
 *
 */
public class ContactPlugin extends AppBuilderModule {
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
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 5000);
            return;
        }
        ListView listView = (ListView) findViewById(R.id.embedded_contact_listwiew);
        try {
            if (mBackground.length() > 0) listView.setBackgroundColor(Color.parseColor(mBackground));
        } catch (IllegalArgumentException e) {
        }
        listView.setAdapter(new Listadapter(this, R.layout.contact_item, contacts));
    }
}
