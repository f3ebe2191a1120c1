/*
 * Holds one visit protocol as flat fields and moves it between three forms: a JDOM "visit"
 * element, those fields, and a web-service insert. Integer answers start at -1, identifiers at 0,
 * and string answers such as text and photo references start empty. getXML writes almost every
 * field into a new element. readXML fills the fields back from such an element. insertIntoDB posts
 * them as name/value pairs through the WebserviceConnector taken from the MainModel given to the
 * constructor, then stores the returned id. Both output methods read only the current fields and
 * check nothing, so whatever setters or readXML stored last is what goes out, defaults included.
 */
package de.brasatia.admforce.data;

import android.app.Application;

import de.brasatia.core.Formats;
import de.brasatia.core.WebserviceConnector;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdom2.Element;

/**
 * Each instance is a single visit record. It is built directly with a MainModel, and the connector
 * and device values it later sends all come from that model.
 */
public class Visitprotocoll extends Application{
	/**
	 * Both constants are lowercase, so they can be compared directly with the type field once
	 * setType has lowercased its input; for example, setType("VB") stores "vb", which equals
	 * VB_TYPE.
	 */
	public static final String VB_TYPE = "vb";
	public static final String MERCHANDISER_TYPE = "merchandiser";
	
	/**
	 * Captured once in the constructor from mainModel.getWebserviceConnector(). Only insertIntoDB
	 * uses it, so a record that is only converted to or from XML never touches the network.
	 */
	WebserviceConnector webserviceConnector;
	
	/**
	 * id, branche_id and user_id start at 0; every other int starts at -1. A fresh object passed
	 * straight to getXML therefore yields, for example, "-1" inside hot_spot_shop and "0" inside
	 * branche_id. When readXML finds an optional tag missing, the field keeps this default, or
	 * whatever value was there before. id is neither written to XML nor read from it; only setId
	 * and insertIntoDB change it.
	 */
	int 
		id = 0, 
		branche_id = 0, 
		user_id = 0, 
		hot_spot_shop = -1, 
		premium_mobile_store = -1,
		contract_zv_ekv = -1,
		commission_discussed = -1,
		branding_day = -1,
		hot_spot_poster = -1, 
		changed_flyer = -1, 
		sticker_attached = -1,
		wobber_attached = -1,
		poster1_inside =  -1,
		poster2_inside = -1,
		poster3_inside = -1,
		poster1_outside = -1,
		poster2_outside = -1,
		poster3_outside = -1,
		promo_information = -1,
		reclamation_partner = -1,
		question_to_ad = -1,
		special_promo_made = -1,
		visit_with_rl = -1,
		partner_ortel = -1,
		partner_1 = -1,
		partner_2 = -1,
		sales_ortel = -1,
		sales_1 = -1,
		sales_2 = -1, 
		new_akquisition = -1,
		order_made_sim = -1,
		order_made_sim_count = -1,
		sales_products = -1,
		wrong_branding = -1,
		ortel_display = -1,
		ortel_display_on = -1,
		ortel_display_video_running = -1,
		ortel_display_wlan = -1,
		image_brand_exists = -1,
		image_brand_changed = -1,
		image_brand_remake  = -1,
		shop_open = -1,
		using_mask = -1,
		having_sidewalk_displays = -1;
		
	
	/**
	 * Every string field starts as the empty string, so an untouched field reaches getXML and
	 * insertIntoDB as "" rather than null. Only setType rejects null. The other setters store what
	 * they are given, so a null can still reach the outputs when passed in on purpose.
	 */
	String 
		base_branche_number = "",
		branche_number = "",
		company = "",
		username = "", 
		type = "", 
		photo_inside = "", 
		photo_outside = "", 
		hot_spot_poster_reason = "", 
		hot_spot_poster_photo_before = "", 
		hot_spot_poster_photo_after = "",
		poster1_inside_name = "", 
		poster1_inside_photo = "",
		poster2_inside_name = "", 
		poster2_inside_photo = "",
		poster3_inside_name = "", 
		poster3_inside_photo = "",
		poster1_outside_name = "", 
		poster1_outside_photo = "",
		poster2_outside_name = "", 
		poster2_outside_photo = "",
		poster3_outside_name = "", 
		poster3_outside_photo = "",
		promo_information_comment = "", 
		reclamation_partner_comment = "",
		question_to_ad_comment = "",
		special_promo_made_photo = "",
		special_promo_made_comment = "",
		competitor_information = "",
		visit_rl_signature = "",
		visit_date = "",
		transmitted = "",
		visit_start = "",
		visit_end = "",
		reason_visit = "",
		additional_advertising_needed = "",
		wrong_branding_photo_1 = "",
		wrong_branding_photo_2 = "",
		wrong_branding_photo_3 = "",
		ortel_display_photo = "",
		ortel_display_wlan_reason = "",
		image_brand_comment = "",
		standard_countries = "",
		other_countries = "";
	
	/**
	 * is_manual goes out as the text "1" or "0" in getXML and as a Boolean object in insertIntoDB.
	 * other_countries_tmp is touched only by its getter and setter: none of getXML, readXML or
	 * insertIntoDB reads or writes it, so it lives only in memory.
	 */
	boolean 
		other_countries_tmp = false,
		is_manual = false;
	
	/**
	 * Kept so that insertIntoDB can ask for getDeviceId_2() and getVersion() at the moment of the
	 * insert, rather than when the record was created.
	 */
	MainModel mainModel;
	
	/**
	 * Reads the connector from mainModel before storing the model itself. A null mainModel
	 * therefore throws a NullPointerException on the first line, and no field is assigned.
	 */
	public Visitprotocoll(MainModel mainModel){
		this.webserviceConnector = mainModel.getWebserviceConnector();
		this.mainModel = mainModel;
	}
	
	public int getId() {
		return id;
	}
	/**
	 * insertIntoDB overwrites this value with the server result, so an id set here lasts only
	 * until the next insert. getXML never emits it.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public int getBranche_id() {
		return branche_id;
	}
	public void setBranche_id(int branche_id) {
		this.branche_id = branche_id;
	}
	
	public String getBase_branche_number() {
		return base_branche_number;
	}
	public void setBase_branche_number(String base_branche_number) {
		this.base_branche_number = base_branche_number;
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
	/**
	 * Unlike setBranche_number or setUsername, this setter routes the value through
	 * Formats.replaceCharsForSql before storing it. readXML assigns company directly and skips
	 * that step, so a value read back from XML is stored exactly as it appears in the element.
	 */
	public void setCompany(String company) {
		this.company = Formats.replaceCharsForSql(company);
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
	public String getVisit_date() {
		return visit_date;
	}
	public void setVisit_date(String visit_date) {
		this.visit_date = visit_date;
	}
	public String getTransmitted() {
		return transmitted;
	}
	/**
	 * Neither getXML nor insertIntoDB reads this field. insertIntoDB sends its own freshly
	 * formatted timestamp under the name "transmitted", so a value set here never leaves the
	 * object.
	 */
	public void setTransmitted(String transmitted) {
		this.transmitted = transmitted;
	}
	public String getVisit_start() {
		return visit_start;
	}
	public void setVisit_start(String visit_start) {
		this.visit_start = visit_start;
	}
	public String getVisit_end() {
		return visit_end;
	}
	public void setVisit_end(String visit_end) {
		this.visit_end = visit_end;
	}
	
	public boolean isIs_manual() {
		return is_manual;
	}

	/**
	 * Stored as a boolean here; getXML and insertIntoDB each convert it differently (see those
	 * methods), and readXML turns the tag back into true only when its number is exactly 1.
	 */
	public void setIs_manual(boolean is_manual) {
		this.is_manual = is_manual;
	}
	public int getBranding_day() {
		return branding_day;
	}

	public void setBranding_day(int branding_day) {
		this.branding_day = branding_day;
	}

	public String getHot_spot_poster_reason() {
		return hot_spot_poster_reason;
	}

	public void setHot_spot_poster_reason(String hot_spot_poster_reason) {
		this.hot_spot_poster_reason = hot_spot_poster_reason;
	}

	
	public int getVisit_with_rl() {
		return visit_with_rl;
	}

	public void setVisit_with_rl(int visit_with_rl) {
		this.visit_with_rl = visit_with_rl;
	}

	public String getVisit_rl_signature() {
		return visit_rl_signature;
	}

	public void setVisit_rl_signature(String visit_rl_signature) {
		this.visit_rl_signature = visit_rl_signature;
	}

	public int getOrtel_display() {
		return ortel_display;
	}

	public void setOrtel_display(int ortel_display) {
		this.ortel_display = ortel_display;
	}

	public String getOrtel_display_photo() {
		return ortel_display_photo;
	}

	public void setOrtel_display_photo(String ortel_display_photo) {
		this.ortel_display_photo = ortel_display_photo;
	}

	public int getOrtel_display_on() {
		return ortel_display_on;
	}

	public void setOrtel_display_on(int ortel_display_on) {
		this.ortel_display_on = ortel_display_on;
	}

	public int getOrtel_display_video_running() {
		return ortel_display_video_running;
	}

	public void setOrtel_display_video_running(int ortel_display_video_running) {
		this.ortel_display_video_running = ortel_display_video_running;
	}

	public int getOrtel_display_wlan() {
		return ortel_display_wlan;
	}

	public void setOrtel_display_wlan(int ortel_display_wlan) {
		this.ortel_display_wlan = ortel_display_wlan;
	}

	public String getOrtel_display_wlan_reason() {
		return ortel_display_wlan_reason;
	}

	public void setOrtel_display_wlan_reason(String ortel_display_wlan_reason) {
		this.ortel_display_wlan_reason = ortel_display_wlan_reason;
	}

	public int getImage_brand_exists() {
		return image_brand_exists;
	}

	public void setImage_brand_exists(int image_brand_exists) {
		this.image_brand_exists = image_brand_exists;
	}

	public int getImage_brand_changed() {
		return image_brand_changed;
	}

	public void setImage_brand_changed(int image_brand_changed) {
		this.image_brand_changed = image_brand_changed;
	}

	public int getImage_brand_remake() {
		return image_brand_remake;
	}

	public void setImage_brand_remake(int image_brand_remake) {
		this.image_brand_remake = image_brand_remake;
	}

	public String getImage_brand_comment() {
		return image_brand_comment;
	}

	public void setImage_brand_comment(String image_brand_comment) {
		this.image_brand_comment = image_brand_comment;
	}

	public int getUsing_mask() {
		return using_mask;
	}

	public void setUsing_mask(int using_mask) {
		this.using_mask = using_mask;
	}

	public int getHaving_sidewalk_displays() {
		return having_sidewalk_displays;
	}

	public void setHaving_sidewalk_displays(int having_sidewalk_displays) {
		this.having_sidewalk_displays = having_sidewalk_displays;
	}

	public int getShop_open() {
		return shop_open;
	}

	public void setShop_open(int shop_open) {
		this.shop_open = shop_open;
	}

	public String getStandard_countries() {
		return standard_countries;
	}

	public void setStandard_countries(String standard_countries) {
		this.standard_countries = standard_countries;
	}

	public String getOther_countries() {
		return other_countries;
	}

	public void setOther_countries(String other_countries) {
		this.other_countries = other_countries;
	}

	/**
	 * Builds a new, detached "visit" element on every call, so the caller can attach the result to
	 * its own document without affecting earlier results. Children appear in a fixed order, each
	 * named after its field. Ints are turned into decimal text, for example -1 becomes "-1".
	 * String fields are added as they are, and an empty "items" child always closes the list.
	 * readXML expects these same tag names, and any field that should round-trip needs a matching
	 * child here and a matching read there.
	 */
	public Element getXML(){
		Element e = new Element("visit");
		
		// The identifying fields (branch ids and numbers, company, user and type) come first.
		// readXML requires most of them, and only base_branche_number may be absent.
		Element e_branche_id = new Element("branche_id");
		e_branche_id.addContent(String.valueOf(branche_id));
		e.addContent(e_branche_id);
		
		Element e_base_branche_number = new Element("base_branche_number");
		e_base_branche_number.addContent(base_branche_number);
		e.addContent(e_base_branche_number);
		
		Element e_branche_number = new Element("branche_number");
		e_branche_number.addContent(branche_number);
		e.addContent(e_branche_number);
		
		Element e_company = new Element("company");
		e_company.addContent(company);
		e.addContent(e_company);
		
		Element e_user_id = new Element("user_id");
		e_user_id.addContent(String.valueOf(user_id));
		e.addContent(e_user_id);
		
		Element e_username = new Element("username");
		e_username.addContent(username);
		e.addContent(e_username);
		
		// Holds whatever setType stored, normally lowercase, so a consumer can compare it with
		// VB_TYPE or MERCHANDISER_TYPE.
		Element e_type = new Element("type");
		e_type.addContent(type);
		e.addContent(e_type);
		
		Element e_photo_inside = new Element("photo_inside");
		e_photo_inside.addContent(photo_inside);
		e.addContent(e_photo_inside);
		
		Element e_photo_outside = new Element("photo_outside");
		e_photo_outside.addContent(photo_outside);
		e.addContent(e_photo_outside);
		
		Element e_branding_day = new Element("branding_day");
		e_branding_day.addContent(String.valueOf(branding_day));
		e.addContent(e_branding_day);
		
		// String.valueOf on a String field returns the same text, but for a null field it returns
		// the four letters "null". These few tags would then carry that word, while the fields
		// added directly do not go through that conversion. The same applies to
		// ortel_display_photo and ortel_display_wlan_reason further down.
		Element e_hot_spot_poster_reason = new Element("hot_spot_poster_reason");
		e_hot_spot_poster_reason.addContent(String.valueOf(hot_spot_poster_reason));
		e.addContent(e_hot_spot_poster_reason);
		
		Element e_hot_spot_shop = new Element("hot_spot_shop");
		e_hot_spot_shop.addContent(String.valueOf(hot_spot_shop));
		e.addContent(e_hot_spot_shop);
		
		Element e_premium_mobile_store = new Element("premium_mobile_store");
		e_premium_mobile_store.addContent(String.valueOf(premium_mobile_store));
		e.addContent(e_premium_mobile_store);
		
		Element e_contract_zv_ekv = new Element("contract_zv_ekv");
		e_contract_zv_ekv.addContent(String.valueOf(contract_zv_ekv));
		e.addContent(e_contract_zv_ekv);
		
		Element e_commission_discussed = new Element("commission_discussed");
		e_commission_discussed.addContent(String.valueOf(commission_discussed));
		e.addContent(e_commission_discussed);

		Element e_hot_spot_poster = new Element("hot_spot_poster");
		e_hot_spot_poster.addContent(String.valueOf(hot_spot_poster));
		e.addContent(e_hot_spot_poster);
		
		Element e_hot_spot_poster_photo_before = new Element("hot_spot_poster_photo_before");
		e_hot_spot_poster_photo_before.addContent(hot_spot_poster_photo_before);
		e.addContent(e_hot_spot_poster_photo_before);
		
		Element e_hot_spot_poster_photo_after = new Element("hot_spot_poster_photo_after");
		e_hot_spot_poster_photo_after.addContent(hot_spot_poster_photo_after);
		e.addContent(e_hot_spot_poster_photo_after);
		
		Element e_changed_flyer = new Element("changed_flyer");
		e_changed_flyer.addContent(String.valueOf(changed_flyer));
		e.addContent(e_changed_flyer);
		
		Element e_sticker_attached = new Element("sticker_attached");
		e_sticker_attached.addContent(String.valueOf(sticker_attached));
		e.addContent(e_sticker_attached);
		
		Element e_wobber_attached = new Element("wobber_attached");
		e_wobber_attached.addContent(String.valueOf(wobber_attached));
		e.addContent(e_wobber_attached);
		
		
		// Each of the six poster slots, inside 1 to 3 and then outside 1 to 3, is written as a
		// triple: an int flag, a name and a photo reference. readXML requires all eighteen of
		// these tags, so dropping one here would make a later readXML of this output throw.
		Element e_poster1_inside = new Element("poster1_inside");
		e_poster1_inside.addContent(String.valueOf(poster1_inside));
		e.addContent(e_poster1_inside);
		
		Element e_poster1_inside_name = new Element("poster1_inside_name");
		e_poster1_inside_name.addContent(poster1_inside_name);
		e.addContent(e_poster1_inside_name);
		
		Element e_poster1_inside_photo = new Element("poster1_inside_photo");
		e_poster1_inside_photo.addContent(poster1_inside_photo);
		e.addContent(e_poster1_inside_photo);
		
		
		Element e_poster2_inside = new Element("poster2_inside");
		e_poster2_inside.addContent(String.valueOf(poster2_inside));
		e.addContent(e_poster2_inside);
		
		Element e_poster2_inside_name = new Element("poster2_inside_name");
		e_poster2_inside_name.addContent(poster2_inside_name);
		e.addContent(e_poster2_inside_name);
		
		Element e_poster2_inside_photo = new Element("poster2_inside_photo");
		e_poster2_inside_photo.addContent(poster2_inside_photo);
		e.addContent(e_poster2_inside_photo);
		
		
		Element e_poster3_inside = new Element("poster3_inside");
		e_poster3_inside.addContent(String.valueOf(poster3_inside));
		e.addContent(e_poster3_inside);
		
		Element e_poster3_inside_name = new Element("poster3_inside_name");
		e_poster3_inside_name.addContent(poster3_inside_name);
		e.addContent(e_poster3_inside_name);
		
		Element e_poster3_inside_photo = new Element("poster3_inside_photo");
		e_poster3_inside_photo.addContent(poster3_inside_photo);
		e.addContent(e_poster3_inside_photo);
		
		
		Element e_poster1_outside = new Element("poster1_outside");
		e_poster1_outside.addContent(String.valueOf(poster1_outside));
		e.addContent(e_poster1_outside);
		
		Element e_poster1_outside_name = new Element("poster1_outside_name");
		e_poster1_outside_name.addContent(poster1_outside_name);
		e.addContent(e_poster1_outside_name);
		
		Element e_poster1_outside_photo = new Element("poster1_outside_photo");
		e_poster1_outside_photo.addContent(poster1_outside_photo);
		e.addContent(e_poster1_outside_photo);
		
		

		Element e_poster2_outside = new Element("poster2_outside");
		e_poster2_outside.addContent(String.valueOf(poster2_outside));
		e.addContent(e_poster2_outside);
		
		Element e_poster2_outside_name = new Element("poster2_outside_name");
		e_poster2_outside_name.addContent(poster2_outside_name);
		e.addContent(e_poster2_outside_name);
		
		Element e_poster2_outside_photo = new Element("poster2_outside_photo");
		e_poster2_outside_photo.addContent(poster2_outside_photo);
		e.addContent(e_poster2_outside_photo);
		
		
		Element e_poster3_outside = new Element("poster3_outside");
		e_poster3_outside.addContent(String.valueOf(poster3_outside));
		e.addContent(e_poster3_outside);
		
		Element e_poster3_outside_name = new Element("poster3_outside_name");
		e_poster3_outside_name.addContent(poster3_outside_name);
		e.addContent(e_poster3_outside_name);
		
		Element e_poster3_outside_photo = new Element("poster3_outside_photo");
		e_poster3_outside_photo.addContent(poster3_outside_photo);
		e.addContent(e_poster3_outside_photo);
		
		
		// The promo, reclamation, question and special-promo groups each pair an int flag with a
		// free-text comment; special_promo_made also carries a photo reference. The comment
		// setters for these groups route through Formats.replaceCharsForSql.
		Element e_promo_information = new Element("promo_information");
		e_promo_information.addContent(String.valueOf(promo_information));
		e.addContent(e_promo_information);
		
		Element e_promo_information_comment = new Element("promo_information_comment");
		e_promo_information_comment.addContent(promo_information_comment);
		e.addContent(e_promo_information_comment);
		
		Element e_reclamation_partner = new Element("reclamation_partner");
		e_reclamation_partner.addContent(String.valueOf(reclamation_partner));
		e.addContent(e_reclamation_partner);
		
		Element e_reclamation_partner_comment = new Element("reclamation_partner_comment");
		e_reclamation_partner_comment.addContent(reclamation_partner_comment);
		e.addContent(e_reclamation_partner_comment);
		
		Element e_question_to_ad = new Element("question_to_ad");
		e_question_to_ad.addContent(String.valueOf(question_to_ad));
		e.addContent(e_question_to_ad);
		
		Element e_question_to_ad_comment = new Element("question_to_ad_comment");
		e_question_to_ad_comment.addContent(question_to_ad_comment);
		e.addContent(e_question_to_ad_comment);
		
		Element e_special_promo_made = new Element("special_promo_made");
		e_special_promo_made.addContent(String.valueOf(special_promo_made));
		e.addContent(e_special_promo_made);
		
		Element e_special_promo_made_comment = new Element("special_promo_made_comment");
		e_special_promo_made_comment.addContent(special_promo_made_comment);
		e.addContent(e_special_promo_made_comment);
		
		Element e_special_promo_made_photo = new Element("special_promo_made_photo");
		e_special_promo_made_photo.addContent(special_promo_made_photo);
		e.addContent(e_special_promo_made_photo);
		
		Element e_competitor_information = new Element("competitor_information");
		e_competitor_information.addContent(competitor_information);
		e.addContent(e_competitor_information);
		
		
		// The partner and sales ints are written unconditionally here, although readXML treats
		// each of them as optional. Output from this method always contains them, while older
		// input may not.
		Element e_partner_ortel = new Element("partner_ortel");
		e_partner_ortel.addContent(String.valueOf(partner_ortel));
		e.addContent(e_partner_ortel);
		
		Element e_partner_1 = new Element("partner_1");
		e_partner_1.addContent(String.valueOf(partner_1));
		e.addContent(e_partner_1);
		
		Element e_partner_2 = new Element("partner_2");
		e_partner_2.addContent(String.valueOf(partner_2));
		e.addContent(e_partner_2);
		
		Element e_sales_ortel = new Element("sales_ortel");
		e_sales_ortel.addContent(String.valueOf(sales_ortel));
		e.addContent(e_sales_ortel);
		
		Element e_sales_1 = new Element("sales_1");
		e_sales_1.addContent(String.valueOf(sales_1));
		e.addContent(e_sales_1);
		
		Element e_sales_2 = new Element("sales_2");
		e_sales_2.addContent(String.valueOf(sales_2));
		e.addContent(e_sales_2);
		
		// reason_visit and additional_advertising_needed are free text whose setters store the
		// value unchanged, with no call to Formats.replaceCharsForSql.
		Element e_reason_visit = new Element("reason_visit");
		e_reason_visit.addContent(reason_visit);
		e.addContent(e_reason_visit);
		
		Element e_order_made_sim = new Element("order_made_sim");
		e_order_made_sim.addContent(String.valueOf(order_made_sim));
		e.addContent(e_order_made_sim);
		
		Element e_new_akquisition = new Element("new_akquisition");
		e_new_akquisition.addContent(String.valueOf(new_akquisition));
		e.addContent(e_new_akquisition);

		Element e_order_made_sim_count = new Element("order_made_sim_count");
		e_order_made_sim_count.addContent(String.valueOf(order_made_sim_count));
		e.addContent(e_order_made_sim_count);
		
		Element e_additional_advertising_needed = new Element("additional_advertising_needed");
		e_additional_advertising_needed.addContent(additional_advertising_needed);
		e.addContent(e_additional_advertising_needed);
		
		// visit_with_rl is an int flag and visit_rl_signature a string; readXML reads both only
		// when present.
		Element e_visit_with_rl = new Element("visit_with_rl");
		e_visit_with_rl.addContent(String.valueOf(visit_with_rl));
		e.addContent(e_visit_with_rl);
		
		Element e_visit_rl_signature = new Element("visit_rl_signature");
		e_visit_rl_signature.addContent(visit_rl_signature);
		e.addContent(e_visit_rl_signature);
		
		// The date and time strings are copied verbatim. No format is checked or applied here, so
		// they keep whatever shape the setter or readXML gave them.
		Element e_visit_date = new Element("visit_date");
		e_visit_date.addContent(visit_date);
		e.addContent(e_visit_date);
		
		Element e_visit_start = new Element("visit_start");
		e_visit_start.addContent(visit_start);
		e.addContent(e_visit_start);
		
		Element e_visit_end = new Element("visit_end");
		e_visit_end.addContent(visit_end);
		e.addContent(e_visit_end);
		
		// The boolean is spelled as "1" or "0" so that readXML can parse it with Integer.valueOf
		// and compare with 1. Writing "true" instead would make that parse throw a
		// NumberFormatException.
		Element e_is_manual = new Element("is_manual");
		if(is_manual){
			e_is_manual.addContent("1");
		}else{
			e_is_manual.addContent("0");
		}
		e.addContent(e_is_manual);
		
		// From here to the end, every tag is one that readXML reads only when present, so input
		// that stops at is_manual still loads and keeps the defaults for these fields.
		Element e_sales_products = new Element("sales_products");
		e_sales_products.addContent(String.valueOf(sales_products));
		e.addContent(e_sales_products);
		
		Element e_wrong_branding = new Element("wrong_branding");
		e_wrong_branding.addContent(String.valueOf(wrong_branding));
		e.addContent(e_wrong_branding);
		
		Element e_wrong_branding_photo_1 = new Element("wrong_branding_photo_1");
		e_wrong_branding_photo_1.addContent(wrong_branding_photo_1);
		e.addContent(e_wrong_branding_photo_1);
		
		Element e_wrong_branding_photo_2 = new Element("wrong_branding_photo_2");
		e_wrong_branding_photo_2.addContent(wrong_branding_photo_2);
		e.addContent(e_wrong_branding_photo_2);
		
		Element e_wrong_branding_photo_3 = new Element("wrong_branding_photo_3");
		e_wrong_branding_photo_3.addContent(wrong_branding_photo_3);
		e.addContent(e_wrong_branding_photo_3);
		
		// The display group mixes ints (ortel_display, _on, _video_running, _wlan) with a photo
		// reference and a reason string. The two strings go through String.valueOf, as described
		// at hot_spot_poster_reason.
		Element e_ortel_display = new Element("ortel_display");
		e_ortel_display.addContent(String.valueOf(ortel_display));
		e.addContent(e_ortel_display);
		
		Element e_ortel_display_photo = new Element("ortel_display_photo");
		e_ortel_display_photo.addContent(String.valueOf(ortel_display_photo));
		e.addContent(e_ortel_display_photo);
		
		Element e_ortel_display_on = new Element("ortel_display_on");
		e_ortel_display_on.addContent(String.valueOf(ortel_display_on));
		e.addContent(e_ortel_display_on);
		
		Element e_ortel_display_video_running = new Element("ortel_display_video_running");
		e_ortel_display_video_running.addContent(String.valueOf(ortel_display_video_running));
		e.addContent(e_ortel_display_video_running);
		
		Element e_ortel_display_wlan = new Element("ortel_display_wlan");
		e_ortel_display_wlan.addContent(String.valueOf(ortel_display_wlan));
		e.addContent(e_ortel_display_wlan);
		
		Element e_ortel_display_wlan_reason = new Element("ortel_display_wlan_reason");
		e_ortel_display_wlan_reason.addContent(String.valueOf(ortel_display_wlan_reason));
		e.addContent(e_ortel_display_wlan_reason);	
		
		// The three image_brand ints are followed by their comment, which is added directly.
		Element e_image_brand_exists = new Element("image_brand_exists");
		e_image_brand_exists.addContent(String.valueOf(image_brand_exists));
		e.addContent(e_image_brand_exists);
		
		Element e_image_brand_changed = new Element("image_brand_changed");
		e_image_brand_changed.addContent(String.valueOf(image_brand_changed));
		e.addContent(e_image_brand_changed);
		
		Element e_image_brand_remake = new Element("image_brand_remake");
		e_image_brand_remake.addContent(String.valueOf(image_brand_remake));
		e.addContent(e_image_brand_remake);
		
		Element e_image_brand_comment = new Element("image_brand_comment");
		e_image_brand_comment.addContent(image_brand_comment);
		e.addContent(e_image_brand_comment);
		
		Element e_shop_open = new Element("shop_open");
		e_shop_open.addContent(String.valueOf(shop_open));
		e.addContent(e_shop_open);
		
		Element e_using_mask = new Element("using_mask");
		e_using_mask.addContent(String.valueOf(using_mask));
		e.addContent(e_using_mask);
		
		Element e_having_sidewalk_displays = new Element("having_sidewalk_displays");
		e_having_sidewalk_displays.addContent(String.valueOf(having_sidewalk_displays));
		e.addContent(e_having_sidewalk_displays);
		
		// The two country strings are copied verbatim. The in-memory other_countries_tmp flag has
		// no tag of its own.
		Element e_standard_countries = new Element("standard_countries");
		e_standard_countries.addContent(standard_countries);
		e.addContent(e_standard_countries);
		
		Element e_other_countries = new Element("other_countries");
		e_other_countries.addContent(other_countries);
		e.addContent(e_other_countries);
		
		// Always added and always empty. readXML never looks at it, so anything a caller later
		// attaches under "items" does not come back through readXML.
		Element e_items = new Element("items");
		
		e.addContent(e_items);
		
		// The returned element has no parent, because it was created in this call.
		return e;
	}
	
	/**
	 * Sends the record to insert_visit.php as an ordered array of name/value pairs and returns
	 * whether the connector reported a non-zero id. The payload matches getXML's fields, with four
	 * differences: "transmitted" is the current time instead of the field, "deviceId" and
	 * "app_version" come from mainModel, and is_manual is passed as a Boolean. The method always
	 * overwrites id, including with 0 when the insert fails.
	 */
	public boolean insertIntoDB(){
		// A new formatter is created on each call, so no instance is shared between threads. The
		// pattern gives a 19-character timestamp of year, month and day followed by a 24-hour time
		// down to seconds, taken from the device clock in the default time zone.
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");			
		Date dt=new Date();
		String transmitted_tmp = df.format(dt);
		
		// Each row is {column name, value}. The ints are autoboxed to Integer, the strings are
		// passed as they are, and is_manual is boxed to Boolean rather than converted to "1"/"0"
		// as in getXML. The row order follows getXML, except that deviceId and app_version are
		// inserted after visit_end; they are read from mainModel at this moment. id, the
		// transmitted field and other_countries_tmp are not sent.
		Object userData[][] = {
				{"branche_id",branche_id},
				{"base_branche_number",base_branche_number},
				{"branche_number",branche_number},
				{"company",company},
				{"user_id",user_id},
				{"username",username},
				{"type",type},
				{"photo_inside",photo_inside},
				{"photo_outside",photo_outside},
				{"hot_spot_shop",hot_spot_shop},
				{"premium_mobile_store",premium_mobile_store},
				{"contract_zv_ekv",contract_zv_ekv},
				{"commission_discussed",commission_discussed},
				{"branding_day",branding_day},
				{"hot_spot_poster_reason",hot_spot_poster_reason},
				{"hot_spot_poster",hot_spot_poster},
				{"hot_spot_poster_photo_before",hot_spot_poster_photo_before},
				{"hot_spot_poster_photo_after",hot_spot_poster_photo_after},
				{"changed_flyer",changed_flyer},
				{"sticker_attached",sticker_attached},
				{"wobber_attached",wobber_attached},
				{"poster1_inside",poster1_inside},
				{"poster1_inside_name",poster1_inside_name},
				{"poster1_inside_photo",poster1_inside_photo},
				{"poster2_inside",poster2_inside},
				{"poster2_inside_name",poster2_inside_name},
				{"poster2_inside_photo",poster2_inside_photo},
				{"poster3_inside",poster3_inside},
				{"poster3_inside_name",poster3_inside_name},
				{"poster3_inside_photo",poster3_inside_photo},
				{"poster1_outside",poster1_outside},
				{"poster1_outside_name",poster1_outside_name},
				{"poster1_outside_photo",poster1_outside_photo},
				{"poster2_outside",poster2_outside},
				{"poster2_outside_name",poster2_outside_name},
				{"poster2_outside_photo",poster2_outside_photo},
				{"poster3_outside",poster3_outside},
				{"poster3_outside_name",poster3_outside_name},
				{"poster3_outside_photo",poster3_outside_photo},
				{"promo_information",promo_information},
				{"promo_information_comment",promo_information_comment},
				{"reclamation_partner",reclamation_partner},
				{"reclamation_partner_comment",reclamation_partner_comment},
				{"question_to_ad",question_to_ad},
				{"question_to_ad_comment",question_to_ad_comment},
				{"special_promo_made",special_promo_made},
				{"special_promo_made_comment",special_promo_made_comment},
				{"special_promo_made_photo",special_promo_made_photo},
				{"competitor_information",competitor_information},
				{"visit_with_rl",visit_with_rl},
				{"visit_rl_signature",visit_rl_signature},
				{"partner_ortel",partner_ortel},
				{"partner_1",partner_1},
				{"partner_2",partner_2},
				{"sales_ortel",sales_ortel},
				{"sales_1",sales_1},
				{"sales_2",sales_2},
				{"reason_visit",reason_visit},
				{"new_akquisition",new_akquisition},
				{"order_made_sim",order_made_sim},
				{"order_made_sim_count",order_made_sim_count},
				{"additional_advertising_needed",additional_advertising_needed},
				{"visit_date",visit_date},
				{"transmitted",transmitted_tmp},
				{"visit_start",visit_start},
				{"visit_end",visit_end},
				{"deviceId",mainModel.getDeviceId_2()},
				{"app_version",mainModel.getVersion()},
				{"is_manual",is_manual},
				{"sales_products",sales_products},
				{"wrong_branding",wrong_branding},
				{"wrong_branding_photo_1",wrong_branding_photo_1},
				{"wrong_branding_photo_2",wrong_branding_photo_2},
				{"wrong_branding_photo_3",wrong_branding_photo_3},
				{"ortel_display",ortel_display},
				{"ortel_display_photo",ortel_display_photo},
				{"ortel_display_on",ortel_display_on},
				{"ortel_display_video_running",ortel_display_video_running},
				{"ortel_display_wlan",ortel_display_wlan},
				{"ortel_display_wlan_reason",ortel_display_wlan_reason},
				{"image_brand_exists",image_brand_exists},
				{"image_brand_changed",image_brand_changed},
				{"image_brand_remake",image_brand_remake},
				{"image_brand_comment",image_brand_comment},
				{"shop_open",shop_open},
				{"using_mask",using_mask},
				{"having_sidewalk_displays",having_sidewalk_displays},
				{"standard_countries",standard_countries},
				{"other_countries",other_countries}
		};
		// Whatever insert returns replaces the previous id, even when it is 0.
		id = webserviceConnector.insert("insert_visit.php", userData);
		// Only 0 counts as failure. Any other result, negative values included, returns true; for
		// example, a return of 57 sets id to 57 and yields true, while a return of 0 sets id to 0
		// and yields false.
		if(id == 0){
			return false;
		}else{
			return true;
		}
	}
	
	
	/**
	 * Fills this object from a "visit" element of the shape getXML produces, assigning fields
	 * directly so that no setter normalisation runs. Two kinds of child are handled. Required
	 * children are read unguarded: if one is missing, getChild returns null and getText throws a
	 * NullPointerException. Optional children are read only when present, so an absent one leaves
	 * the field unchanged. Fields are assigned one by one, so an exception partway through leaves
	 * the earlier fields updated and the later ones untouched. The "items" child is ignored.
	 */
	public void readXML(Element e){
		// Integer.valueOf parses the element text without trimming. Text such as "-1" gives -1,
		// but empty text or surrounding spaces such as " 3" throw a NumberFormatException. Every
		// int tag getXML writes uses plain String.valueOf output, so that output parses.
		branche_id = Integer.valueOf(e.getChild("branche_id").getText()).intValue();
		// The first optional child. Input without base_branche_number keeps the current value,
		// which is "" on a fresh object.
		if(e.getChild("base_branche_number") != null){
			base_branche_number = e.getChild("base_branche_number").getText();
		}
		branche_number = e.getChild("branche_number").getText();
		// Stored as read, without the Formats.replaceCharsForSql step that setCompany would apply.
		company = e.getChild("company").getText();
		user_id = Integer.valueOf(e.getChild("user_id").getText()).intValue();
		username = e.getChild("username").getText();
		// Assigned directly, so mixed-case input stays mixed-case here, whereas setType would
		// lowercase it; comparing with VB_TYPE afterwards depends on how the XML was written.
		type = e.getChild("type").getText();
		photo_inside = e.getChild("photo_inside").getText();
		photo_outside = e.getChild("photo_outside").getText();
		hot_spot_shop = Integer.valueOf(e.getChild("hot_spot_shop").getText()).intValue();
		premium_mobile_store = Integer.valueOf(e.getChild("premium_mobile_store").getText()).intValue();
		contract_zv_ekv = Integer.valueOf(e.getChild("contract_zv_ekv").getText()).intValue();

		commission_discussed = Integer.valueOf(e.getChild("commission_discussed").getText()).intValue();
		// branding_day and hot_spot_poster_reason are optional, while the hot spot fields around
		// them are required.
		if(e.getChild("branding_day") != null){
			branding_day = Integer.valueOf(e.getChild("branding_day").getText()).intValue();
		}
		if(e.getChild("hot_spot_poster_reason") != null){
			hot_spot_poster_reason = e.getChild("hot_spot_poster_reason").getText();
		}
		
		hot_spot_poster = Integer.valueOf(e.getChild("hot_spot_poster").getText()).intValue();
		hot_spot_poster_photo_before = e.getChild("hot_spot_poster_photo_before").getText();
		hot_spot_poster_photo_after = e.getChild("hot_spot_poster_photo_after").getText();
		changed_flyer = Integer.valueOf(e.getChild("changed_flyer").getText()).intValue();
		sticker_attached = Integer.valueOf(e.getChild("sticker_attached").getText()).intValue();
		wobber_attached = Integer.valueOf(e.getChild("wobber_attached").getText()).intValue();
		
		// All six poster triples are required. A missing flag, name or photo tag throws, and a
		// non-numeric flag throws a NumberFormatException.
		poster1_inside = Integer.valueOf(e.getChild("poster1_inside").getText()).intValue();
		poster1_inside_name = e.getChild("poster1_inside_name").getText();
		poster1_inside_photo = e.getChild("poster1_inside_photo").getText();
		
		poster2_inside = Integer.valueOf(e.getChild("poster2_inside").getText()).intValue();
		poster2_inside_name = e.getChild("poster2_inside_name").getText();
		poster2_inside_photo = e.getChild("poster2_inside_photo").getText();
		
		poster3_inside = Integer.valueOf(e.getChild("poster3_inside").getText()).intValue();
		poster3_inside_name = e.getChild("poster3_inside_name").getText();
		poster3_inside_photo = e.getChild("poster3_inside_photo").getText();
		
		poster1_outside = Integer.valueOf(e.getChild("poster1_outside").getText()).intValue();
		poster1_outside_name = e.getChild("poster1_outside_name").getText();
		poster1_outside_photo = e.getChild("poster1_outside_photo").getText();
		
		poster2_outside = Integer.valueOf(e.getChild("poster2_outside").getText()).intValue();
		poster2_outside_name = e.getChild("poster2_outside_name").getText();
		poster2_outside_photo = e.getChild("poster2_outside_photo").getText();
		
		poster3_outside = Integer.valueOf(e.getChild("poster3_outside").getText()).intValue();
		poster3_outside_name = e.getChild("poster3_outside_name").getText();
		poster3_outside_photo = e.getChild("poster3_outside_photo").getText();
		
		
		// The promo, reclamation and special-promo groups and competitor_information are required.
		// The question_to_ad pair, although written next to them by getXML, is read below as
		// optional.
		promo_information = Integer.valueOf(e.getChild("promo_information").getText()).intValue();
		promo_information_comment = e.getChild("promo_information_comment").getText();
		reclamation_partner = Integer.valueOf(e.getChild("reclamation_partner").getText()).intValue();
		reclamation_partner_comment = e.getChild("reclamation_partner_comment").getText();
		special_promo_made = Integer.valueOf(e.getChild("special_promo_made").getText()).intValue();
		special_promo_made_comment = e.getChild("special_promo_made_comment").getText();
		special_promo_made_photo = e.getChild("special_promo_made_photo").getText();
		competitor_information = e.getChild("competitor_information").getText();
		// From here down to the country strings, every child is optional: each is read only when
		// getChild finds it, and otherwise the field keeps its current value, usually the -1 or ""
		// default.
		if(e.getChild("visit_with_rl") != null){
			visit_with_rl = Integer.valueOf(e.getChild("visit_with_rl").getText()).intValue();
		}
		if(e.getChild("visit_rl_signature") != null){
			visit_rl_signature = e.getChild("visit_rl_signature").getText();
		}
		
		if(e.getChild("question_to_ad") != null){
			question_to_ad = Integer.valueOf(e.getChild("question_to_ad").getText()).intValue();
		}
		if(e.getChild("question_to_ad_comment") != null){
			question_to_ad_comment = e.getChild("question_to_ad_comment").getText();
		}
		
		// For the partner and sales ints, if a tag exists but is empty, the null check passes and
		// the parse still throws a NumberFormatException. Only a missing tag is tolerated.
		if(e.getChild("partner_ortel") != null){
			partner_ortel = Integer.valueOf(e.getChild("partner_ortel").getText()).intValue();
		}
		if(e.getChild("partner_1") != null){
			partner_1 = Integer.valueOf(e.getChild("partner_1").getText()).intValue();
		}
		if(e.getChild("partner_2") != null){
			partner_2 = Integer.valueOf(e.getChild("partner_2").getText()).intValue();
		}
		if(e.getChild("sales_ortel") != null){
			sales_ortel = Integer.valueOf(e.getChild("sales_ortel").getText()).intValue();
		}
		if(e.getChild("sales_1") != null){
			sales_1 = Integer.valueOf(e.getChild("sales_1").getText()).intValue();
		}
		if(e.getChild("sales_2") != null){
			sales_2 = Integer.valueOf(e.getChild("sales_2").getText()).intValue();
		}
		if(e.getChild("reason_visit") != null){
			reason_visit = e.getChild("reason_visit").getText();
		}
		if(e.getChild("new_akquisition") != null){
			new_akquisition = Integer.valueOf(e.getChild("new_akquisition").getText()).intValue();
		}
		if(e.getChild("order_made_sim") != null){
			order_made_sim = Integer.valueOf(e.getChild("order_made_sim").getText()).intValue();
		}
		if(e.getChild("order_made_sim_count") != null){
			order_made_sim_count = Integer.valueOf(e.getChild("order_made_sim_count").getText()).intValue();
		}
		if(e.getChild("additional_advertising_needed") != null){
			additional_advertising_needed = e.getChild("additional_advertising_needed").getText();
		}
		
		// The optional children from sales_products onward are the ones getXML emits after
		// is_manual.
		if(e.getChild("sales_products") != null){
			sales_products = Integer.valueOf(e.getChild("sales_products").getText()).intValue();
		}
		if(e.getChild("wrong_branding") != null){
			wrong_branding = Integer.valueOf(e.getChild("wrong_branding").getText()).intValue();
		}
		if(e.getChild("wrong_branding_photo_1") != null){
			wrong_branding_photo_1 = e.getChild("wrong_branding_photo_1").getText();
		}
		if(e.getChild("wrong_branding_photo_2") != null){
			wrong_branding_photo_2 = e.getChild("wrong_branding_photo_2").getText();
		}
		if(e.getChild("wrong_branding_photo_3") != null){
			wrong_branding_photo_3 = e.getChild("wrong_branding_photo_3").getText();
		}
		if(e.getChild("ortel_display") != null){
			ortel_display = Integer.valueOf(e.getChild("ortel_display").getText()).intValue();
		}
		if(e.getChild("ortel_display_photo") != null){
			ortel_display_photo = e.getChild("ortel_display_photo").getText();
		}
		if(e.getChild("ortel_display_on") != null){
			ortel_display_on = Integer.valueOf(e.getChild("ortel_display_on").getText()).intValue();
		}
		if(e.getChild("ortel_display_video_running") != null){
			ortel_display_video_running = Integer.valueOf(e.getChild("ortel_display_video_running").getText()).intValue();
		}
		if(e.getChild("ortel_display_wlan") != null){
			ortel_display_wlan = Integer.valueOf(e.getChild("ortel_display_wlan").getText()).intValue();
		}
		if(e.getChild("ortel_display_wlan_reason") != null){
			ortel_display_wlan_reason = e.getChild("ortel_display_wlan_reason").getText();
		}
		if(e.getChild("image_brand_exists") != null){
			image_brand_exists = Integer.valueOf(e.getChild("image_brand_exists").getText()).intValue();
		}
		if(e.getChild("image_brand_changed") != null){
			image_brand_changed = Integer.valueOf(e.getChild("image_brand_changed").getText()).intValue();
		}
		if(e.getChild("image_brand_remake") != null){
			image_brand_remake = Integer.valueOf(e.getChild("image_brand_remake").getText()).intValue();
		}
		if(e.getChild("image_brand_comment") != null){
			image_brand_comment = e.getChild("image_brand_comment").getText();
		}
		if(e.getChild("shop_open") != null){
			shop_open = Integer.valueOf(e.getChild("shop_open").getText()).intValue();
		}
		if(e.getChild("using_mask") != null){
			using_mask = Integer.valueOf(e.getChild("using_mask").getText()).intValue();
		}
		if(e.getChild("having_sidewalk_displays") != null){
			having_sidewalk_displays = Integer.valueOf(e.getChild("having_sidewalk_displays").getText()).intValue();
		}
		if(e.getChild("standard_countries") != null){
			standard_countries = e.getChild("standard_countries").getText();
		}
		if(e.getChild("other_countries") != null){
			other_countries = e.getChild("other_countries").getText();
		}
		
		// These three are required and are read only after all the optional fields. A missing
		// visit_date therefore throws after every earlier field has already been overwritten.
		visit_date = e.getChild("visit_date").getText();
		visit_start = e.getChild("visit_start").getText();
		visit_end = e.getChild("visit_end").getText();
		
		// The tag is optional. "1" gives true; any other integer, such as "0" or "2", gives false;
		// non-numeric text such as "true" throws a NumberFormatException.
		if(e.getChild("is_manual") != null){
			is_manual = (Integer.valueOf(e.getChild("is_manual").getText()).intValue() == 1);
		}
	}

	public String getType() {
		return type;
	}

	/**
	 * The value is lowercased with the default locale before storing, so "Merchandiser" becomes
	 * "merchandiser" and matches MERCHANDISER_TYPE. A null argument throws a NullPointerException,
	 * because toLowerCase is called on it.
	 */
	public void setType(String type) {
		this.type = type.toLowerCase();
	}

	public String getPhoto_inside() {
		return photo_inside;
	}

	/**
	 * Stored as given; the photo setters do not call Formats.replaceCharsForSql, unlike the name
	 * and comment setters.
	 */
	public void setPhoto_inside(String photo_inside) {
		this.photo_inside = photo_inside;
	}

	public String getPhoto_outside() {
		return photo_outside;
	}

	public void setPhoto_outside(String photo_outside) {
		this.photo_outside = photo_outside;
	}

	public int getHot_spot_shop() {
		return hot_spot_shop;
	}

	public void setHot_spot_shop(int hot_spot_shop) {
		this.hot_spot_shop = hot_spot_shop;
	}

	public int getPremium_mobile_store() {
		return premium_mobile_store;
	}

	public void setPremium_mobile_store(int premium_mobile_store) {
		this.premium_mobile_store = premium_mobile_store;
	}

	public int getContract_zv_ekv() {
		return contract_zv_ekv;
	}

	public void setContract_zv_ekv(int contract_zv_ekv) {
		this.contract_zv_ekv = contract_zv_ekv;
	}

	public int getCommission_discussed() {
		return commission_discussed;
	}

	public void setCommission_discussed(int commission_discussed) {
		this.commission_discussed = commission_discussed;
	}

	public int getHot_spot_poster() {
		return hot_spot_poster;
	}

	public void setHot_spot_poster(int hot_spot_poster) {
		this.hot_spot_poster = hot_spot_poster;
	}

	public String getHot_spot_poster_photo_before() {
		return hot_spot_poster_photo_before;
	}

	public void setHot_spot_poster_photo_before(String hot_spot_poster_photo_before) {
		this.hot_spot_poster_photo_before = hot_spot_poster_photo_before;
	}

	public String getHot_spot_poster_photo_after() {
		return hot_spot_poster_photo_after;
	}

	public void setHot_spot_poster_photo_after(String hot_spot_poster_photo_after) {
		this.hot_spot_poster_photo_after = hot_spot_poster_photo_after;
	}

	public int getChanged_flyer() {
		return changed_flyer;
	}

	public void setChanged_flyer(int changed_flyer) {
		this.changed_flyer = changed_flyer;
	}

	public int getSticker_attached() {
		return sticker_attached;
	}

	public void setSticker_attached(int sticker_attached) {
		this.sticker_attached = sticker_attached;
	}

	public int getWobber_attached() {
		return wobber_attached;
	}

	public void setWobber_attached(int wobber_attached) {
		this.wobber_attached = wobber_attached;
	}

	public int getPoster1_inside() {
		return poster1_inside;
	}

	public void setPoster1_inside(int poster1_inside) {
		this.poster1_inside = poster1_inside;
	}

	public String getPoster1_inside_name() {
		return poster1_inside_name;
	}

	/**
	 * Each of the six poster name setters passes its value through Formats.replaceCharsForSql,
	 * while the matching photo setters store their value unchanged.
	 */
	public void setPoster1_inside_name(String poster1_inside_name) {
		this.poster1_inside_name = Formats.replaceCharsForSql(poster1_inside_name);
	}

	public String getPoster1_inside_photo() {
		return poster1_inside_photo;
	}

	public void setPoster1_inside_photo(String poster1_inside_photo) {
		this.poster1_inside_photo = poster1_inside_photo;
	}

	public int getPoster2_inside() {
		return poster2_inside;
	}

	public void setPoster2_inside(int poster2_inside) {
		this.poster2_inside = poster2_inside;
	}

	public String getPoster2_inside_name() {
		return poster2_inside_name;
	}

	public void setPoster2_inside_name(String poster2_inside_name) {
		this.poster2_inside_name = Formats.replaceCharsForSql(poster2_inside_name);
	}

	public String getPoster2_inside_photo() {
		return poster2_inside_photo;
	}

	public void setPoster2_inside_photo(String poster2_inside_photo) {
		this.poster2_inside_photo = poster2_inside_photo;
	}

	public int getPoster3_inside() {
		return poster3_inside;
	}

	public void setPoster3_inside(int poster3_inside) {
		this.poster3_inside = poster3_inside;
	}

	public String getPoster3_inside_name() {
		return poster3_inside_name;
	}

	public void setPoster3_inside_name(String poster3_inside_name) {
		this.poster3_inside_name = Formats.replaceCharsForSql(poster3_inside_name);
	}

	public String getPoster3_inside_photo() {
		return poster3_inside_photo;
	}

	public void setPoster3_inside_photo(String poster3_inside_photo) {
		this.poster3_inside_photo = poster3_inside_photo;
	}

	public int getPoster1_outside() {
		return poster1_outside;
	}

	public void setPoster1_outside(int poster1_outside) {
		this.poster1_outside = poster1_outside;
	}

	public String getPoster1_outside_name() {
		return poster1_outside_name;
	}

	public void setPoster1_outside_name(String poster1_outside_name) {
		this.poster1_outside_name = Formats.replaceCharsForSql(poster1_outside_name);
	}

	public String getPoster1_outside_photo() {
		return poster1_outside_photo;
	}

	public void setPoster1_outside_photo(String poster1_outside_photo) {
		this.poster1_outside_photo = poster1_outside_photo;
	}

	public int getPoster2_outside() {
		return poster2_outside;
	}

	public void setPoster2_outside(int poster2_outside) {
		this.poster2_outside = poster2_outside;
	}

	public String getPoster2_outside_name() {
		return poster2_outside_name;
	}

	public void setPoster2_outside_name(String poster2_outside_name) {
		this.poster2_outside_name = Formats.replaceCharsForSql(poster2_outside_name);
	}

	public String getPoster2_outside_photo() {
		return poster2_outside_photo;
	}

	public void setPoster2_outside_photo(String poster2_outside_photo) {
		this.poster2_outside_photo = poster2_outside_photo;
	}

	public int getPoster3_outside() {
		return poster3_outside;
	}

	public void setPoster3_outside(int poster3_outside) {
		this.poster3_outside = poster3_outside;
	}

	public String getPoster3_outside_name() {
		return poster3_outside_name;
	}

	public void setPoster3_outside_name(String poster3_outside_name) {
		this.poster3_outside_name = Formats.replaceCharsForSql(poster3_outside_name);
	}

	public String getPoster3_outside_photo() {
		return poster3_outside_photo;
	}

	public void setPoster3_outside_photo(String poster3_outside_photo) {
		this.poster3_outside_photo = poster3_outside_photo;
	}

	public int getPromo_information() {
		return promo_information;
	}

	public void setPromo_information(int promo_information) {
		this.promo_information = promo_information;
	}

	public String getPromo_information_comment() {
		return promo_information_comment;
	}

	/**
	 * This and the other comment and competitor setters (reclamation, special promo, question,
	 * competitor_information) all route through Formats.replaceCharsForSql; readXML fills the same
	 * fields without it.
	 */
	public void setPromo_information_comment(String promo_information_comment) {
		this.promo_information_comment = Formats.replaceCharsForSql(promo_information_comment);
	}

	public int getReclamation_partner() {
		return reclamation_partner;
	}

	public void setReclamation_partner(int reclamation_partner) {
		this.reclamation_partner = reclamation_partner;
	}

	public String getReclamation_partner_comment() {
		return reclamation_partner_comment;
	}

	public void setReclamation_partner_comment(String reclamation_partner_comment) {
		this.reclamation_partner_comment = Formats.replaceCharsForSql(reclamation_partner_comment);
	}

	public int getSpecial_promo_made() {
		return special_promo_made;
	}

	public void setSpecial_promo_made(int special_promo_made) {
		this.special_promo_made = special_promo_made;
	}

	public String getSpecial_promo_made_comment() {
		return special_promo_made_comment;
	}

	public void setSpecial_promo_made_comment(String special_promo_made_comment) {
		this.special_promo_made_comment = Formats.replaceCharsForSql(special_promo_made_comment);
	}

	public String getSpecial_promo_made_photo() {
		return special_promo_made_photo;
	}

	public void setSpecial_promo_made_photo(String special_promo_made_photo) {
		this.special_promo_made_photo = special_promo_made_photo;
	}

	public String getCompetitor_information() {
		return competitor_information;
	}

	public void setCompetitor_information(String competitor_information) {
		this.competitor_information = Formats.replaceCharsForSql(competitor_information);
	}

	public int getQuestion_to_ad() {
		return question_to_ad;
	}

	public void setQuestion_to_ad(int question_to_ad) {
		this.question_to_ad = question_to_ad;
	}

	public String getQuestion_to_ad_comment() {
		return question_to_ad_comment;
	}

	public void setQuestion_to_ad_comment(String question_to_ad_comment) {
		this.question_to_ad_comment = Formats.replaceCharsForSql(question_to_ad_comment);
	}

	public int getPartner_ortel() {
		return partner_ortel;
	}

	public void setPartner_ortel(int partner_ortel) {
		this.partner_ortel = partner_ortel;
	}

	public int getPartner_1() {
		return partner_1;
	}

	public void setPartner_1(int partner_1) {
		this.partner_1 = partner_1;
	}

	public int getPartner_2() {
		return partner_2;
	}

	public void setPartner_2(int partner_2) {
		this.partner_2 = partner_2;
	}

	public int getSales_ortel() {
		return sales_ortel;
	}

	public void setSales_ortel(int sales_ortel) {
		this.sales_ortel = sales_ortel;
	}

	public int getSales_1() {
		return sales_1;
	}

	public void setSales_1(int sales_1) {
		this.sales_1 = sales_1;
	}

	public int getSales_2() {
		return sales_2;
	}

	public void setSales_2(int sales_2) {
		this.sales_2 = sales_2;
	}

	public String getReason_visit() {
		return reason_visit;
	}

	/**
	 * Stored unchanged, with no Formats.replaceCharsForSql step, although it is free text like the
	 * comment fields.
	 */
	public void setReason_visit(String reason_visit) {
		this.reason_visit = reason_visit;
	}

	public int getOrder_made_sim() {
		return order_made_sim;
	}

	public void setOrder_made_sim(int order_made_sim) {
		this.order_made_sim = order_made_sim;
	}

	public int getNew_akquisition() {
		return new_akquisition;
	}

	public void setNew_akquisition(int new_akquisition) {
		this.new_akquisition = new_akquisition;
	}

	public int getOrder_made_sim_count() {
		return order_made_sim_count;
	}

	public void setOrder_made_sim_count(int order_made_sim_count) {
		this.order_made_sim_count = order_made_sim_count;
	}

	public String getAdditional_advertising_needed() {
		return additional_advertising_needed;
	}

	/**
	 * Stored unchanged, like setReason_visit.
	 */
	public void setAdditional_advertising_needed(
			String additional_advertising_needed) {
		this.additional_advertising_needed = additional_advertising_needed;
	}

	public int getSales_products() {
		return sales_products;
	}

	public void setSales_products(int sales_products) {
		this.sales_products = sales_products;
	}

	public int getWrong_branding() {
		return wrong_branding;
	}

	public void setWrong_branding(int wrong_branding) {
		this.wrong_branding = wrong_branding;
	}

	public String getWrong_branding_photo_1() {
		return wrong_branding_photo_1;
	}

	public void setWrong_branding_photo_1(String wrong_branding_photo_1) {
		this.wrong_branding_photo_1 = wrong_branding_photo_1;
	}

	public String getWrong_branding_photo_2() {
		return wrong_branding_photo_2;
	}

	public void setWrong_branding_photo_2(String wrong_branding_photo_2) {
		this.wrong_branding_photo_2 = wrong_branding_photo_2;
	}

	public String getWrong_branding_photo_3() {
		return wrong_branding_photo_3;
	}

	public void setWrong_branding_photo_3(String wrong_branding_photo_3) {
		this.wrong_branding_photo_3 = wrong_branding_photo_3;
	}

	public boolean isOther_countries_tmp() {
		return other_countries_tmp;
	}

	/**
	 * The flag lives only in this object: getXML, insertIntoDB and readXML all leave it alone, so
	 * it is false again on any object rebuilt from XML.
	 */
	public void setOther_countries_tmp(boolean other_countries_tmp) {
		this.other_countries_tmp = other_countries_tmp;
	}
}
