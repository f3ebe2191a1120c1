/*
 * Describes a sales product with article number, EAN, description, image, a vpe count, and active
 * and deleted flags. getXML and readXML convert one product to and from a "visit_products" element
 * using matching child names. getSalesProducts asks the web service for the product list and
 * builds a new SalesProducts for each returned JSON object, each sharing this instance's MainModel
 * and so its connector.
 */
package de.brasatia.admforce.data;

import android.app.Application;

import de.brasatia.core.WebserviceConnector;

import java.util.LinkedList;

import org.jdom2.Element;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SalesProducts extends Application {
	private int id = 0;
	private String articelno = "";
	private String ean = "";
	private String description = "";
	private String image = "";
	private int vpe = 0;
	private int active = 0;
	private int deleted = 0;
	/**
	 * Taken from the MainModel in the constructor and used only by getSalesProducts.
	 */
	WebserviceConnector webserviceConnector;
	MainModel mainModel;

	public SalesProducts(MainModel mainModel) {
		this.mainModel = mainModel;
		this.webserviceConnector = mainModel.getWebserviceConnector();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getArticelno() {
		return articelno;
	}

	public void setArticelno(String articelno) {
		this.articelno = articelno;
	}

	public String getEan() {
		return ean;
	}

	public void setEan(String ean) {
		this.ean = ean;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}
	
	public int getVpe() {
		return vpe;
	}

	public void setVpe(int vpe) {
		this.vpe = vpe;
	}

	/**
	 * Every field, id included, becomes a child element holding its value as text; ints are
	 * written in decimal, so vpe 12 becomes <vpe>12</vpe>.
	 */
	public Element getXML(){
		Element visitProducts = new Element("visit_products");
		Element id = new Element("id");
		id.addContent(String.valueOf(this.id));
		visitProducts.addContent(id);
		Element articelno = new Element("articelno");
		articelno.addContent(this.articelno);
		visitProducts.addContent(articelno);
		Element ean = new Element("ean");
		ean.addContent(this.ean);
		visitProducts.addContent(ean);
		Element description = new Element("description");
		description.addContent(this.description);
		visitProducts.addContent(description);
		Element image = new Element("image");
		image.addContent(this.image);
		visitProducts.addContent(image);
		Element vpe = new Element("vpe");
		vpe.addContent(String.valueOf(this.vpe));
		visitProducts.addContent(vpe);
		Element active = new Element("active");
		active.addContent(String.valueOf(this.active));
		visitProducts.addContent(active);
		Element deleted = new Element("deleted");
		deleted.addContent(String.valueOf(this.deleted));
		visitProducts.addContent(deleted);
		
		return visitProducts;
	}
	
	/**
	 * Only children that exist overwrite a field, so reading an element without "image" keeps the
	 * old image. Numeric children with empty or non-numeric text throw NumberFormatException.
	 */
	public void readXML(Element element){
		if(element.getChild("id") != null){
			this.id = Integer.valueOf(element.getChild("id").getText());
		}
		if(element.getChild("articelno") != null){
			this.articelno = element.getChild("articelno").getText();
		}
		if(element.getChild("ean") != null){
			this.ean = element.getChild("ean").getText();
		}
		if(element.getChild("description") != null){
			this.description = element.getChild("description").getText();
		}
		if(element.getChild("image") != null){
			this.image = element.getChild("image").getText();
		}
		if(element.getChild("vpe") != null){
			this.vpe = Integer.valueOf(element.getChild("vpe").getText());
		}
		if(element.getChild("active") != null){
			this.active = Integer.valueOf(element.getChild("active").getText());
		}
		if(element.getChild("deleted") != null){
			this.deleted = Integer.valueOf(element.getChild("deleted").getText());
		}
	}
	
	/**
	 * The request carries one parameter pair, module=getProducts, sent to sales_products.php. A
	 * null result yields an empty list rather than null, so callers can iterate without a check.
	 */
	public LinkedList<SalesProducts> getSalesProducts(){
		LinkedList<SalesProducts> products = new LinkedList<SalesProducts>();
		String[][] userData = new String[1][2];
		userData[0][0] = "module";
		userData[0][1] = "getProducts";
		JSONArray jsonArray = webserviceConnector.getResult("sales_products.php", userData);	
		if(jsonArray != null){
			for(int i = 0; i < jsonArray.size(); i++){
				// Each array entry is cast to JSONObject, so an entry of another type throws
				// ClassCastException.
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				SalesProducts salesProduct = new SalesProducts(mainModel);
				// Values pass through String.valueOf before parsing, so a JSON number 5 and the
				// string "5" both give 5. A missing key becomes the text "null": the numeric
				// parses throw on it, and the text fields store it as "null".
				salesProduct.setId(Integer.valueOf(String.valueOf(jsonObject.get("id"))));
				salesProduct.setArticelno(String.valueOf(jsonObject.get("articelno")));
				salesProduct.setEan(String.valueOf(jsonObject.get("ean")));
				salesProduct.setDescription(String.valueOf(jsonObject.get("description")));
				salesProduct.setImage(String.valueOf(jsonObject.get("image")));
				salesProduct.setVpe(Integer.valueOf(String.valueOf(jsonObject.get("vpe"))));
				salesProduct.setActive(Integer.valueOf(String.valueOf(jsonObject.get("active"))));
				salesProduct.setDeleted(Integer.valueOf(String.valueOf(jsonObject.get("deleted"))));
				// Products keep the order of the JSON array.
				products.add(salesProduct);
			}
		}
		return products;
	}
}
