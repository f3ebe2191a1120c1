/*
 * Keeps a list of per-customer key/value settings in memory, mirrors it to an XML file under
 * MainModel.PATH, and refreshes it from the customer_internal_setting.php service. The constructor
 * reads the file, so settings are available before any request is made. updateSettings replaces
 * the list from the server and then rewrites the file, and getValue looks up one setting in
 * whichever list is current.
 */
package de.brasatia.admforce.data;

import android.app.Application;
import android.util.Log;

import de.brasatia.core.WebserviceConnector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.jdom2.DocType;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CustomersInternalSettings extends Application{
	/**
	 * Key name to pass to getValue; for example getValue(12, KEY_VISIT_RHYTMUS_DAYS) finds the
	 * entry for customer 12 with key "visit_rhytmus_days".
	 */
	public static final String KEY_VISIT_RHYTMUS_DAYS = "visit_rhytmus_days";
	LinkedList<CustomerInternalSetting> customerInternalSetting = new LinkedList<CustomerInternalSetting>();

	WebserviceConnector webserviceConnector;
	MainModel mainModel;
	
	public CustomersInternalSettings(MainModel mainModel) {
		this.webserviceConnector = mainModel.getWebserviceConnector();
		this.mainModel = mainModel;
		
		loadXML();
	}
	
	public void updateSettings() {
		// The list is emptied before the request. If the server returns null, the list stays empty
		// while the file keeps its old entries, and the next loadXML brings those back.
		customerInternalSetting.clear();
		
		String[][] loginData = new String[1][2];
		loginData[0][0] = "module";
		loginData[0][1] = "getList";
		
		JSONArray jsonArray = webserviceConnector.getResult("customer_internal_setting.php", loginData);
		if(jsonArray != null) {
			JSONObject jbetaAbfrage;
			for (int i = 0; i < jsonArray.size(); i++) {
				jbetaAbfrage = (JSONObject) jsonArray.get(i);
				CustomerInternalSetting cis = new CustomerInternalSetting(mainModel); 
				
				// customers_id goes through String.valueOf before parsing, so a numeric or a text
				// JSON value both work.
				cis.setCustomers_id(Integer.valueOf(String.valueOf(jbetaAbfrage.get("customers_id"))));
				cis.setKey(String.valueOf(jbetaAbfrage.get("key")));
				cis.setValue(String.valueOf(jbetaAbfrage.get("value")));
				
				customerInternalSetting.add(cis);
			}
			saveXML(false);
		}
		
	}
	
	public void loadXML() {
		customerInternalSetting.clear();
		
		File f = new File(MainModel.PATH + MainModel.CUSTOMERS_INTERNAL_SETTINGS_FILENAME);
		// With no file the list stays empty. A parse or read error is logged and also leaves the
		// list empty, because parsing finishes before any entry is added.
		if(f.exists()) {
			try (FileInputStream input  =new FileInputStream(MainModel.PATH + MainModel.CUSTOMERS_INTERNAL_SETTINGS_FILENAME)) {
				SAXBuilder sxbuild = new SAXBuilder();
				Document doc = sxbuild.build(input);
				Element root = doc.getRootElement();
			    @SuppressWarnings("unchecked")
				List<Element> list = root.getChildren("setting");
				
				for (int i=0;i<list.size();i++) {
					CustomerInternalSetting cis = new CustomerInternalSetting(mainModel); 
					Element item = list.get(i);
					cis.setCustomers_id(Integer.valueOf(item.getChild("customers_id").getText()));
					cis.setKey(item.getChild("key").getText());
					cis.setValue(item.getChild("value").getText());
					
					customerInternalSetting.add(cis);
				}
			}
			catch (JDOMException e) {
				Log.e("loadXML CustomerInternalSetting", "JDOMException: " + e.getMessage());
			}
			catch (IOException e) {
				Log.e("loadXML CustomerInternalSetting", "Fehler beim Einlesen der Datei: " + e.getMessage()); 
			}
			
		}
	}
	
	/**
	 * Rewrites the whole file from the current list as settings/setting elements with
	 * customers_id, key and value children, which is the layout loadXML reads back. The DOCTYPE
	 * pointing to settings.dtd is added only when requested.
	 */
	public void saveXML(boolean docTypeAvailable) {
		Element root = new Element("settings");
		Document doc = new Document(root);
		
		if(docTypeAvailable){		
			DocType doctype = new DocType("settings", "settings.dtd");
			doc.setDocType(doctype);
		}
		
		for (int i=0; i<customerInternalSetting.size(); i++) {
			Element item = new Element("setting");
						
			Element customers_id_el = new Element("customers_id");
			customers_id_el.addContent(String.valueOf(customerInternalSetting.get(i).getCustomers_id()));
			item.addContent(customers_id_el);
			
			Element key_el = new Element("key");
			key_el.addContent(String.valueOf(customerInternalSetting.get(i).getKey()));
			item.addContent(key_el);
			
			Element value_el = new Element("value");
			// String.valueOf writes a null key or value as the text "null".
			value_el.addContent(String.valueOf(customerInternalSetting.get(i).getValue()));
			item.addContent(value_el);
		
			root.addContent(item);
		}
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		FileOutputStream output;
		try {
			output = new FileOutputStream(MainModel.PATH + MainModel.CUSTOMERS_INTERNAL_SETTINGS_FILENAME);
			outputter.output(doc, output);
			output.close();
		} catch (FileNotFoundException e) {
			Log.e("saveXML", "FileNotFoundException: " + e.getMessage()); 
		} catch (IOException e) {
			Log.e("saveXML", "IOException: " + e.getMessage()); 
		}
		
	}
	
	/**
	 * Linear scan over the list. With duplicate customer/key pairs the first entry in list order
	 * wins, and null means no match.
	 */
	public String getValue(int customers_id, String key) {
		for(int i=0; i<customerInternalSetting.size(); i++) {
						
			if(customerInternalSetting.get(i).getCustomers_id() == customers_id && customerInternalSetting.get(i).getKey().equals(key) ) {
				return customerInternalSetting.get(i).getValue();
			}
		}
		return null;
	}
}
