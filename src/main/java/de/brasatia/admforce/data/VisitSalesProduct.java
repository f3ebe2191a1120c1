/*
 * Collects one sales order line field by field through the setters and sends it once with
 * insertIntoDB. That method packs every field except id and mainModel into name/value pairs. It
 * hands them to the web service connector held by mainModel and keeps the id the server returns; a
 * 0 there means the line was not stored.
 */
package de.brasatia.admforce.data;

import android.app.Application;


/**
 * One line of a sales order for a branch: a product with its quantity, the payment, the
 * delivery address when it is shipped elsewhere, and who ordered it.
 */
public class VisitSalesProduct extends Application {
	/**
	 * The payment texts offered for an order; setPayment accepts any string, so payment need not
	 * be one of them.
	 */
	public static final String[] PAYMENT_TERMS = { "Nachnahme", "Vorkasse", "Rechnung" };

	int id = 0;
	int product_id = 0;
	String articelno = "";
	String ean = "";
	String description = "";
	int quantity = 0;
	String payment = "";
	String delivery_name = "";
	String delivery_street = "";
	String delivery_postcode = "";
	String delivery_city = "";
	String order_comment = "";
	int user_id = 0;
	String user_name = "";
	int branche_id = 0;
	String branche_number = "";
	String company = "";

	MainModel mainModel;

	public VisitSalesProduct(MainModel mainModel) {
		this.mainModel = mainModel;
	}

	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}

	public String getArticelno() {
		return articelno;
	}

	public void setArticelno(String articelno) {
		this.articelno = articelno;
	}

	public void setEan(String ean) {
		this.ean = ean;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public void setDelivery_name(String delivery_name) {
		this.delivery_name = delivery_name;
	}

	public void setDelivery_street(String delivery_street) {
		this.delivery_street = delivery_street;
	}

	public void setDelivery_postcode(String delivery_postcode) {
		this.delivery_postcode = delivery_postcode;
	}

	public void setDelivery_city(String delivery_city) {
		this.delivery_city = delivery_city;
	}

	public void setOrder_comment(String order_comment) {
		this.order_comment = order_comment;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setBranche_id(int branche_id) {
		this.branche_id = branche_id;
	}

	public void setBranche_number(String branche_number) {
		this.branche_number = branche_number;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * Sends the order line to sales_orders.php; only a nonzero id counts as sent.
	 */
	public boolean insertIntoDB() {
		// Each pair's first entry becomes the form field name and the second is turned into text
		// with String.valueOf, so a quantity of 3 goes out as "3".
		Object[][] orderData = {
				{"product_id", this.product_id},
				{"articelno", this.articelno},
				{"ean", this.ean},
				{"description", this.description},
				{"quantity", this.quantity},
				{"payment", this.payment},
				{"delivery_name", this.delivery_name},
				{"delivery_street", this.delivery_street},
				{"delivery_postcode", this.delivery_postcode},
				{"delivery_city", this.delivery_city},
				{"order_comment", this.order_comment},
				{"user_id", this.user_id},
				{"user_name", this.user_name},
				{"branche_id", this.branche_id},
				{"branche_number", this.branche_number},
				{"company", this.company},
			};
		// insert reads "id" from the first object of the reply. It gives 0 when the server cannot
		// be reached or answers with no array, an empty array, or an id that is not a number;
		// this.id is overwritten in every case.
		this.id = mainModel.getWebserviceConnector().insert("sales_orders.php", orderData);
		// A failed send leaves id at 0, so calling again sends the same line anew.
		return this.id != 0;
	}
}
