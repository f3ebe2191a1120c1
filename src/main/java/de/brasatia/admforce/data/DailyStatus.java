/*
 * Holds one daily status option (id, name, date and time permission flags, active flag) and
 * converts it to and from a JDOM element. getXML writes each field as a child of a "status"
 * element, and readXML reads the same child names back, so an element made by getXML restores the
 * same values.
 */
package de.brasatia.admforce.data;

import android.app.Application;

import org.jdom2.Element;

public class DailyStatus extends Application {
	/**
	 * The int fields hold 0 until set, and readXML keeps the current value of any field whose
	 * child is missing.
	 */
	int id = 0; 
	String daily_status_name = "";
	int allow_date = 0;
	int allow_time = 0;
	int active = 0;
	
	MainModel mainModel;
	
	public DailyStatus(MainModel mainModel) {
		this.mainModel = mainModel;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDaily_status_name() {
		return daily_status_name;
	}

	public void setDaily_status_name(String daily_status_name) {
		this.daily_status_name = daily_status_name;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public int getAllow_date() {
		return allow_date;
	}

	public void setAllow_date(int allow_date) {
		this.allow_date = allow_date;
	}

	public int getAllow_time() {
		return allow_time;
	}

	public void setAllow_time(int allow_time) {
		this.allow_time = allow_time;
	}
	
	/**
	 * Ints are written as decimal text, so an id of 7 becomes <id>7</id>; the name is written as
	 * given.
	 */
	public Element getXML(){
		Element status = new Element("status");
		Element id = new Element("id");
		id.addContent(String.valueOf(this.id));
		status.addContent(id);
		Element daily_status_name = new Element("daily_status_name");
		daily_status_name.addContent(this.daily_status_name);
		status.addContent(daily_status_name);
		
		Element allow_date = new Element("allow_date");
		allow_date.addContent(String.valueOf(this.allow_date));
		status.addContent(allow_date);
		Element allow_time = new Element("allow_time");
		allow_time.addContent(String.valueOf(this.allow_time));
		status.addContent(allow_time);
		Element active = new Element("active");
		active.addContent(String.valueOf(this.active));
		status.addContent(active);
		
		return status;
	}
	
	/**
	 * Each child is read only when present, so a partial element updates just those fields; a
	 * present numeric child with empty or non-numeric text makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public void readXML(Element element){
		if(element.getChild("id") != null){
			this.id = Integer.valueOf(element.getChild("id").getText());
		}
		if(element.getChild("daily_status_name") != null){
			this.daily_status_name = element.getChild("daily_status_name").getText();
		}
		if(element.getChild("allow_date") != null){
			this.allow_date = Integer.valueOf(element.getChild("allow_date").getText());
		}
		if(element.getChild("allow_time") != null){
			this.allow_time = Integer.valueOf(element.getChild("allow_time").getText());
		}
		if(element.getChild("active") != null){
			this.active = Integer.valueOf(element.getChild("active").getText());
		}
	}
	

}
