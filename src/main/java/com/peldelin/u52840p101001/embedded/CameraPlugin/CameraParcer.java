/*
 * Parses an XML string through a CameraHandler using Xml.parse, then copies the handler's type,
 * label and e-mail into fields read by the getters. Until parse() runs, the getters return empty
 * strings.
 */
package com.peldelin.u52840p101001.embedded.CameraPlugin;

import android.util.Log;
import android.util.Xml;

public class CameraParcer
{
    private String xmlData = "";
    
    private String buttonType = "";
    private String buttonLabel = "";
    private String eMail = "";
    
    public CameraParcer(String xmlString) {xmlData = xmlString;}
    
    /** Parsing xml data and fills internal variables. */
    public void parse()
    {
        CameraHandler cameraHandler = new CameraHandler();
        try        
        {
            Xml.parse(xmlData, cameraHandler); 
        } catch (Exception e){Log.w(e.toString(), e.getMessage());}
        
        // These are copied even after a parse exception, so they hold whatever the handler
        // gathered before the error.
        buttonType = cameraHandler.getType();
        buttonLabel = cameraHandler.getLabel();
        eMail = cameraHandler.geteMail();
    }
    
    /** Returns button type. */
    public String getButtonType(){return buttonType;}
    
    /** Returns button label. */
    public String getButtonLabel(){return buttonLabel;}
    
    /** Returns email address to recieve photo. */
    public String getEmail(){return eMail;}    
}
