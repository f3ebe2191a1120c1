/*
 * Represents one user's daily status report: the user, the chosen status, and its date and time
 * range. getXML and readXML map the same seven fields to and from a "daily_status" element.
 * insertIntoDB sends those fields to the web service through the connector taken from the
 * MainModel and keeps the returned id. The object must be built with a non-null MainModel, because
 * the constructor asks it for the connector.
 */
package de.brasatia.admforce.data;

import android.app.Application;

import de.brasatia.core.WebserviceConnector;

import org.jdom2.Element;

public class DailyStatusReport extends Application {
	int id = 0;
	int user_id = 0;
	String username = "";
	int status_id = 0;
	String status_name = "";
	String status_date = "";
	String time_start = "";
	String time_end = "";
	/**
	 * Holds the text "NOW()" until set; getXML and insertIntoDB do not include it.
	 */
	String report_datetime = "NOW()";
	
	WebserviceConnector webserviceConnector;
	MainModel mainModel;
	
	public DailyStatusReport(MainModel mainModel) {
		this.webserviceConnector = mainModel.getWebserviceConnector();
		this.mainModel = mainModel;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUser_id() {
		return user_id;
	}



	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}



	public String getUsername() {
		return username;
	}



	public void setUsername(String username) {
		this.username = username;
	}



	public int getStatus_id() {
		return status_id;
	}



	public void setStatus_id(int status_id) {
		this.status_id = status_id;
	}



	public String getStatus_name() {
		return status_name;
	}



	public void setStatus_name(String status_name) {
		this.status_name = status_name;
	}



	public String getStatus_date() {
		return status_date;
	}



	public void setStatus_date(String status_date) {
		this.status_date = status_date;
	}



	public String getReport_datetime() {
		return report_datetime;
	}



	public void setReport_datetime(String report_datetime) {
		this.report_datetime = report_datetime;
	}

	public String getTime_start() {
		return time_start;
	}

	public void setTime_start(String time_start) {
		this.time_start = time_start;
	}

	public String getTime_end() {
		return time_end;
	}

	public void setTime_end(String time_end) {
		this.time_end = time_end;
	}

	/**
	 * The id is not part of the element; only the user, status, date and time fields are written,
	 * with ints as decimal text.
	 */
	public Element getXML(){
		Element daily_status = new Element("daily_status");
		Element user_id = new Element("user_id");
		user_id.addContent(String.valueOf(this.user_id));
		daily_status.addContent(user_id);
		Element username = new Element("username");
		username.addContent(this.username);
		daily_status.addContent(username);
		Element status_id = new Element("status_id");
		status_id.addContent(String.valueOf(this.status_id));
		daily_status.addContent(status_id);
		Element status_name = new Element("status_name");
		status_name.addContent(this.status_name);
		daily_status.addContent(status_name);
		Element status_date = new Element("status_date");
		status_date.addContent(this.status_date);
		daily_status.addContent(status_date);
		Element time_start = new Element("time_start");
		time_start.addContent(this.time_start);
		daily_status.addContent(time_start);
		Element time_end = new Element("time_end");
		time_end.addContent(this.time_end);
		daily_status.addContent(time_end);
		
		return daily_status;
	}
	
	/**
	 * Each row pairs a column name with its value, and ints stay as Integer objects. The
	 * connector's returned int becomes this report's id. A result of 0 makes the method return
	 * false, while any other value, for example 42, returns true and leaves id at 42.
	 */
	public boolean insertIntoDB(){
		Object[][] userData = {
				{"user_id", this.user_id},
				{"username", this.username},
				{"status_id", this.status_id},
				{"status_name", this.status_name},
				{"status_date", this.status_date},
				{"time_start", this.time_start},
				{"time_end", this.time_end},
			};
		
		this.id = webserviceConnector.insert("daily_status_report.php", userData);
		if(this.id != 0){
			return true;
		}
		return false;
	}
	/**
	 * Reads the same children getXML writes, and missing children keep the current value.
	 * Non-numeric text in user_id or status_id throws NumberFormatException, and the id is left
	 * unchanged.
	 */
	public void readXML(Element element){
		if(element.getChild("user_id") != null){
			this.user_id = Integer.valueOf(element.getChild("user_id").getText());
		}
		if(element.getChild("username") != null){
			this.username = element.getChild("username").getText();
		}
		if(element.getChild("status_id") != null){
			this.status_id = Integer.valueOf(element.getChild("status_id").getText());
		}
		if(element.getChild("status_name") != null){
			this.status_name = element.getChild("status_name").getText();
		}
		if(element.getChild("status_date") != null){
			this.status_date = element.getChild("status_date").getText();
		}
		if(element.getChild("time_start") != null){
			this.time_start = element.getChild("time_start").getText();
		}
		if(element.getChild("time_end") != null){
			this.time_end = element.getChild("time_end").getText();
		}
	}
	
	
}
