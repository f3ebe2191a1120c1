/*
 * Remembers the day the work day was started, its start time, and whether that start has reached
 * the server, kept in an XML file under MainModel.PATH. The constructor loads the file. Callers
 * set the day and start time, save, and call updateOnline to send the start once the model reports
 * being online with a verified user.
 */
package de.brasatia.admforce.data;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jdom2.DocType;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class DailyStart extends Application{
	String day = "";
	String start_time = "";
	boolean online = false;
	
	MainModel mainModel;
	
	public DailyStart(MainModel mainModel) {
		this.mainModel = mainModel;
		loadXML();
	}
	
	public String getDay() {
		return day;
	}
	
	public void setDay(String day) {
		this.day = day;
	}
	
	public String getStart_time() {
		return start_time;
	}
	
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	
	public boolean isOnline() {
		return online;
	}
	
	public void setOnline(boolean online) {
		this.online = online;
	}

	/**
	 * A missing file leaves the defaults: an empty day, an empty start time and online false.
	 */
	private void loadXML() {
		File f = new File(MainModel.PATH + MainModel.DAILY_START_FILENAME);
		if(f.exists()) {
			try (FileInputStream input  =new FileInputStream(MainModel.PATH + MainModel.DAILY_START_FILENAME)) {
				SAXBuilder sxbuild = new SAXBuilder();
				Document doc = sxbuild.build(input);
				Element root = doc.getRootElement();
				
				this.day = root.getChild("day").getText();
				this.start_time = root.getChild("start_time").getText();
				// Boolean.valueOf gives true only for "true" in any letter case. Any other text
				// reads as false, so the start would be sent again.
				this.online = Boolean.valueOf(root.getChild("online").getText());
			}
			catch (JDOMException e) {
				Log.e("loadVisitMessages", "JDOMException: " + e.getMessage());
			}
			catch (IOException e) {
				Log.e("loadVisitMessages", "Fehler beim Einlesen der Datei: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Overwrites the file with day, start_time and online in the layout loadXML reads back. A
	 * DOCTYPE for dailystart.dtd is added only when requested.
	 */
	public void saveXML(boolean docTypeAvailable) {
		Element root = new Element("dailystart");
		Document doc = new Document(root);
		
		if(docTypeAvailable){
			DocType doctype = new DocType("dailystart", "dailystart.dtd");
			doc.setDocType(doctype);
		}

		Element day = new Element("day");
		day.addContent(this.day);
		root.addContent(day);
		Element start_time = new Element("start_time");
		start_time.addContent(this.start_time);
		root.addContent(start_time);
		Element online = new Element("online");
		online.addContent(String.valueOf(this.online));
		root.addContent(online);

		
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		FileOutputStream output;
		try {
			output = new FileOutputStream(MainModel.PATH + MainModel.DAILY_START_FILENAME);
			outputter.output(doc, output);
			output.close();
		} catch (FileNotFoundException e) {
			Log.e("saveXML", "FileNotFoundException: " + e.getMessage()); 
		} catch (IOException e) {
			Log.e("saveXML", "IOException: " + e.getMessage()); 
		}
	}

	/**
	 * Sends the start time at most once per stored state, and only while online and verified. The
	 * flag is set and saved only when the server answers, so a restart does not send it again and
	 * a failed request is repeated later.
	 */
	public boolean updateOnline() {
		if(mainModel.isOnline() && mainModel.isUserVerified() && !this.isOnline()) {
			String[][] loginData = new String[1][2];
			loginData[0][0] = "start_time";
			loginData[0][1] = this.getStart_time();
			
			// Any non-null reply counts as success. The file is saved either way, so a failed
			// request stores online as false.
			this.setOnline(mainModel.getWebserviceConnector().getResult("daily_start.php", loginData) != null);
			saveXML(false);
			return this.isOnline();
		}
		return false;
	}

	/**
	 * Exact text match against the stored day. With no saved file the day is empty, so any
	 * non-empty date gives false.
	 */
	public boolean isDailyStartSet(String currentDate) {
		return this.getDay().equals(currentDate);
	}
}
