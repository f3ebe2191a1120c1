/*
 * Holds one branch's address and contact data, fills it from the branches.php web service, and
 * turns the address into coordinates through GoogleGeocoding. Both loaders write straight into the
 * fields, so the object always shows the last row read. The lookup by number gets ids from the
 * server and then reuses the id loader for each one. The country field holds a short code, which
 * is mapped to a country name only when geocoding.
 */
package de.brasatia.admforce.data;

import android.app.Application;

import de.brasatia.core.GoogleGeocoding;
import de.brasatia.core.WebserviceConnector;

import java.util.Hashtable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Branche extends Application {
	/**
	 * Maps both one- and two-letter codes to the name handed to geocoding; for example "D" and
	 * "DE" both give "Deutschland". It is filled once in the constructor.
	 */
	Hashtable<String, String> countryCode = new Hashtable<String, String>();
	
	private int branchesDetailsId = 0;
	private int customers_id = 0;
	private String branches_number = "";
	private String iln_number = "";
	private String company = "";
	private String company_2 = "";
	private String address_addon = "";
	private String street = "";
	private String postcode = "";
	private String city = "";
	private String country = "";
	private String phone = "";
	private String fax = "";
	private String email = "";
	private String web = "";
	private String comment = "";
	private String date_last_change = "";
	private double lon = 0.0;
	private double lat = 0.0;
	
	WebserviceConnector webserviceConnector;
	private GoogleGeocoding googleGeocoding;
	
	
	public Branche(MainModel mainModel) {
		webserviceConnector = mainModel.getWebserviceConnector();
		googleGeocoding = new GoogleGeocoding();
		
		setCountryCodes();
	}

	private void setCountryCodes() {
		countryCode.put("D", "Deutschland");
		countryCode.put("DE", "Deutschland");
		countryCode.put("HR", "Kroatien");
		countryCode.put("HU", "Ungarn");
		countryCode.put("IT", "Italien");
		countryCode.put("SI", "Slovenien");
		countryCode.put("A", "Austria");
		countryCode.put("AT", "Austria");
	}
	
	/**
	 * Any code not in the table, for example "FR", gives the empty string rather than null, so
	 * geocoding still receives a string.
	 */
	private String getCountryFromCode(String code) {
		return countryCode.containsKey(code)?countryCode.get(code):"";
	}

	/**
	 * Sends module getBrancheFromNumber with the number and then loads each returned id in turn.
	 * With several matches the fields end up holding the last one; with none they keep their
	 * current values.
	 */
	public void loadBranchesDetails(String branchesNumber) {
		Object[][] userData = new Object[2][2];
		userData[0][0] = "module";
		userData[0][1] = "getBrancheFromNumber";
		userData[1][0] = "branches_number";
		userData[1][1] = branchesNumber;
		JSONArray jsonArray = webserviceConnector.getResult("branches.php", userData);
		if(jsonArray != null) {
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jbetaAbfrage;
				jbetaAbfrage = (JSONObject) jsonArray.get(i);
				// The id goes through String.valueOf before parsing, so a JSON number or a JSON
				// string both work; 42 and "42" each give 42.
				loadBranchesDetails(Integer.valueOf(String.valueOf(jbetaAbfrage.get("id"))).intValue());
			}
		}
	}
	
	public void loadBranchesDetails(int branchesId) {
		// -1 becomes 0 before the request, so in that case both the stored id and the id sent are
		// 0.
		this.branchesDetailsId = branchesId==-1?0:branchesId;

		// Unlike the lookup by number, this request carries only the id and no module entry.
		Object[][] userData = new Object[1][2];
		userData[0][0] = "id";
		userData[0][1] = this.branchesDetailsId;
		JSONArray jsonArray = webserviceConnector.getResult("branches.php", userData);
		if(jsonArray != null) {
			JSONObject jbetaAbfrage;
			// Each row overwrites all fields, so the last row wins. web and comment are never set
			// here and keep their earlier values.
			for (int i = 0; i < jsonArray.size(); i++) {
				jbetaAbfrage = (JSONObject) jsonArray.get(i);
	
				// String.valueOf turns a missing key into the text "null". The text fields then
				// hold "null", and the integer parse below throws. Coordinates not yet stored stay
				// 0, which marks an address that is not located.
				this.customers_id = Integer.valueOf(String.valueOf(jbetaAbfrage.get("customers_id")));
				this.branches_number = String.valueOf(jbetaAbfrage.get("branches_number"));
				this.iln_number = String.valueOf(jbetaAbfrage.get("iln_number"));
				this.company = String.valueOf(jbetaAbfrage.get("company"));
				this.company_2 = String.valueOf(jbetaAbfrage.get("company_2"));
				this.address_addon = String.valueOf(jbetaAbfrage.get("address_addon"));
				this.street = String.valueOf(jbetaAbfrage.get("street"));
				this.postcode = String.valueOf(jbetaAbfrage.get("postcode"));
				this.city = String.valueOf(jbetaAbfrage.get("city"));
				this.country = String.valueOf(jbetaAbfrage.get("country"));
				this.phone = String.valueOf(jbetaAbfrage.get("phone"));
				this.fax =String.valueOf( jbetaAbfrage.get("fax"));
				this.email=String.valueOf(jbetaAbfrage.get("email"));
				this.date_last_change = String.valueOf(jbetaAbfrage.get("date_last_change"));
				// A value that is present is parsed from its text, so "13.4" gives 13.4. Text that
				// is not a number throws NumberFormatException.
				this.lon = jbetaAbfrage.get("lon") == null ? 0 : Double.valueOf(String.valueOf(jbetaAbfrage.get("lon")));
				this.lat = jbetaAbfrage.get("lat") == null ? 0 : Double.valueOf(String.valueOf(jbetaAbfrage.get("lat")));
			}
		}
	}

	/**
	 * Geocodes the current street, postcode and city together with the country name from the
	 * table; for example country "AT" sends "Austria". The array is whatever getLonLat returns,
	 * and nothing here copies it into lon or lat.
	 */
	public String[] requestLatLon() {
		return googleGeocoding.getLonLat(getStreet(), getPostcode(), getCity(), getCountryFromCode(getCountry()));
	}
	
	public void setCustomers_id(int customers_id) {
		this.customers_id = customers_id;
	}

	public int getBranchesDetailsId() {
		return branchesDetailsId;
	}

	public int getCustomers_id() {
		return customers_id;
	}

	public String getBranches_number() {
		return branches_number;
	}

	public String getIln_number() {
		return iln_number;
	}

	public String getCompany() {
		return company;
	}

	public String getCompany_2() {
		return company_2;
	}

	public String getAddress_addon() {
		return address_addon;
	}

	public String getStreet() {
		return street;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getPhone() {
		return phone;
	}

	public String getFax() {
		return fax;
	}

	public String getEmail() {
		return email;
	}

	public String getWeb() {
		return web;
	}

	public String getComment() {
		return comment;
	}

	public String getDate_last_change() {
		return date_last_change;
	}

	public void setBranchesDetailsId(int branchesDetailsId) {
		this.branchesDetailsId = branchesDetailsId;
	}

	public void setBranches_number(String branches_number) {
		this.branches_number = branches_number;
	}

	public void setIln_number(String iln_number) {
		this.iln_number = iln_number;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setCompany_2(String company_2) {
		this.company_2 = company_2;
	}

	public void setAddress_addon(String address_addon) {
		this.address_addon = address_addon;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setDate_last_change(String date_last_change) {
		this.date_last_change = date_last_change;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}
	
	
}
