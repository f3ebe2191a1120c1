/*
 * Holds one calendar visit entry as plain fields with getters and setters; nothing here loads or
 * saves it. The constructor only takes the web service connector from the model. Every field keeps
 * its default until a setter changes it, so a new item has empty texts, zero ids, deleted 0, and
 * tab_updated and made_on_tab at 1.
 */
package de.brasatia.admforce.data;

import android.app.Application;

import de.brasatia.core.WebserviceConnector;

public class CalendarItem extends Application{
	int id = 0;
	String visits_datetime = "";
	/**
	 * visit_period and visits_datetime are free text with empty defaults, and no format is checked
	 * when they are set.
	 */
	String visit_period = "";
	/**
	 * visit_branche_id defaults to 0 and is independent of visit_branche_number and visit_branche,
	 * which are texts; setting one does not change the others.
	 */
	int visit_branche_id = 0;
	String visit_branche_number = "";
	String visit_branche = "";
	String visit_person_salutation = "";
	String visit_person = "";
	
	String visit_subject = "";
	String visit_reason = "";
	String reminder_date = "";
	int user_id = 0;
	/**
	 * entry_date and deleted_date start as the texts "NOW()" and "NULL", not as dates, so an item
	 * whose dates were never set carries those exact texts.
	 */
	String entry_date = "NOW()";
	/**
	 * deleted is an int flag that defaults to 0; deleted_user stays 0 until it is set.
	 */
	int deleted = 0;
	int deleted_user = 0;
	String deleted_date = "NULL";

	int tab_updated = 1; //für Tab 1=neuer Termin
	/**
	 * tab_cal_id is text and empty by default, unlike the int id, which starts at 0.
	 */
	String tab_cal_id = "";
	int made_on_tab = 1;
	
	WebserviceConnector webserviceConnector;
	
	/**
	 * The connector is taken from the model once. setWebserviceConnector can replace it later, and
	 * getWebserviceConnector returns whichever one is current.
	 */
	public CalendarItem(MainModel mainModel) {
		webserviceConnector = mainModel.getWebserviceConnector();
	}
	
	public WebserviceConnector getWebserviceConnector() {
		return webserviceConnector;
	}

	public void setWebserviceConnector(WebserviceConnector webserviceConnector) {
		this.webserviceConnector = webserviceConnector;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getVisits_datetime() {
		return visits_datetime;
	}

	public void setVisits_datetime(String visits_datetime) {
		this.visits_datetime = visits_datetime;
	}

	public int getVisit_branche_id() {
		return visit_branche_id;
	}

	public void setVisit_branche_id(int visit_branche_id) {
		this.visit_branche_id = visit_branche_id;
	}

	public String getVisit_branche() {
		return visit_branche;
	}

	public void setVisit_branche(String visit_branche) {
		this.visit_branche = visit_branche;
	}

	public String getVisit_person_salutation() {
		return visit_person_salutation;
	}

	public void setVisit_person_salutation(String visit_person_salutation) {
		this.visit_person_salutation = visit_person_salutation;
	}

	public String getVisit_person() {
		return visit_person;
	}

	public void setVisit_person(String visit_person) {
		this.visit_person = visit_person;
	}

	public String getVisit_reason() {
		return visit_reason;
	}

	public void setVisit_reason(String visit_reason) {
		this.visit_reason = visit_reason;
	}

	public String getReminder_date() {
		return reminder_date;
	}

	public void setReminder_date(String reminder_date) {
		this.reminder_date = reminder_date;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getEntry_date() {
		return entry_date;
	}

	public void setEntry_date(String entry_date) {
		this.entry_date = entry_date;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public int getDeleted_user() {
		return deleted_user;
	}

	public void setDeleted_user(int deleted_user) {
		this.deleted_user = deleted_user;
	}

	public String getDeleted_date() {
		return deleted_date;
	}

	public void setDeleted_date(String deleted_date) {
		this.deleted_date = deleted_date;
	}

	public String getVisit_branche_number() {
		return visit_branche_number;
	}

	public void setVisit_branche_number(String visit_branche_number) {
		this.visit_branche_number = visit_branche_number;
	}

	public String getVisit_subject() {
		return visit_subject;
	}

	public void setVisit_subject(String visit_subject) {
		this.visit_subject = visit_subject;
	}

	public int getTab_updated() {
		return tab_updated;
	}

	public void setTab_updated(int tab_updated) {
		this.tab_updated = tab_updated;
	}

	public String getTab_cal_id() {
		return tab_cal_id;
	}

	public void setTab_cal_id(String tab_cal_id) {
		this.tab_cal_id = tab_cal_id;
	}

	public String getVisit_period() {
		return visit_period;
	}

	public void setVisit_period(String visit_period) {
		this.visit_period = visit_period;
	}

	public int getMade_on_tab() {
		return made_on_tab;
	}

	public void setMade_on_tab(int made_on_tab) {
		this.made_on_tab = made_on_tab;
	}
}
