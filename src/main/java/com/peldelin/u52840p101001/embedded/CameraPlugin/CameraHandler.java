/*
 * Keeps the trimmed text of the three setting elements and ignores every other element. A repeated
 * element keeps its last value, and a missing one stays empty.
 */
package com.peldelin.u52840p101001.embedded.CameraPlugin;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** Reads the camera button setting: <type>, <label> and <email>. */
public class CameraHandler extends DefaultHandler
{
    private String type = "";
    private String label = "";
    private String eMail = "";
    private StringBuilder text = new StringBuilder();

    /**
     * The buffer is cleared at every opening tag, so at a closing tag it holds only the text since
     * the latest opening tag.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {text.setLength(0);}

    @Override
    public void characters(char[] ch, int start, int length) {text.append(ch, start, length);}

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        if (qName.equals("type")) type = text.toString().trim();
        else if (qName.equals("label")) label = text.toString().trim();
        else if (qName.equals("email")) eMail = text.toString().trim();
    }

    /** Returns button type. */
    public String getType(){return type;}

    /** Returns button label. */
    public String getLabel(){return label;}

    /** Returns email address to recieve photo. */
    public String geteMail(){return eMail;}
}
