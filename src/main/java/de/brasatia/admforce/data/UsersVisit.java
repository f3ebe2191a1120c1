/*
 * Holds one visit's id, branch id and number, company, transmitted text, a visit_with_rl flag and
 * next visit text, along with the MainModel and its connector. Unlike the other data holders here,
 * it has setters for the connector and the model, so either can be replaced after construction.
 */
package de.brasatia.admforce.data;

import android.app.Application;

import de.brasatia.core.WebserviceConnector;

public class UsersVisit extends Application {
	int id = 0;
	int branche_id = 0;
	String branche_number = "";
	String company = "";
	String transmitted = "";
	/**
	 * Defaults to false, while the int and string fields default to 0 and "".
	 */
	boolean visit_with_rl = false;
	String next_visit = "";
	
	WebserviceConnector webserviceConnector;
	MainModel mainModel;
	
	public UsersVisit(MainModel mainModel) {
		this.webserviceConnector = mainModel.getWebserviceConnector();
		this.mainModel = mainModel;
	}

	public WebserviceConnector getWebserviceConnector() {
		return webserviceConnector;
	}

	/**
	 * Replacing the connector here does not change the MainModel's own connector, and setMainModel
	 * does not refresh this field.
	 */
	public void setWebserviceConnector(WebserviceConnector webserviceConnector) {
		this.webserviceConnector = webserviceConnector;
	}

	public MainModel getMainModel() {
		return mainModel;
	}

	public void setMainModel(MainModel mainModel) {
		this.mainModel = mainModel;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBranche_id() {
		return branche_id;
	}

	public void setBranche_id(int branche_id) {
		this.branche_id = branche_id;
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

	public String getTransmitted() {
		return transmitted;
	}

	public void setTransmitted(String transmitted) {
		this.transmitted = transmitted;
	}

	public boolean isVisit_with_rl() {
		return visit_with_rl;
	}

	public void setVisit_with_rl(boolean visit_with_rl) {
		this.visit_with_rl = visit_with_rl;
	}

	public String getNext_visit() {
		return next_visit;
	}

	public void setNext_visit(String next_visit) {
		this.next_visit = next_visit;
	}
}
