/*
 * Activity that fills an e-mail form from intent extras and sends it, with attachments, through a
 * chooser for ACTION_SEND_MULTIPLE. Form values come first from XML in the WidgetData extra,
 * parsed with DOM. The Subject, Text and Email extras then replace those values when present. The
 * attachment list is a static field that addfile and dellfile change through getfilelist. onResume
 * builds a new adapter so those changes show when this screen returns.
 */
package com.peldelin.u52840p101001.embedded.EmailPlugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.peldelin.u52840p101001.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * <p>
 * Класс который исходя из данных xml и соответствует полям отправки e-mail подставляет данные в форму для отпраки.
 *
 */
public class EmailPlugin extends Activity {
    private EditText edtextAddress;
    private EditText edtextSubject;
    private EditText edtextText;
    private ListView Listfiles;
    private ImageButton imbutSend;
    private ImageButton imbutAddFile;
    /**
     * Static, so it outlives this activity and other activities can reach it. onCreate keeps it
     * only when restoring from saved state.
     */
    private static ArrayList<files> listofaddfiles;
    private fileaddadapter adapter;
    /**
	 * <p>
	 * Получение списка приаттаченных к сообщению файлов.
	 * @return Список файлов.
	 */
    static ArrayList<files> getfilelist(){
    	return listofaddfiles;
    }
    /**
     * Runs on returning from filelist, addfile or dellfile. A fresh adapter over the same list
     * shows the items added or removed there.
     */
    protected void onResume() {
    	adapter = new fileaddadapter(this, R.layout.embedded_email_fileaddadapte, listofaddfiles);
        Listfiles.setAdapter(adapter);
    	super.onResume();
    }
    /**
     * <p>
     * Получаем информацию о письме из полученной xml. (Emeil получателя, сообщение, subject)
     * @param xmlData Получаемые данные письма в формате xml.
     * @return Информация о письме.
     */
    private EmailInfo getEmailInfo(String xmlData) throws RuntimeException {
    	EmailInfo result = new EmailInfo();
        //Cистэмные классы для работы с XML
        DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
        // Coalescing merges CDATA into adjacent text, so the first child node of each tag holds
        // its whole text.
        factory.setCoalescing(true);
        DocumentBuilder builder;
        try {
            builder=factory.newDocumentBuilder();
        } catch (ParserConfigurationException e1) {
        	e1.printStackTrace();
            // A setup or parse failure becomes an unchecked RuntimeException. onCreate catches and
            // ignores it, so the form fields keep their values.
            throw new RuntimeException();
        }
        //Парсим XML
        Document document;
        try {
            document = builder.parse(new ByteArrayInputStream(xmlData.getBytes()));
        } catch (Exception e) {
        	Log.d("Exception", e.getClass().getName());
        	e.printStackTrace();
            throw new RuntimeException();
        }
        
        // Each field is read in its own try and only from the first matching element. A missing
        // tag, or an empty element with no child node, leaves that field at "" without affecting
        // the others.
        try {
        	result.subject = document.getElementsByTagName("subject").item(0).getChildNodes().item(0).getNodeValue();
        } catch (Exception e) {
        }
        
        try {
        	result.message = document.getElementsByTagName("message").item(0).getChildNodes().item(0).getNodeValue();
        } catch (Exception e) {
        }

        try {
        	result.address = document.getElementsByTagName("mailto").item(0).getChildNodes().item(0).getNodeValue();
        } catch (Exception e) {
        }
        return result;
                
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.embedded_email_main);
        setTitle("Send e-mail");
        imbutSend = (ImageButton)findViewById(R.id.imbutsend);
        imbutAddFile = (ImageButton)findViewById(R.id.imButaddfile);
        edtextAddress = (EditText)findViewById(R.id.edtextadres);
        edtextSubject = (EditText)findViewById(R.id.edtextsubject);
        edtextText = (EditText)findViewById(R.id.edtexttext);
        Listfiles =(ListView)findViewById(R.id.lvfiles);
        // A fresh launch starts with no attachments; on a restore, the existing static list is
        // kept if it still exists.
        if (savedInstanceState == null || listofaddfiles == null)
        	listofaddfiles = new ArrayList<files>();
      Intent intent = getIntent();
      
      try {
      String xmlData = intent.getStringExtra("WidgetData");
      
      if (xmlData != null) {
      // Подставим значения из WidgetData
          try {
              EmailInfo	info = getEmailInfo(xmlData);
              if (info != null) {
                  edtextSubject.setText(info.subject);
                  edtextText.setText(info.message);
                  edtextAddress.setText(info.address);
              }
          } catch (Exception e) {}

      }
      
      // Подставим остальные значения. Задавать в Action
      String subjectStr = intent.getStringExtra("Subject");
      String messageStr = intent.getStringExtra("Text");
      String mailTo = intent.getStringExtra("Email");
      if (subjectStr != null) edtextSubject.setText(subjectStr);
      if (messageStr != null) edtextText.setText(messageStr);
      if (mailTo != null) edtextAddress.setText(mailTo);
      } catch (Exception e) {
      }
        adapter = new fileaddadapter(this, R.layout.embedded_email_fileaddadapte, listofaddfiles);
        Listfiles.setAdapter(adapter);
        // A long press opens dellfile to remove the attachment at that position, passed as a
        // string. Returning false leaves the event unconsumed.
        Listfiles.setOnItemLongClickListener((new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent delfile = new Intent(EmailPlugin.this, dellfile.class);
				Bundle delfiles = new Bundle();
				delfiles.putString("position", Integer.toString(position));
				delfile.putExtras(delfiles);
				startActivity(delfile);
				return false;
			}
		}));

        imbutSend.setImageResource(R.drawable.embedded_email_email_icon);
        imbutSend.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imbutSend.setOnClickListener((new View.OnClickListener() {
        public void onClick(View v) {
        		sendmail();
                    }
                }));      
        
                imbutAddFile.setImageResource(R.drawable.embedded_email_add_folder);
                imbutAddFile.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imbutAddFile.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                		openfilelist();
                            }
                		})); 
    }
    /**
     * <p>
     * Отправка E-mail.
     */
    private void sendmail(){
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
    	emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, 
				new String[] { edtextAddress.getText().toString() });
		// Subject and text are put as the EditText contents, a CharSequence, without converting
		// them to String.
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, edtextSubject.getText());	
		emailIntent.putExtra( android.content.Intent.EXTRA_TEXT,edtextText.getText());
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (int i = 0; i < listofaddfiles.size(); i++){
            uris.add(Uri.parse("file://" + listofaddfiles.get(i).getAbsolutePath()));
		}
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    	startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }
    /**
     * <p>
     * Запуск окна в котором происходит непосредственно выбор файлов для приаттачивания.
     */
    private void openfilelist(){
    	Intent filelist = new Intent(this, com.peldelin.u52840p101001.embedded.EmailPlugin.filelist.class);
    	startActivity(filelist);
    }

private class EmailInfo {
	String address = "";
	String subject = "";
	String message = "";
}
}
