/*
 * Holds an order's branch number, company, and update and send dates as plain strings defaulting
 * to "", along with a connector taken from the MainModel at construction.
 */
package de.brasatia.admforce.data;

import android.app.Application;

import de.brasatia.core.WebserviceConnector;

public class UsersOrder extends Application {
	String branche_number = "";
	String company = "";
	String update_date = "";
	String send_date = "";
	
	WebserviceConnector webserviceConnector;
	MainModel mainModel;
	
	/**
	 * The MainModel must not be null, since the constructor asks it for the connector before
	 * storing it.
	 */
	public UsersOrder(MainModel mainModel) {
		this.webserviceConnector = mainModel.getWebserviceConnector();
		this.mainModel = mainModel;
	}

	public String getBranche_number() {
		return branche_number;
	}

	public void setBranche_number(String branche_number) {
		this.branche_number = branche_number;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getUpdate_date() {
		return update_date;
	}

	public void setUpdate_date(String update_date) {
		this.update_date = update_date;
	}

	public String getSend_date() {
		return send_date;
	}

	public void setSend_date(String send_date) {
		this.send_date = send_date;
	}
	
}
