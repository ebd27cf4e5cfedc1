/*
 * Builds a list of Contact objects from an XML string given to the constructor, using Android's
 * SAX element listeners. Text listeners for the children of each con element store their bodies in
 * shared fields. The con end listener turns those fields into one Contact and then clears them for
 * the next con. The background text is kept separately and copied to ContactPlugin.mBackground
 * when the data root closes. Most of these fields are static, so their values are shared by every
 * instance and every call to parse.
 */
package com.peldelin.u52840p101001.embedded.ContactPlugin;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * <p>
 * Парсит полученные xml данные.
 *
 */
public class ContactXmlParser {

    /**
     * Passed to getInputStream, which ignores its argument and reads the constructor's string
     * instead.
     */
    protected static String pathtoxml = "";
    public static String _title = "";
    public static String _description = "";
    public static String _longitude = "";
    public static String _latitude = "";
    public static String _background = "";
    /**
     * Unlike its siblings this is an instance field. It starts as "0", so a first con without a
     * type child is parsed as type 0.
     */
    protected String _type = "0";
    private String mXmlData;
    public ContactXmlParser(String xmlData) {
        mXmlData = xmlData;
    }
    /**
     * Returns the held XML as bytes in the platform default charset, or null when the constructor
     * got null; the path argument is not used.
     */
    protected InputStream getInputStream(String pathxml) {
        if (mXmlData != null) {
            return new ByteArrayInputStream(mXmlData.getBytes());
        }
        return null;
    }
    public ArrayList<Contact> parse() {
        final ArrayList<Contact> contacts = new ArrayList<Contact>();
        RootElement root = new RootElement("data");
        Element con = root.getChild("con");
        Element background = root.getChild("background");
        background.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                _background = body;
            }
        });
        root.setEndElementListener(new EndElementListener(){
            public void end() {
                ContactPlugin.mBackground = _background;
            }
        });

        Element type = con.getChild("type");
        type.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                _type = body;
            }
        });

        Element title = con.getChild("title");
        title.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                _title = body;
            }
        });
        Element description = con.getChild("description");
        description.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                _description = body;
            }
        });
        Element latitude = con.getChild("latitude");
        latitude.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                _latitude = body;
            }
        });
        Element longitude = con.getChild("longitude");
        longitude.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                _longitude = body;
            }
        });

        con.setEndElementListener(new EndElementListener(){
            public void end() {
                Log.d("type", _type);
                Log.d("title", _title);
                Log.d("description", _description);
                Log.d("latitude", _latitude);
                Log.d("logitude", _longitude);

                // These defaults remain when parsing fails. A type text that is not an integer,
                // such as the empty string left by the previous con's reset, gives type 0 with
                // both coordinates 0. For a type 4, a coordinate that fails to parse leaves it,
                // and any coordinate after it, at 0 while the type stays 4.
                int contactType = 0;
                float _latitude_ = 0;
                float _longitude_ = 0;
                try {
                    contactType = Integer.parseInt(_type);
                    // Coordinates are read only for type 4; every other type gets 0 for both.
                    if (contactType == 4) {
                    	_latitude_ = Float.parseFloat(_latitude);
                    	_longitude_ = Float.parseFloat(_longitude);
                    }
                } catch (Exception e){
                	e.printStackTrace();
                    Log.d("Error parse xml", e.toString());
                }

                // Scales degrees to millionths before the int cast, e.g. latitude "1.5" becomes
                // 1500000. The compound assignment narrows the double product back to float.
                _latitude_ *= Math.pow(10,6);
                _longitude_ *= Math.pow(10,6);

                Contact cont = new Contact(contactType);
                cont.setContact(_title, _description, (int)_latitude_, (int)_longitude_);
                contacts.add(cont);

                // Clearing the shared fields stops one con's values from carrying into a later con
                // that lacks that child. _type becomes "" here rather than "0".
                _title = "";
                _description = "";
                _latitude = "";
                _longitude = "";
                _type = "";
            }
        });

        // Parsing fires the listeners above in document order. Any exception discards the partial
        // list and returns null.
        try {
            InputStream is = getInputStream(pathtoxml);
            Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
        	e.printStackTrace();
            Log.d("Error", e.toString());
            return null;
        }
        return contacts;
    }

}
