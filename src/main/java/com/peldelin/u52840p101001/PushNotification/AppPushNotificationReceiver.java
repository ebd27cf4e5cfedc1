/*
 * Handles C2DM push callbacks. On registration it hashes the device's Android ID and sends it,
 * with the registration token, as query parameters in a GET to the registration endpoint. Each
 * push that carries a "message" extra is added to a serialized list of strings kept in a hidden
 * file under external storage. The notification text is then set to the running message count, and
 * a status-bar notification is posted that opens AppBuilder. The title and text fields are
 * instance state that onMessage overwrites before building each notification; unregistration and
 * errors are only logged.
 */
package com.peldelin.u52840p101001.PushNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.peldelin.u52840p101001.AppBuilder;
import com.peldelin.u52840p101001.R;
import com.google.android.c2dm.C2DMBaseReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class AppPushNotificationReceiver extends C2DMBaseReceiver
{    
    private final String TAG = "AppPushNotificationReceiver";

    /**
     * These are instance defaults. onMessage replaces both titles with the app name plus "
     * notification", and replaces the text with the stored message count when the file step gets
     * that far, so the text can carry over from an earlier message.
     */
    private String notificationBarTitle = "Pushdesk message";
    private String notificationTitle = "Notification Title";
    private String notificationText = "Notification brief description";
    private String pushRegistrationUrl = "http://push.example/pushns.registration.php?project=2984&platform=android";
  
    public AppPushNotificationReceiver() {
        /* Our sender email id should be specified here */
        super("dummy@google.com");
    }

    /**
     * Passes the given sender id to the base receiver instead of the fixed one used by the
     * no-argument constructor.
     */
    public AppPushNotificationReceiver(String senderId)
    {
        super(senderId);
    }

    @Override
    public void onRegistered(Context context, String registrationId)
    {
        /* The registration id arrives here; it is sent to our server together with the device id. */

        Log.d(TAG, "Registration ID arrived: Fantastic!!!");
        Log.d(TAG, registrationId);
      
        // The Android ID is sent only as its MD5 hex digest, 32 lowercase hex characters.
        String UID = md5(Settings.Secure.getString(AppPushNotificationReceiver.this.getContentResolver(), Settings.Secure.ANDROID_ID));
        
        // Device and token are appended after the query parameters already present in the base
        // URL.
        String registrationUrl = pushRegistrationUrl + "&device="+UID;
        registrationUrl += "&token="+registrationId;
        
        Log.d(TAG, registrationUrl);
        
        /* Send this ID to our server. */
       
        BufferedReader in = null;
        // Any failure here, such as a malformed URL or a network error, is caught and ignored, so
        // a failed registration call is not retried in this method.
        try
        {
        	URL url = new URL(registrationUrl);
        	in = new BufferedReader(new InputStreamReader( url.openStream()));
        	StringBuilder sb = new StringBuilder();
        	String str;
        	while ((str = in.readLine()) != null) {  sb.append (str); }
        	in.close();
        } 
        catch(Exception ex){}
        finally
        {
        	// This close covers the path where an exception skipped the close inside the try;
        	// closing a reader that is already closed has no effect.
        	try { if (in != null) in.close(); } catch (IOException e) {}
        }

    }

    @Override
    public void onUnregistered(Context context)
    {
        Log.w(TAG, "onUnregistered");
    }

    @Override
    protected void onMessage(Context context, Intent intent)
    {
                // This is null when the push has no "message" extra; in that case nothing is
                // stored and no notification is shown.
                String notificationMessage = intent.getStringExtra("message");

        /* Only the "message" extra is read from the push notification. */

        if(notificationMessage != null){

                Log.w(TAG, notificationMessage);

                notificationBarTitle = this.getResources().getString(R.string.app_name) + " notification"; 
                notificationTitle = this.getResources().getString(R.string.app_name) + " notification";
               
                FileInputStream fis = null;
                FileOutputStream fos = null;
                // Any exception in this block is swallowed by the catch below, and the
                // notification is still posted, with notificationText keeping its previous value.
                try {
                    
                    ArrayList<String> messages = new ArrayList<String>();
                    
                    // The directory is <external storage>/AppBuilder/<package name>; mkdirs also
                    // creates missing parent directories.
                    String path = Environment.getExternalStorageDirectory() + "/AppBuilder/" + this.getPackageName();
                    File dir = new File(path);
                    if(!dir.exists()) dir.mkdirs();  
                    path += "/.notifications";
                    File file = new File(path);
                    // A newly created file is empty, and ObjectInputStream would throw on the
                    // missing stream header, so the file is read only when it already existed;
                    // otherwise the list starts empty.
                    if(!file.exists()) {
                        file.createNewFile();
                    } else {
                        fis = new FileInputStream(file);
                        // Overriding resolveClass limits deserialization to ArrayList and String;
                        // any other class name throws InvalidClassException, the catch below
                        // swallows it, and the message is not stored.
                        ObjectInputStream ois = new ObjectInputStream(fis) {
                            @Override
                            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                String name = desc.getName();
                                if (!name.equals(ArrayList.class.getName()) && !name.equals(String.class.getName())) {
                                    throw new InvalidClassException(name, "Unexpected class in notifications file");
                                }
                                return super.resolveClass(desc);
                            }
                        };
                        messages = (ArrayList<String>)ois.readObject();
                        ois.close();
                    }
                    
                    messages.add(notificationMessage);
                    
                    // For example, if the file held 2 messages, adding this one gives 3 and the
                    // text "3 messages received"; the first message ever gives "1 message
                    // received".
                    int messagesCount = messages.size();

                    if(messagesCount==1){
                        this.notificationText = "" +  messagesCount + " message received";
                    } else {
                        this.notificationText =  "" +  messagesCount + " messages received";
                    }
                    
                    // The whole list is written back, replacing the file's previous contents; the
                    // input stream was already closed with ois, so the file is not open for
                    // reading here.
                    fos = new FileOutputStream(file);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeObject(messages);
                    oos.close();
                    
                } catch (Exception e){}                
                finally {
                    try { if (fis != null) fis.close(); if (fos != null) fos.close(); } catch (IOException e) {}
                }
           
                // The launched activity receives the extra "pushNotificationMessage" set to
                // "hasMessage".
                Intent notificationIntent = new Intent(this, AppBuilder.class);
                notificationIntent.putExtra("pushNotificationMessage", "hasMessage");
                NotificationManager mManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

                /* This is what will be displayed on your status bar when notification arrives. */
                Notification mNotification = new Notification(R.drawable.icon_notification, notificationBarTitle, System.currentTimeMillis());
                 
                // Auto-cancel removes the notification from the tray once the user taps it.
                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // non-Activity context.
                PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);

                /* This is what will be displayed when you open the notification tray. */
                mNotification.setLatestEventInfo(context, notificationTitle, notificationText, pendingIntent);

                /* A fixed id makes each new notification replace the previous one. */
                int mId = 0;
                mManager.notify(mId, mNotification);
        }
       
    }
    
    
    @Override
    public void onError(Context context, String errorId)
    {
        Log.w(TAG, "onError: " + errorId);
    }
    
    /**
     * Hashes the platform-default-charset bytes of s with MD5 and encodes each digest byte as two
     * lowercase hex digits, high nibble first, so the byte 0x3A becomes "3a"; it returns null if
     * MD5 is unavailable.
     */
    private String md5(String s) {

        String result = null;
          
        try 
        {
            MessageDigest digest  = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes());
            byte[] a = digest.digest();

            int len = a.length;
            // A 16-byte MD5 digest needs 16 << 1 = 32 characters.
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; ++i) {
                // Masking with 0xf0 before shifting drops the sign extension of negative bytes, so
                // 0xF3 yields 15, not a negative value.
                sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(a[i] & 0x0f, 16)); 
            }
            result = sb.toString();    
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.w("WebPlugin CREATE MD5", e);
        }

        return result;
    }
}
