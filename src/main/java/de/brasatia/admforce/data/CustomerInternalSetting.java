/*
 * Holds one customer setting as a key/value pair of texts tied to customers_id. The fields start
 * as 0 and empty text, and the getters and setters read and write them without any check.
 */
package de.brasatia.admforce.data;

import android.app.Application;

/**
 * One key/value setting of a customer, such as its visit rhythm in days.
 */
public class CustomerInternalSetting extends Application {
	int customers_id = 0;
	String key = "";
	String value = "";

	MainModel mainModel;

	public CustomerInternalSetting(MainModel mainModel) {
		this.mainModel = mainModel;
	}

	public int getCustomers_id() {
		return customers_id;
	}

	public void setCustomers_id(int customers_id) {
		this.customers_id = customers_id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
