/*
 * Acts as the app-wide hub for a field-service client: it holds the logged-in user, the current
 * branch and the visit being recorded, and it talks to the web service and to files under external
 * storage. init wires up the connector, the helper objects and a private SQLite database, then
 * restores the queued visits, daily statuses and status reports from their XML files. login hashes
 * the password, checks it with the server and, on success, pulls branch names, daily statuses,
 * messages, calendar and settings. Queued visits and status reports are written back to XML after
 * each change and uploaded, photos included, whenever the device counts as online. Most members
 * read fields that init fills, so init must run before any of them.
 */
package de.brasatia.admforce.data;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.CalendarContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.brasatia.admforce.SahdiaAuthActivity;
import de.brasatia.core.Formats;
import de.brasatia.core.MD5;
import de.brasatia.core.WebserviceConnector;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.jdom2.DocType;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class MainModel extends Application {
	public static final String DESIGN = "STANDARD";
	private static final String DATABASE_NAME = "admforce.db";

	/**
	 * Resolved once, when the class loads, from the external storage root; every XML file and
	 * photo folder used here sits below this directory.
	 */
	public static final String PATH = Environment.getExternalStorageDirectory()
			+ "/admforce/";
	public static final String PATH_ROOT = Environment
			.getExternalStorageDirectory() + "/";
	public static final String BRANCHE_IMAGE_FILE = PATH + "photo/"
			+ "/branche.jpeg";

	/**
	 * login, blockApp and isAppBlocked spell out the same file name as a literal next to
	 * PATH_ROOT, so a rename here has to be repeated there.
	 */
	public static final String BLOCKED_FILENAME = "saadm.dll";

	public static final String PORT = "443";

	public static final String IMAGE_DIRECTORY = "photo/";
	public static final String MESSAGE_IMAGES = "message_images";
	public static final String PRODUCT_IMAGES = "product_images";

	public static final String DAILY_START_FILENAME = "dailystart.xml";

	public static final String SETTINGS_FILENAME = "settings.xml";

	public static final String VISITS_FILENAME = "visits.xml";
	public static final String CALENDAR_FILENAME = "calendar.xml";
	public static final String CALENDAR_FILENAME_NEW = "calendarNeu.xml";

	public static final String MESSAGES_FILENAME = "messeges.xml";
	public static final String STATUS_FILENAME = "status.xml";
	public static final String STATUS_REPORT_FILENAME = "statusreport.xml";

	public static final String SALES_PRODUCTS_FILENAME = "sales_products.xml";

	public static final String CUSTOMERS_INTERNAL_SETTINGS_FILENAME = "customersSettings.xml";

	/**
	 * Read by scaleLayout; when the X factor is anything other than 1, that method also applies
	 * fixed negative margins.
	 */
	public static float SCALE_FACTOR_X = 1;
	public static float SCALE_FACTOR_Y = 1;

	/**
	 * The system property admforce.server points every server URL at another web service, for
	 * example "http://127.0.0.1:8080/"; without it the given hosts stay.
	 */
	static final String SERVER_SETTING = System.getProperty("admforce.server");

	/**
	 * Without the admforce.server property the default host is used; with it, the property value
	 * must end in a slash because paths are appended directly.
	 */
	public static final String SERVER_URL = SERVER_SETTING == null ? "https://www.fieldservice.example/" : SERVER_SETTING;

	/**
	 * Base for the WebserviceConnector built in init and for the image upload in uploadPhoto.
	 */
	public static final String SERVER = SERVER_URL + "webservice/";

	/**
	 * Pixel threshold for decodeFile: only images whose longer side exceeds it are decoded with
	 * power-of-two subsampling.
	 */
	final int IMAGE_MAX_SIZE = 1024;

	/**
	 * Empty unless the server property is set; getBrancheImageContent then builds its URL from the
	 * bare branch number, which has no protocol, so new URL throws MalformedURLException and the
	 * method returns "".
	 */
	public static final String IMAGE_BASE_URL = SERVER_SETTING == null ? "" : SERVER_SETTING + "branch_images/";

	public static final String SERVER_IMAGE_URL = SERVER_URL + "message_images/";
	public static final String SERVER_PRODUCTS_IMAGE_URL = SERVER_URL + "products/";

	public static final String[] anrede_items = { "", "Herr", "Frau" };

	public static final Object DUMMY_BRANCHE_NUMBER = "123456";

	WebserviceConnector webserviceConnector;
	User user;

	Branche branche;
	Visitprotocoll visitprotocoll;
	VisitMessages messanger;
	UserCalendar calendar;
	Settings settings;
	CustomersInternalSettings customersInternalSettings;

	/**
	 * An empty number means no branch is preset for the calendar, and
	 * getCalendarBrancheSelectedSpecialName then returns "".
	 */
	String calendarPresetBranche_number = "";
	String calendarPresetBranche_name = "";

	/**
	 * Set only by updateLocation and null until then, or when neither the best provider nor the
	 * network provider has a last known fix.
	 */
	Location location;

	boolean isItemsDeliverySaved = false;

	LocationManager locationManager;

	/**
	 * Display labels filled by loadBranchesData in server order, one per branch.
	 */
	String[] brancheNames = {};

	boolean isUserVerified = false;
	boolean brancheFixed = false;
	boolean visitprotocollFinished = false;

	/**
	 * init overwrites only year, month and day, so the hour, minute and second remain those of the
	 * moment this field was created.
	 */
	Calendar loginDate = Calendar.getInstance();

	boolean isManuelVisit = false;

	/**
	 * Stays -1 until setGsmSignalStrength is called, and isOnline needs more than 8 on mobile
	 * data, so a mobile connection counts as offline before the first update.
	 */
	int gsmSignalStrength = -1;
	Context context = null;
	SQLiteDatabase database = null;

	// local values
	Branche[] branchesLocations = {};

	/**
	 * Visits waiting for upload, mirrored to visits.xml by saveVisits; uploadVisit removes an
	 * entry only after its record is inserted on the server.
	 */
	LinkedList<Visitprotocoll> openVisitprotocollList = new LinkedList<Visitprotocoll>();

	/**
	 * At most one report per status date, as addDailyStatusReport keeps it; mirrored to
	 * statusreport.xml and emptied by uploadDailyStatusReports.
	 */
	LinkedList<DailyStatusReport> dailyStatusReportList = new LinkedList<DailyStatusReport>();

	/**
	 * Maps "company - street" to company_2; filled by loadBranchesData and checked first by
	 * getBrancheCompany_2.
	 */
	Hashtable<String, String> branchesHash = new Hashtable<String, String>();

	LinkedList<SalesProducts> salesProducts = new LinkedList<SalesProducts>();
	/**
	 * Once the server list has been loaded, offline calls to updateSalesProducts keep the list in
	 * memory instead of reading the cache file again.
	 */
	boolean salesProductsUpdated = false;

	SahdiaAuthActivity mainActivity = null;

	/**
	 * After loadDailyStatusXml or loadDailyStatus it holds at least one entry, because both fall
	 * back to addDailyStatusDefault, and setDailyStatusWorking relies on index 0.
	 */
	DailyStatus[] dailyStatusArray = {};

	public void init(SahdiaAuthActivity mainActivity) {

		this.mainActivity = mainActivity;

		// The connector is shared by every server call in this class and receives its credentials
		// later, in login.
		webserviceConnector = new WebserviceConnector(SERVER, PORT);
		user = new User(this);
		branche = new Branche(this);
		visitprotocoll = new Visitprotocoll(this);
		messanger = new VisitMessages(this);

		customersInternalSettings = new CustomersInternalSettings(this);

		// The application context must be known before the database opens, and Settings is built
		// only afterwards because it is handed that database.
		context = mainActivity.getApplicationContext();
		database = context.openOrCreateDatabase(DATABASE_NAME,
				Context.MODE_PRIVATE, null);

		settings = new Settings(this, database);

		calendar = new UserCalendar(this);

		GregorianCalendar date = new GregorianCalendar();
		loginDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
				date.get(Calendar.DATE));

		// mkdirs also creates missing parents, so the photo folder can be made in the next step
		// even on a fresh device.
		File dir = new File(PATH);
		if (!(dir.exists() && dir.isDirectory())) {
			dir.mkdirs();
		}

		String path_signature = PATH + IMAGE_DIRECTORY;
		dir = new File(path_signature);
		if (!(dir.exists() && dir.isDirectory())) {
			dir.mkdirs();
		}

		// Only local files are read here; server data arrives later, through loadData after a
		// successful login.
		loadVisits();
		loadDailyStatusXml();
		loadDailyStatusReports();
	}

	/**
	 * Parses versionName as a double, so "2.1" gives 2.1 while "2.1.3" throws
	 * NumberFormatException and yields 0; note that "2.10" becomes 2.1.
	 */
	public double getVersion() {
		PackageInfo info;

		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
			return Double.valueOf(info.versionName);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Reads only the last known fix and never requests a new one: it tries the best enabled
	 * provider for coarse accuracy first, then the network provider.
	 */
	public void updateLocation() {
		// aktuelle Geo-Koordinaten anfragen
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Criteria
		Criteria crit = new Criteria();
		crit.setAccuracy(Criteria.ACCURACY_COARSE);
		// Provider
		String provider = locationManager.getBestProvider(crit, true);
		location = locationManager.getLastKnownLocation(provider);

		if (location == null) {
			location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

	}

	/**
	 * Runs after login has verified the user; every step asks the server, and loadDailyStatus also
	 * rewrites status.xml for the next offline start.
	 */
	private void loadData() {

		loadBranchesData();
		loadDailyStatus();

		messanger.updateMessages();

		calendar.intCalendar();

		settings.loadData();

		customersInternalSettings.updateSettings();

	}

	/**
	 * A null reply from the server gives an empty array, which the default status then replaces;
	 * id, allow_date, allow_time and active go through Integer.valueOf, so a non-numeric value
	 * throws NumberFormatException up to the caller.
	 */
	private void loadDailyStatus() {
		String[][] loginData = new String[1][2];
		loginData[0][0] = "module";
		loginData[0][1] = "getDailyStatusList";

		JSONArray array = getWebserviceConnector().getResult("daily_status.php", loginData);
		dailyStatusArray = new DailyStatus[array == null ? 0 : array.size()];

		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				DailyStatus status = new DailyStatus(this);
				JSONObject jsonData = (JSONObject) array.get(i);

				status.setId(Integer.valueOf(String.valueOf(jsonData.get("id"))));
				status.setDaily_status_name(String.valueOf(jsonData.get("daily_status_name")));
				status.setAllow_date(Integer.valueOf(String.valueOf(jsonData.get("allow_date"))));
				status.setAllow_time(Integer.valueOf(String.valueOf(jsonData.get("allow_time"))));
				status.setActive(Integer.valueOf(String.valueOf(jsonData.get("active"))));

				dailyStatusArray[i] = status;
			}
		}

		if (dailyStatusArray.length == 0) {
			addDailyStatusDefault();
		}

		// Written even when only the default was added, so the next loadDailyStatusXml without a
		// network finds the same list.
		saveDailyStatus(false);

	}

	/**
	 * Builds labels and the lookup table from the same rows. Given company_2 4711, company Shop,
	 * street Main 1, postcode 12345 and city Town, the label is "[ 4711 ]  - Shop - Main 1 ( 12345
	 * Town )" and the key "Shop - Main 1" maps to "4711"; a missing JSON key shows up as the text
	 * "null".
	 */
	public void loadBranchesData() {
		branchesHash.clear();
		String[][] loginData = new String[1][2];
		loginData[0][0] = "module";
		loginData[0][1] = "getBranchesNames";

		JSONArray array = getWebserviceConnector().getResult("branches.php", loginData);
		brancheNames = new String[array == null ? 0 : array.size()];
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				JSONObject jsonData = (JSONObject) array.get(i);
				String city = String.valueOf(jsonData.get("city"));
				brancheNames[i] = "[ " + String.valueOf(jsonData.get("company_2"))
						+ " ]  - "
						+ String.valueOf(jsonData.get("company")) + " - "
						+ String.valueOf(jsonData.get("street")) + " ( "
						+ String.valueOf(jsonData.get("postcode")) + " " + city
						+ " )";
				branchesHash.put(String.valueOf(jsonData.get("company")) + " - "
						+ String.valueOf(jsonData.get("street")),
						String.valueOf(jsonData.get("company_2")));
			}
		}
	}

	/**
	 * Uses the same layout as the labels from loadBranchesData, so the current branch can be
	 * matched against that list; a branch id of 0 means no branch is loaded and gives "".
	 */
	public String getBrancheSelectedSpecialName() {
		String brancheSelentedSpecialName = "";
		if (branche != null) {
			if (branche.getBranchesDetailsId() != 0) {
				String city = branche.getCity();
				brancheSelentedSpecialName = "[ " + branche.getCompany_2() + " ]  - "
						+ branche.getCompany() + " - " + branche.getStreet()
						+ " ( " + branche.getPostcode() + " " + city + " )";
			}
		}

		return brancheSelentedSpecialName;
	}

	/**
	 * With number 4711 and name Shop this yields "[ 4711 ]  - Shop )", a shorter form than the
	 * branch labels.
	 */
	public String getCalendarBrancheSelectedSpecialName() {
		String brancheSelentedSpecialName = "";

		if (!calendarPresetBranche_number.equals("")) {
			brancheSelentedSpecialName = "[ " + calendarPresetBranche_number
					+ " ]  - " + calendarPresetBranche_name + " )";
		}

		return brancheSelentedSpecialName;
	}
	
	
	/**
	 * Same label as the no-argument version, built from the given branch instead of the current
	 * one.
	 */
	public String getBrancheSelectedSpecialName(Branche myBranche) {
		String brancheSelentedSpecialName = "";
		if (myBranche != null) {
			if (myBranche.getBranchesDetailsId() != 0) {
				String city = myBranche.getCity();
				brancheSelentedSpecialName = "[ " + myBranche.getCompany_2() + " ]  - "
						+ myBranche.getCompany() + " - " + myBranche.getStreet()
						+ " ( " + myBranche.getPostcode() + " " + city + " )";
			}
		}

		return brancheSelentedSpecialName;
	}

	/**
	 * Plays the default alarm, falling back to the notification sound and then the ringtone, and
	 * blocks the calling thread for the whole duration.
	 */
	public void alarmSound(int seconds) {

		Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_ALARM);
		// If I can't get alarm let me get notification
		if (alert == null)
			alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// If I can't get notification let me get ringtone
		if (alert == null)
			alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

		Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), alert);
		r.play();

		// Multiplied as int before widening to long, so 5 seconds gives 5000 ms; an interrupt ends
		// the sleep early and the sound is still stopped.
		long millis = seconds * 1000;

		try {
			Thread.sleep(millis);
		} catch (InterruptedException ex) {

		}

		r.stop();

	}

	/**
	 * Wi-Fi always counts as online, while mobile data counts only for the listed UMTS, HSPA and
	 * LTE subtypes with a stored strength above 8; LTE at 12 gives true, at 8 false, and any other
	 * network type gives false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			} else if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS
					|| netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA
					|| netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPA
					|| netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPAP
					|| netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE
					|| netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSUPA) {
				return getGsmSignalStrength() > 8;
			}
		}
		return false;
	}

	/**
	 * The MD5 hex of the password serves both as the connector's authentication data and as the
	 * login form field. A null reply means the server was not reached: a toast is shown and
	 * nothing is blocked. An empty reply writes the block marker and leaves the user unverified,
	 * and only a non-empty reply logs in.
	 */
	public boolean login() {

		MD5 md5 = new MD5();

		md5.init();
		char[] charPassword = getUser_2().getPassword().toCharArray();
		md5.update(charPassword, charPassword.length);
		md5.md5final();

		getWebserviceConnector().setAuthentificationData(getUser_2().getUsername(), md5.toHexString());
		String[][] loginData = new String[2][2];
		loginData[0][0] = "username";
		loginData[0][1] = getUser_2().getUsername();
		loginData[1][0] = "password";
		loginData[1][1] = md5.toHexString();

		JSONArray array = getWebserviceConnector().getResult("login.php", loginData);

		if (array == null) {

			// The model may be called off the main thread, so the toast is posted to the
			// activity's UI thread.
			mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Toast msg = Toast.makeText(
							MainModel.this,
							"Der Server ist derzeit nicht erreichbar",
							Toast.LENGTH_LONG);

					// Centres the toast and halves its default offsets.
					msg.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL, msg.getXOffset() / 2,
							msg.getYOffset() / 2);
					msg.show();
				}
			});
		} else {

			if (array.size() > 0) {
				JSONObject jsonData = (JSONObject) array.get(0);
				// userId must be numeric; user_type is always set, becoming "null" when absent,
				// while name and email are overwritten only when present.
				getUser_2().setId(Integer.valueOf(String.valueOf(jsonData.get("userId"))));

				if (jsonData.get("firstname") != null)
					getUser_2().setFirstname(String.valueOf(jsonData.get("firstname")));
				if (jsonData.get("lastname") != null)
					getUser_2().setLastname(String.valueOf(jsonData.get("lastname")));
				if (jsonData.get("email") != null)
					getUser_2().setEmail(String.valueOf(jsonData.get("email")));

				getUser_2().setUser_type(String.valueOf(jsonData.get("user_type")));

				setUserVerified(true);

				// Loading server data before returning means that by the time login reports true,
				// the branch names, statuses and settings are current.
				loadData();

				// A successful login removes the block marker that an earlier rejected login
				// wrote.
				File file = new File(PATH_ROOT + "saadm.dll");
				if (file.exists()) {
					file.delete();
				}

				return true;
			}
		}

		// Reached only for an empty reply, because a non-empty one has already returned true.
		if (array != null) {
			blockApp();
		}

		setUserVerified(false);
		return false;
	}

	public boolean isUserVerified() {
		return isUserVerified;
	}

	public void setUserVerified(boolean isUserVerified) {
		this.isUserVerified = isUserVerified;
	}

	public User getUser_2() {
		return user;
	}

	public WebserviceConnector getWebserviceConnector() {
		return webserviceConnector;
	}

	public Branche getBranche() {
		return branche;
	}

	public Location getLocation() {
		return location;
	}

	/**
	 * Offline or unverified calls leave the current branch untouched and return false; otherwise
	 * the current branch is replaced, and the result tells whether the server knew the number,
	 * since an id of 0 means not found.
	 */
	public boolean loadBranche(String brancheNumber) {
		if (isUserVerified && isOnline()) {
			branche = new Branche(this);
			branche.loadBranchesDetails(brancheNumber);

			return branche.getBranchesDetailsId() != 0;
		}
		return false;
	}
	
	/**
	 * Unlike loadBranche, this does not replace the current branch; callers receive null when
	 * offline or unverified.
	 */
	public Branche getBranche(String brancheNumber) {
		if (isUserVerified && isOnline()) {
			Branche getbranche = new Branche(this);
			getbranche.loadBranchesDetails(brancheNumber);
			return getbranche;
		}
		return null;
	}
	
	/**
	 * Reads the customer's visit rhythm from the internal settings of the branch's customer; it is
	 * 0 for an empty number, when offline, or when no value is stored.
	 */
	public int getRhytmusVisitDaysFromBranche(String branche_number) {
		if ((!branche_number.equals("")) && isOnline() && isUserVerified()) {

			Branche branche = getBranche(branche_number);
			String visit_rhytmus_days = getCustomersInternalSettings().getValue(
					branche.getCustomers_id(), CustomersInternalSettings.KEY_VISIT_RHYTMUS_DAYS);
			if (visit_rhytmus_days != null) {
				return Integer.valueOf(visit_rhytmus_days);
			}
		}
		return 0;
	}


	public boolean isBrancheFixed() {
		return brancheFixed;
	}

	/**
	 * Formatted in the device's default time zone; visits and status reports use it as their date
	 * key.
	 */
	public String getCurrentSqlDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date dt = new Date();
		return df.format(dt);
	}

	public String getCurrentSqlTimestamp() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = new Date();
		return df.format(dt);
	}

	/**
	 * Each call, whatever the flag, starts a fresh visit protocol from the current branch and user
	 * and stamps its start time and date, dropping any unsaved protocol; setManuelVisit therefore
	 * has to come after this call.
	 */
	public void setBrancheFixed(boolean brancheFixed) {

		this.brancheFixed = brancheFixed;

		visitprotocoll = new Visitprotocoll(this);
		visitprotocoll.setType(getUser_2().getUser_type());
		visitprotocoll.setBranche_id(branche.getBranchesDetailsId());
		visitprotocoll.setBranche_number(branche.getCompany_2());
		visitprotocoll.setCompany(branche.getCompany());
		visitprotocoll.setUser_id(getUser_2().getId());
		visitprotocoll.setUsername(getUser_2().getUsername());
		visitprotocoll.setVisit_start(getCurrentSqlTimestamp());
		visitprotocoll.setVisit_date(getCurrentSqlDate());
	}

	public String[] getBrancheNames() {
		return brancheNames;
	}

	public void setBrancheNames(String[] brancheNames) {
		this.brancheNames = brancheNames;
	}

	public Visitprotocoll getVisitprotocoll() {
		return visitprotocoll;
	}

	/**
	 * Looks in the local table first, and only when that misses and the device is online does it
	 * ask the server; server answers are not added to the table. Returns "" when nothing is found.
	 */
	public String getBrancheCompany_2(String company, String street) {
		if (isOnline() && isUserVerified()) {
			if (branchesHash.containsKey(company + " - " + street)) {
				return branchesHash.get(company + " - " + street);
			} else {
				String[][] loginData = new String[3][2];
				loginData[0][0] = "module";
				loginData[0][1] = "getBrancheCompany_2FromName";
				loginData[1][0] = "company";
				loginData[1][1] = company;
				loginData[2][0] = "street";
				loginData[2][1] = street;

				JSONArray array = getWebserviceConnector().getResult("branches.php",
						loginData);
				if (array != null && array.size() > 0) {
					JSONObject jsonData = (JSONObject) array.get(0);
					return String.valueOf(jsonData.get("company_2"));
				}
			}
		} else {
			if (branchesHash.containsKey(company + " - " + street)) {
				return branchesHash.get(company + " - " + street);
			}
		}
		return "";
	}

	public boolean isVisitprotocollFinished() {
		return visitprotocollFinished;
	}

	public void setVisitprotocollFinished(boolean visitprotocollFinished) {
		this.visitprotocollFinished = visitprotocollFinished;
	}

	/**
	 * Steps in order: persist the queue, stamp the end time, append the current visit, try to
	 * upload it, reset the working state, then persist again, so the file always matches what is
	 * still pending.
	 */
	public boolean saveVisit() {

		saveVisits(false);

		boolean uploaded = false;

		visitprotocoll.setVisit_end(getCurrentSqlTimestamp());
		visitprotocoll.setVisit_date(getCurrentSqlDate());
		openVisitprotocollList.add(visitprotocoll);

		// A blank branch number keeps the visit queued without an upload attempt, even when
		// online.
		if (isOnline() && isUserVerified()
				&& !visitprotocoll.getBranche_number().trim().equals("")) {
			// An id of 0 means the branch was never resolved; it is looked up by its base number,
			// and the visit uploads only when the server knows that branch.
			if (visitprotocoll.getBranche_id() == 0) {

				Branche branche = getBranche(visitprotocoll.getBase_branche_number());
				if (branche.getBranchesDetailsId() != 0) {
					visitprotocoll.setBranche_id(branche.getBranchesDetailsId());
					visitprotocoll.setCompany(branche.getCompany());
					uploadVisit(openVisitprotocollList.size() - 1);
					uploaded = true;
				} else {
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast msg = Toast.makeText(
									MainModel.this,
									"Bitte korrigieren Sie die Filialdaten beim \u00dcbertragen !!",
									Toast.LENGTH_LONG);
							msg.setGravity(Gravity.CENTER_HORIZONTAL
									| Gravity.CENTER_VERTICAL, msg.getXOffset() / 2,
									msg.getYOffset() / 2);
							msg.show();
						}
					});
				}

			} else {
				uploadVisit(openVisitprotocollList.size() - 1);
				uploaded = true;
			}
		}

		// resetAll replaces the visit object, but the queued entry keeps its reference to the
		// finished protocol.
		resetAll();
		saveVisits(false);

		return uploaded;
	}

	/**
	 * pos indexes openVisitprotocollList; this method does not rewrite visits.xml, so the caller
	 * must save the list afterwards.
	 */
	public boolean uploadVisit(int pos) {

		if (openVisitprotocollList.get(pos).insertIntoDB()) {

			// Photo results do not affect removal; an empty name returns "0" at once, and files
			// that fail to upload stay in the photo folder for uploadAllFilesFromSignatory.
			uploadPhoto(openVisitprotocollList.get(pos).getHot_spot_poster_photo_after());
			uploadPhoto(openVisitprotocollList.get(pos).getHot_spot_poster_photo_before());
			uploadPhoto(openVisitprotocollList.get(pos).getPhoto_outside());
			uploadPhoto(openVisitprotocollList.get(pos).getPoster1_inside_photo());
			uploadPhoto(openVisitprotocollList.get(pos).getPoster2_inside_photo());
			uploadPhoto(openVisitprotocollList.get(pos).getPoster3_inside_photo());
			uploadPhoto(openVisitprotocollList.get(pos).getPoster1_outside_photo());
			uploadPhoto(openVisitprotocollList.get(pos).getPoster2_outside_photo());
			uploadPhoto(openVisitprotocollList.get(pos).getPoster3_outside_photo());
			uploadPhoto(openVisitprotocollList.get(pos).getSpecial_promo_made_photo());

			uploadPhoto(openVisitprotocollList.get(pos).getWrong_branding_photo_1());
			uploadPhoto(openVisitprotocollList.get(pos).getWrong_branding_photo_2());
			uploadPhoto(openVisitprotocollList.get(pos).getWrong_branding_photo_3());

			uploadPhoto(openVisitprotocollList.get(pos).getOrtel_display_photo());
			uploadPhoto(openVisitprotocollList.get(pos).getVisit_rl_signature());
			openVisitprotocollList.remove(pos);
			return true;
		}

		return false;
	}

	/**
	 * Stamps the current user on each report before inserting it, because reports can be created
	 * before the user id is known; the list is then emptied and the file rewritten, whatever the
	 * inserts returned.
	 */
	public void uploadDailyStatusReports() {

		for (int i = 0; i < dailyStatusReportList.size(); i++) {
			dailyStatusReportList.get(i).setUser_id(getUser_2().getId());
			dailyStatusReportList.get(i).setUsername(getUser_2().getUsername());
			dailyStatusReportList.get(i).insertIntoDB();
		}

		dailyStatusReportList.clear();
		saveDailyStatusReports(false);
	}

	public void addDailyStatusReport(String date, DailyStatus dailyStatus, String time_start, String time_end) {

		DailyStatusReport report = new DailyStatusReport(this);
		report.setStatus_date(date);

		report.setStatus_id(dailyStatus.getId());
		report.setStatus_name(dailyStatus.getDaily_status_name());
		report.setUser_id(getUser_2().getId());
		
		report.setTime_start(time_start);
		report.setTime_end(time_end);
		
		report.setUsername(getUser_2().getUsername());

		// Keeps one report per date: with reports for days A and B queued, a new report for B
		// replaces it and the list stays at two, while a report for C is appended.
		if (dailyStatusReportList.size() == 0) {
			dailyStatusReportList.add(report);
		} else {
			// replace the report of the same date, otherwise append it once
			boolean replaced = false;
			for (int i = 0; i < dailyStatusReportList.size(); i++) {
				if (dailyStatusReportList.get(i).getStatus_date().equals(date)) {
					dailyStatusReportList.set(i, report);
					replaced = true;
				}
			}
			if (!replaced) {
				dailyStatusReportList.add(report);
			}
		}

		saveDailyStatusReports(false);
	}

	/**
	 * Only .jpg and .png files are sent; each is first recompressed in place by decodeFile. A
	 * reply of "1" deletes the local file, any other reply is returned and the file kept. An empty
	 * name, a missing file or another extension gives "0".
	 */
	public String uploadPhoto(String filename) {
		if (!filename.equals("")) {
			String path = PATH + IMAGE_DIRECTORY;
			String fotoFilename = path + "/" + filename;

			File file = new File(fotoFilename);
			if (file.exists()) {

				// A .png goes through the same JPEG recompression, but it keeps its name and is
				// sent as image/png.
				if (file.getName().endsWith(".jpg")) {
					decodeFile(file);
					Map<String, String> parmas = new HashMap<String, String>();

					String replay = multipartRequest(SERVER + "upload_image.php",
							parmas, path + filename, "image", "image/jpg");

					if (replay.equals("1")) {
						file.delete();
					}
					return replay;
				} else if (file.getName().endsWith(".png")) {
					decodeFile(file);
					Map<String, String> parmas = new HashMap<String, String>();

					String replay = multipartRequest(SERVER + "upload_image.php",
							parmas, path + filename, "image", "image/png");

					if (replay.equals("1")) {
						file.delete();
					}
					return replay;
				}
			}
		}
		return "0";
	}

	/**
	 * Writes the multipart body by hand: one part for the file under filefield, using the last
	 * path segment as its filename, then one text part per entry of parmas, then the closing
	 * boundary. Any exception, including the IOException that HttpURLConnection raises on reading
	 * an error response, returns "0".
	 */
	public String multipartRequest(String urlTo, Map<String, String> parmas,
			String filepath, String filefield, String fileMimeType) {
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;
		InputStream inputStream = null;
		String twoHyphens = "--";
		// The boundary contains the current milliseconds, so two uploads in the same millisecond
		// use the same boundary.
		String boundary = "*****" + Long.toString(System.currentTimeMillis())
				+ "*****";
		String lineEnd = "\r\n";
		String result = "";
		int bytesRead, bytesAvailable, bufferSize;
		byte[] buffer;

		int maxBufferSize = 1 * 1024 * 1024;
		// The last element after splitting on "/" is the bare file name that the server receives.
		String[] q = filepath.split("/");
		int idx = q.length - 1;

		try (FileInputStream fileInputStream = new FileInputStream(new File(filepath))) {

			URL url = new URL(urlTo);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);

			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("User-Agent",
					"Android Multipart HTTP Client 1.0");
			connection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			outputStream = new DataOutputStream(connection.getOutputStream());
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream
					.writeBytes("Content-Disposition: form-data; name=\"" + filefield
							+ "\"; filename=\"" + q[idx] + "\"" + lineEnd);
			outputStream.writeBytes("Content-Type: " + fileMimeType + lineEnd);
			outputStream.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);

			outputStream.writeBytes(lineEnd);

			// Chunks are sized by available(), capped at 1 MiB; once it reports 0, read asks for
			// zero bytes, returns 0, and the loop ends.
			bytesAvailable = fileInputStream.available();
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			buffer = new byte[bufferSize];

			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			while (bytesRead > 0) {
				outputStream.write(buffer, 0, bytesRead);
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			}
			outputStream.writeBytes(lineEnd);

			for (String key : parmas.keySet()) {
				String value = parmas.get(key);

				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				outputStream.writeBytes("Content-Disposition: form-data; name=\""
						+ key + "\"" + lineEnd);
				outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(value);
				outputStream.writeBytes(lineEnd);
			}

			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			// A non-200 code is only printed; the following getInputStream call is what turns an
			// error status into the "0" result.
			if (200 != connection.getResponseCode()) {
				System.out.println("Failed to upload code:"
						+ connection.getResponseCode() + " "
						+ connection.getResponseMessage());
			}

			inputStream = connection.getInputStream();

			result = this.convertStreamToString(inputStream);

			fileInputStream.close();
			inputStream.close();
			outputStream.flush();
			outputStream.close();
		} catch (Exception e) {
			Log.e("multipartRequest", "Exception: " + e.getMessage());
			e.printStackTrace();
			return "0";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

	/**
	 * Drops the line breaks while joining, so a reply of "1\n" becomes "1" and matches the check
	 * in uploadPhoto; the stream is closed in every case.
	 */
	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return sb.toString();
	}

	/**
	 * Rewrites the whole file from the queue each time; every call in this class passes false, so
	 * no DTD reference is written. Write failures are only logged.
	 */
	public void saveVisits(boolean docTypeAvailable) {

		Element root = new Element("visits");
		Document doc = new Document(root);

		if (docTypeAvailable) {
			DocType doctype = new DocType("visits", "visits.dtd");
			doc.setDocType(doctype);
		}

		for (int i = 0; i < openVisitprotocollList.size(); i++) {
			Element visit = openVisitprotocollList.get(i).getXML();
			root.addContent(visit);
		}

		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());

		FileOutputStream output;
		try {
			output = new FileOutputStream(PATH + VISITS_FILENAME);

			outputter.output(doc, output);
			output.close();
		} catch (FileNotFoundException e) {
			Log.e("saveVisits", "FileNotFoundException: " + e.getMessage());
		} catch (IOException e) {
			Log.e("saveVisits", "IOException: " + e.getMessage());
		}
	}

	/**
	 * Same scheme as saveVisits, for the report queue; an empty queue leaves a file with just the
	 * root element.
	 */
	public void saveDailyStatusReports(boolean docTypeAvailable) {

		Element root = new Element("daily_status");
		Document doc = new Document(root);

		if (docTypeAvailable) {
			DocType doctype = new DocType("daily_status", "daily_status.dtd");
			doc.setDocType(doctype);
		}

		for (int i = 0; i < dailyStatusReportList.size(); i++) {
			Element daily_report = dailyStatusReportList.get(i).getXML();
			root.addContent(daily_report);
		}

		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());

		FileOutputStream output;
		try {
			output = new FileOutputStream(PATH + STATUS_REPORT_FILENAME);

			outputter.output(doc, output);
			output.close();
		} catch (FileNotFoundException e) {
			Log.e("saveDailyStatusReports", "FileNotFoundException: " + e.getMessage());
		} catch (IOException e) {
			Log.e("saveDailyStatusReports", "IOException: " + e.getMessage());
		}
	}

	/**
	 * Writes dailyStatusArray as it stands, default entry included, for loadDailyStatusXml to read
	 * back.
	 */
	public void saveDailyStatus(boolean docTypeAvailable) {

		Element root = new Element("status");
		Document doc = new Document(root);

		if (docTypeAvailable) {
			DocType doctype = new DocType("status", "status.dtd");
			doc.setDocType(doctype);
		}

		for (int i = 0; i < dailyStatusArray.length; i++) {
			Element daily_status = dailyStatusArray[i].getXML();
			root.addContent(daily_status);
		}

		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());

		FileOutputStream output;
		try {
			output = new FileOutputStream(PATH + STATUS_FILENAME);

			outputter.output(doc, output);
			output.close();
		} catch (FileNotFoundException e) {
			Log.e("saveDailyStatus", "FileNotFoundException: " + e.getMessage());
		} catch (IOException e) {
			Log.e("saveDailyStatus", "IOException: " + e.getMessage());
		}
	}

	/**
	 * The queue is cleared first, so a missing or unreadable file leaves it empty rather than
	 * holding stale entries; only direct children named visit are read.
	 */
	public void loadVisits() {
		openVisitprotocollList.clear();

		try (FileInputStream input = new FileInputStream(PATH + VISITS_FILENAME)) {
			SAXBuilder sxbuild = new SAXBuilder();
			Document doc = sxbuild.build(input);

			List<Element> list = doc.getRootElement().getChildren("visit");

			for (int i = 0; i < list.size(); i++) {
				Visitprotocoll visitprotocoll = new Visitprotocoll(this);
				visitprotocoll.readXML(list.get(i));
				openVisitprotocollList.add(visitprotocoll);
			}
		} catch (JDOMException e) {
			Log.e("loadVisits", "JDOMException: " + e.getMessage());
		} catch (IOException e) {
			Log.e("loadVisits", "Fehler beim Einlesen der Datei: " + e.getMessage());
		}
	}

	/**
	 * Reads direct children named daily_status beneath a root element of the same name, which
	 * matches what saveDailyStatusReports writes.
	 */
	public void loadDailyStatusReports() {
		dailyStatusReportList.clear();

		try (FileInputStream input = new FileInputStream(PATH + STATUS_REPORT_FILENAME)) {
			SAXBuilder sxbuild = new SAXBuilder();
			Document doc = sxbuild.build(input);

			List<Element> list = doc.getRootElement().getChildren("daily_status");

			DailyStatusReport report;
			for (int i = 0; i < list.size(); i++) {
				report = new DailyStatusReport(this);
				report.readXML(list.get(i));
				dailyStatusReportList.add(report);
			}

		} catch (JDOMException e) {
			Log.e("loadDailyStatusReports", "JDOMException: " + e.getMessage());
		} catch (IOException e) {
			Log.e("loadDailyStatusReports", "Fehler beim Einlesen der Datei: " + e.getMessage());
		}
	}

	/**
	 * Parsed entries are collected in a temporary list and copied over only after the whole file
	 * has been read; a missing, unreadable or empty file falls back to the single default status.
	 */
	public void loadDailyStatusXml() {
		LinkedList<DailyStatus> statusTemp = new LinkedList<DailyStatus>();
		
		try (FileInputStream input = new FileInputStream(PATH + STATUS_FILENAME)) {
			SAXBuilder sxbuild = new SAXBuilder();
			Document doc = sxbuild.build(input);

			List<Element> list = doc.getRootElement().getChildren("status");

			DailyStatus dailyStatus;
			for (int i = 0; i < list.size(); i++) {
				dailyStatus = new DailyStatus(this);
				dailyStatus.readXML(list.get(i));
				statusTemp.add(dailyStatus);
			}
			
			dailyStatusArray = new DailyStatus[statusTemp.size()];
			for (int i = 0; i < statusTemp.size(); i++) {
				dailyStatusArray[i] = statusTemp.get(i);
			}
			
			if (dailyStatusArray.length == 0) {
				addDailyStatusDefault();
			}
			
		} catch (JDOMException e) {
			Log.e("loadDailyStatusReports", "JDOMException: " + e.getMessage());
			addDailyStatusDefault();
		} catch (IOException e) {
			Log.e("loadDailyStatusReports", "Fehler beim Einlesen der Datei: " + e.getMessage());
			addDailyStatusDefault();
		}
	}

	public LinkedList<Visitprotocoll> getOpenVisitprotocollList() {
		return openVisitprotocollList;
	}

	/**
	 * Called after each saved visit: branch and visit start empty, the visit keeps the user's
	 * type, and the fixed, finished and manual flags are cleared.
	 */
	public void resetAll() {
		branche = new Branche(this);
		visitprotocoll = new Visitprotocoll(this);
		visitprotocoll.setType(getUser_2().getUser_type());
		brancheFixed = false;
		visitprotocollFinished = false;
		isManuelVisit = false;
	}

	/**
	 * Compares getVersion with the server's value as doubles; because getVersion falls back to 0,
	 * any positive server value then counts as newer. Offline, unverified or an empty reply give
	 * false.
	 */
	public boolean isNewVersionAvailable() {
		if (isOnline() && isUserVerified) {
			String[][] data = new String[1][2];
			data[0][0] = "module";
			data[0][1] = "version";

			JSONArray array = getWebserviceConnector().getResult("settings.php", data);
			if (array != null && array.size() > 0) {
				JSONObject jsonData = (JSONObject) array.get(0);
				if (getVersion() < Double.valueOf(String.valueOf(jsonData.get("value")))) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Fetched once per process and cached; an empty or failed reply leaves the array at length 0,
	 * so the next call asks again. Missing lat or lon become 0.
	 */
	public Branche[] getLocatedBranches() {
		if (branchesLocations.length == 0) {
			String[][] data = new String[1][2];
			data[0][0] = "module";
			data[0][1] = "getLocationData";

			JSONArray array = getWebserviceConnector().getResult("branches.php", data);
			branchesLocations = new Branche[array == null ? 0 : array.size()];
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {

					JSONObject jsonData = (JSONObject) array.get(i);
					branchesLocations[i] = new Branche(this);
					branchesLocations[i].setBranchesDetailsId(Integer.valueOf(String
							.valueOf(jsonData.get("id"))));
					branchesLocations[i].setCustomers_id(Integer.valueOf(String
							.valueOf(jsonData.get("customers_id"))));
					branchesLocations[i].setCompany(String.valueOf(jsonData
							.get("company")));
					branchesLocations[i].setCompany_2(String.valueOf(jsonData
							.get("company_2")));
					branchesLocations[i].setStreet(String.valueOf(jsonData.get("street")));
					branchesLocations[i].setPostcode(String.valueOf(jsonData
							.get("postcode")));
					branchesLocations[i].setCity(String.valueOf(jsonData.get("city")));
					branchesLocations[i].setPhone(String.valueOf(jsonData.get("phone")));
					branchesLocations[i].setLat(jsonData.get("lat") == null ? 0 : Double.valueOf(String.valueOf(jsonData.get("lat"))));
					branchesLocations[i].setLon(jsonData.get("lon") == null ? 0 : Double.valueOf(String.valueOf(jsonData.get("lon"))));
				}
			}
		}

		return branchesLocations;
	}

	public String getDeviceId_2() {
		return android.provider.Settings.Secure.getString(getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}

	/**
	 * Tries a login only when online and not yet verified. When the server is unreachable, login
	 * shows its own toast and returns false, so the wrong-credentials toast appears as well; on
	 * success login has already run loadData, and it runs once more here.
	 */
	public void verifyStatus() {

		if (isOnline() && !isUserVerified) {
			if (!login()) {
				Toast msg2 = Toast.makeText(
						this,
						"Benutzername oder Passwort falsch !!\nBitte erneut anmelden !!",
						Toast.LENGTH_LONG);
				msg2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
						msg2.getXOffset() / 2, msg2.getYOffset() / 2);
				msg2.show();
			} else {
				loadData();
			}
		}

	}

	/**
	 * Writes the current date into the marker file; isAppBlocked checks only that the file exists,
	 * not what it contains.
	 */
	public void blockApp() {
		File file = new File(PATH_ROOT + "saadm.dll");

		try {
			FileWriter fw = new FileWriter(file);
			fw.write(getCurrentSqlDate());
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isAppBlocked() {
		File file = new File(PATH_ROOT + "saadm.dll");
		return file.exists();
	}

	public boolean isManuelVisit() {
		return isManuelVisit;
	}

	/**
	 * Sets the flag on the current visit protocol as well, which setBrancheFixed and resetAll
	 * replace, so it must be applied after those calls.
	 */
	public void setManuelVisit(boolean isManuelVisit) {
		visitprotocoll.setIs_manual(isManuelVisit);
		this.isManuelVisit = isManuelVisit;
	}

	public int getGsmSignalStrength() {
		return gsmSignalStrength;
	}

	public void setGsmSignalStrength(int gsmSignalStrength) {
		this.gsmSignalStrength = gsmSignalStrength;
	}

	// decodes image, scales it down and overwrites the file as compressed JPEG
	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// A bounds-only pass reads the dimensions without allocating pixel memory.
		o.inJustDecodeBounds = true;
		try {
			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();
			// The sample size is 2 to the rounded log base 0.5 of 1024 divided by the longer side:
			// 3000 px gives 1024/3000 = 0.341, 1.55 rounds to 2, scale 4 and 750 px; 1500 px gives
			// scale 2; 1100 px rounds to 0, scale 1, so it is not reduced.
			int scale = 1;
			if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
				scale = (int) Math.pow(
						2,
						(int) Math.round(Math.log(IMAGE_MAX_SIZE
								/ (double) Math.max(o.outHeight, o.outWidth))
								/ Math.log(0.5)));
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
			// an image that cannot be decoded is left as it is, not emptied below
			if (b == null) {
				return null;
			}
			// save the decoded image
			FileOutputStream out = new FileOutputStream(f.getAbsoluteFile());
			// Overwrites the original at JPEG quality 40, whatever its earlier format; exceptions
			// are swallowed, and the method then returns whatever bitmap it holds, possibly null.
			b.compress(Bitmap.CompressFormat.JPEG, 40, out);
			out.close();
		} catch (Exception e) {
		}
		return b;
	}

	/**
	 * Retries every file left in the photo folder, since successful uploads delete their files; a
	 * non-image file returns "0" and is logged as not found.
	 */
	public void uploadAllFilesFromSignatory() {
		String path = PATH + IMAGE_DIRECTORY;
		File folder = new File(path);
		File[] openFiles = folder.listFiles();

		for (int i = 0; i < openFiles.length; i++) {
			if (openFiles[i].exists()) {
				String result = uploadPhoto(openFiles[i].getName());
				if (!result.equals("1")) {
					Log.e("MainModel - Upload",
							"nicht gefunden: " + openFiles[i].getName());
				}
			} else {
				Log.e("MainModel - Upload",
						"nicht gefunden: " + openFiles[i].getName());
			}
		}
	}

	/**
	 * Counts every file in the photo folder, which in practice means images not yet uploaded; 0
	 * when the folder is missing.
	 */
	public int openFiles() {
		String path = PATH + IMAGE_DIRECTORY;
		File folder = new File(path);
		int count = 0;
		if (folder.exists()) {
			File[] openFiles = folder.listFiles();
			count = openFiles.length;
		}

		return count;
	}

	/**
	 * Sends type, message and the current user id to the debug log endpoint and returns the
	 * connector's insert result unchanged.
	 */
	public int log(String type, String message) {
		Object[][] userData = new Object[3][2];
		userData[0][0] = "log_type";
		userData[0][1] = type;
		userData[1][0] = "log_message";
		userData[1][1] = message;
		userData[2][0] = "user_id";
		userData[2][1] = getUser_2().getId();

		return webserviceConnector.insert("debug_log.php", userData);
	}

	public boolean isItemsDeliverySaved() {
		return isItemsDeliverySaved;
	}

	public void setItemsDeliverySaved(boolean isItemsDeliverySaved) {
		this.isItemsDeliverySaved = isItemsDeliverySaved;
	}

	public VisitMessages getMessanger() {
		return messanger;
	}

	public UserCalendar getCalendar() {
		return calendar;
	}

	/**
	 * The event runs 90 minutes from the visit time, and the reminder lead is the visit time minus
	 * the reminder time: a visit at 10:00 with a reminder at 09:30 gives 30 minutes. A parse
	 * failure leaves 0, so the alert fires at the start.
	 */
	public String updateAndoidCalendarEntry(CalendarItem calendarItem) {
		Calendar startCal = Formats.getDateTimeFromSqlDatetime(calendarItem
				.getVisits_datetime());
		Calendar endCal = Formats.getDateTimeFromSqlDatetime(calendarItem
				.getVisits_datetime());
		endCal.add(Calendar.MINUTE, 90);

		long reducingMinutes = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
		try {
			Date d1 = format.parse(calendarItem.getVisits_datetime());
			Date d2 = format.parse(calendarItem.getReminder_date());

			reducingMinutes = getTimeDIffInMinutes(d1, d2);
		} catch (ParseException ignore) {
		}

		String eventId = addAndoidCalendarEntry(
				startCal,
				endCal,
				calendarItem.getVisit_branche_number() + " - "
						+ calendarItem.getVisit_branche() + " - "
						+ calendarItem.getVisit_subject(),
				calendarItem.getVisit_person_salutation() + " "
						+ calendarItem.getVisit_person() + " - "
						+ calendarItem.getVisit_reason(),
				reducingMinutes,
				calendarItem.getTab_cal_id(),
				calendarItem.getDeleted() == 1 ? true : false);

		// The item stores whatever id comes back; after a delete that is the id that was passed
		// in.
		calendarItem.setTab_cal_id(eventId);
		return eventId;
	}

	/**
	 * Chooses among three actions: delete an existing event when asked to, insert when the id is
	 * "" or "0", otherwise update. Each insert or update then attaches one alert reminder. The
	 * returned id is the new event's last URI segment after an insert, otherwise the id passed in.
	 */
	@SuppressLint("NewApi")
	public String addAndoidCalendarEntry(Calendar start, Calendar end,
			String subject, String description, long alarm, String eventId,
			boolean delete) {

		long startMillis = start.getTimeInMillis();
		long endMillis = end.getTimeInMillis();

		ContentResolver cr = getContentResolver();
		ContentValues values = new ContentValues();
		TimeZone timeZone = TimeZone.getDefault();
		values.put(CalendarContract.Events.DTSTART, startMillis);
		values.put(CalendarContract.Events.DTEND, endMillis);
		values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
		values.put(CalendarContract.Events.TITLE, subject);
		values.put(CalendarContract.Events.DESCRIPTION, description);
		// The target calendar is the one chosen in Settings, typically from the ids that
		// getCalendarApps lists.
		values.put(CalendarContract.Events.CALENDAR_ID, getSettings()
				.getCalendarId());
		values.put(CalendarContract.Events.HAS_ALARM, true);

		Uri baseUri;
		if (Build.VERSION.SDK_INT >= 8) {
			baseUri = CalendarContract.Events.CONTENT_URI;
		} else {
			baseUri = Uri.parse("content://calendar/events");
		}

		if (delete) {
			// an item that never reached the phone's calendar has no event to delete
			if (!eventId.equals("") && !eventId.equals("0")) {
				Uri deleteUri = ContentUris.withAppendedId(baseUri, Long.valueOf(eventId));
				cr.delete(deleteUri, null, null);
			}
		} else if (eventId.equals("") || eventId.equals("0")) {
			Uri uri = cr.insert(baseUri, values);
			eventId = uri.getLastPathSegment();
		} else {
			Uri updateUri = ContentUris.withAppendedId(baseUri, Long.valueOf(eventId));
			cr.update(updateUri, values, null, null);
			// the reminder inserted below replaces the event's earlier one
			cr.delete(CalendarContract.Reminders.CONTENT_URI, "event_id=?", new String[] { eventId });
		}

		if (!delete) {
			ContentValues reminders = new ContentValues();
			reminders.put("event_id", eventId);
			reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
			reminders.put(CalendarContract.Reminders.MINUTES, alarm);
			cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
		}

		return eventId;
	}

	/**
	 * Subtracts stopp from start and divides by 60000, truncating toward zero: 90 seconds gives 1,
	 * and stopp after start gives a negative result.
	 */
	public long getTimeDIffInMinutes(Date start, Date stopp) {

		// in milliseconds
		long diff = start.getTime() - stopp.getTime();

		long diffMinutes = diff / (60 * 1000);

		return diffMinutes;
	}

	/**
	 * Each row is [calendar id, display name] as strings; with no calendars the result is a 0 by 0
	 * array.
	 */
	public String[][] getCalendarApps() {
		String[] projection = new String[] { "_id", "calendar_displayName" };
		Uri calendars = Uri.parse("content://com.android.calendar/calendars");

		ContentResolver contentResolver = getContentResolver();
		Cursor managedCursor = contentResolver.query(calendars, projection, null, null,
				null);
		String[][] tab_calendars = new String[0][0];

		if (managedCursor.moveToFirst()) {
			String calName;
			String calID;
			int cont = 0;
			int nameCol = managedCursor.getColumnIndex(projection[1]);
			int idCol = managedCursor.getColumnIndex(projection[0]);
			tab_calendars = new String[managedCursor.getCount()][2];
			do {
				calName = managedCursor.getString(nameCol);
				calID = managedCursor.getString(idCol);
				tab_calendars[cont][0] = calID;
				tab_calendars[cont][1] = calName;
				++cont;
			} while (managedCursor.moveToNext());
		}
		managedCursor.close();

		return tab_calendars;
	}

	public Settings getSettings() {
		return settings;
	}

	/**
	 * Geocodes street, postcode, city and country as one string and keeps the first match; no
	 * match or an IOException gives null.
	 */
	public Address getAddressFromBranche(Branche branche) {
		Geocoder coder = new Geocoder(this);
		Address address = null;

		String locationName = branche.getStreet() + " " + branche.getPostcode() + " "
				+ branche.getCity() + " " + branche.getCountry();
		try {
			List<Address> found = coder.getFromLocationName(locationName, 1);
			address = found.isEmpty() ? null : found.get(0);
		} catch (IOException e) {
			e.printStackTrace();
			address = null;
		}

		return address;
	}

	public String getCalendarPresetBranche_number() {
		return calendarPresetBranche_number;
	}

	public void setCalendarPresetBranche_number(String calendarPresetBranche_number) {
		this.calendarPresetBranche_number = calendarPresetBranche_number;
	}

	public String getCalendarPresetBranche_name() {
		return calendarPresetBranche_name;
	}

	public void setCalendarPresetBranche_name(String calendarPresetBranche_name) {
		this.calendarPresetBranche_name = calendarPresetBranche_name;
	}

	public CustomersInternalSettings getCustomersInternalSettings() {
		return customersInternalSettings;
	}

	/**
	 * Only the X factor decides whether the fixed negative margins apply, and the cast requires
	 * the layout's parent to be a FrameLayout.
	 */
	public void scaleLayout(LinearLayout l) {
		l.setScaleX(SCALE_FACTOR_X);
		l.setScaleY(SCALE_FACTOR_Y);

		if (SCALE_FACTOR_X != 1) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) l
					.getLayoutParams();
			params.leftMargin = -155;
			params.topMargin = -200;
			l.setLayoutParams(params);
		}

	}
	
	/**
	 * Returns the first status whose name matches exactly, or null.
	 */
	public DailyStatus getDailyStatusFromName(String statusName) {
		for (int i =0; i < dailyStatusArray.length; i++) {
			if (dailyStatusArray[i].getDaily_status_name().equals(statusName)) {
				return dailyStatusArray[i];
			}
		}
		return null;
	}
	
	/**
	 * The fallback status has id 1, which handleDailyStatus keeps local instead of uploading at
	 * once; allow_date and allow_time are left unset.
	 */
	private void addDailyStatusDefault() {
		dailyStatusArray = new DailyStatus[1];
		
		DailyStatus status = new DailyStatus(this);
		status.setId(1);
		status.setDaily_status_name("Einsatzf\u00e4hig");
		status.setActive(1);
		
		dailyStatusArray[0] = status;
	}
	
	/**
	 * Records the first status of the array for today; with the default list that is id 1, so the
	 * report waits in the queue.
	 */
	public void setDailyStatusWorking() {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd",
				Locale.GERMAN);
		Date today = Calendar.getInstance().getTime();
		handleDailyStatus(df.format(today), dailyStatusArray[0], "", "");
	}
	
	/**
	 * Creates one report per day, both ends included: from day d to day d+2 gives three. The loop
	 * steps one day at a time until the calendars are equal, so it relies on date_end being on or
	 * after date_start.
	 */
	public void setDailyStatusOther(DailyStatus status, String date_start, String date_end, String time_start, String time_end) throws ParseException {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN);
		Calendar start_cal = Calendar.getInstance();
		start_cal.setTime(format.parse(date_start));
		Calendar end_cal = Calendar.getInstance();
		end_cal.setTime(format.parse(date_end));
		
		handleDailyStatus(format.format(start_cal.getTime()), status, time_start, time_end);
		while(!start_cal.equals(end_cal)) {
			start_cal.add(Calendar.DATE, 1);
			handleDailyStatus(format.format(start_cal.getTime()), status, time_start, time_end);
		}
	}
	
	/**
	 * Every report is queued and saved; the whole queue is uploaded at once only when online and
	 * the status id is not 1, so id 1 reports travel with the next such upload.
	 */
	public void handleDailyStatus(String date, DailyStatus status, String time_start, String time_end) {
		addDailyStatusReport(date, status, time_start, time_end);
		if (isOnline() && status.getId() != 1) {
			uploadDailyStatusReports();
		}
	}
	
	public DailyStatus[] getDailyStatusArray() {
		return dailyStatusArray;
	}
	
	public LinkedList<String> getDailyStatusNameList() {
		LinkedList<String> names = new LinkedList<String>();
		for (int i = 0; i < dailyStatusArray.length; i++) {
			names.add(dailyStatusArray[i].getDaily_status_name());
		}
		return names;
	}

	/**
	 * Returns [visit date, username] of the branch's last visit, or two empty strings when
	 * offline, unverified or without a reply.
	 */
	public String[] getLastVisit(int branche_id) {
		String[] data = { "", "" };
		if (isOnline() && isUserVerified()) {
			String[][] loginData = new String[2][2];
			loginData[0][0] = "module";
			loginData[0][1] = "getLastVisit";
			loginData[1][0] = "branche_id";
			loginData[1][1] = String.valueOf(branche_id);

			JSONArray array = getWebserviceConnector().getResult("branches.php", loginData);
			if (array != null && array.size() > 0) {
				JSONObject jsonData = (JSONObject) array.get(0);
				data[0] = String.valueOf(jsonData.get("visit_date"));
				data[1] = String.valueOf(jsonData.get("username"));

			}
		}
		return data;
	}
	
	/**
	 * Tells the server how many visits are still queued on this device.
	 */
	public void updateOpenVisits() {
		if (isOnline() && isUserVerified()) {
			String[][] loginData = new String[2][2];
			loginData[0][0] = "module";
			loginData[0][1] = "updateUsersOpenVisits";
			loginData[1][0] = "open_visits";
			loginData[1][1] = String.valueOf(getOpenVisitprotocollList().size());

			getWebserviceConnector().update("users.php", loginData);
		}
	}
	
	public void saveDailyStart() {
		DailyStart dailyStart = new DailyStart(this);
		dailyStart.setDay(getCurrentSqlDate());
		dailyStart.setStart_time(getCurrentSqlTimestamp());
		// a new day's start is unsent, whatever the file said of an earlier day
		dailyStart.setOnline(false);
		// updateOnline reports whether the server accepted the start, and that result is stored so
		// isDailyStartSet can retry later.
		boolean online = dailyStart.updateOnline();
		dailyStart.setOnline(online);
		dailyStart.saveXML(false);
		
		// The start-of-day status has id 16, so handleDailyStatus uploads the queue immediately
		// when the device is online.
		if (online) {
			addDailyStartStatus();
		}
	}
	
	private void addDailyStartStatus() {
		DailyStatus startDay = new DailyStatus(this);
		startDay.setDaily_status_name("Tagesstart");
		startDay.setId(16);
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd",
				Locale.GERMAN);
		Date today = Calendar.getInstance().getTime();
		handleDailyStatus(df.format(today), startDay, "", "");
	}
	
	/**
	 * If today's start is stored locally but was never sent, it is sent here once the device is
	 * online and the user verified, and the start status is added on success.
	 */
	public boolean isDailyStartSet() {
		DailyStart dailyStart = new DailyStart(this);
		boolean isSet = dailyStart.isDailyStartSet(getCurrentSqlDate());

		if (isOnline() && isUserVerified() && isSet && !dailyStart.isOnline()) {
			boolean online = dailyStart.updateOnline();
			if (online) {
				addDailyStartStatus();
			}
		}
		
		return isSet;
	}
	
	/**
	 * Online, it fetches the list, writes the cache file and marks the list as current. Offline,
	 * the cache file is read only if no server list has been loaded yet, and only children named
	 * visit_products are taken from it.
	 */
	public void updateSalesProducts() {
		
		if (isOnline() && isUserVerified()) {
			SalesProducts loader = new SalesProducts(this);
			LinkedList<SalesProducts> prod = loader.getSalesProducts();
			salesProducts = prod;
			
			saveSalesProducts(prod);
			salesProductsUpdated = true;
		}  else {
			
			if (!salesProductsUpdated) {
				salesProducts.clear();

				File f = new File(PATH + SALES_PRODUCTS_FILENAME);
				if (f.exists()) {
					try (FileInputStream input = new FileInputStream(PATH
								+ SALES_PRODUCTS_FILENAME)) {
						SAXBuilder sxbuild = new SAXBuilder();
						Document doc = sxbuild.build(input);

						List<Element> list = doc.getRootElement().getChildren(
								"visit_products");

						for (int i = 0; i < list.size(); i++) {
							Element item = list.get(i);
							SalesProducts product = new SalesProducts(this);
							product.readXML(item);
							salesProducts.add(product);
						}
					} catch (JDOMException e) {
						Log.e("loadVisitMessages", "JDOMException: " + e.getMessage());
					} catch (IOException e) {
						Log.e("loadVisitMessages", "Fehler beim Einlesen der Datei: "
								+ e.getMessage());
					}
				}
			}
		}
	}
	
	/**
	 * Every product goes into the XML, but its image is fetched only when its name resolves inside
	 * product_images: "../x.png" or an empty name, which resolves to the folder itself, is logged
	 * and skipped. Image failures are logged, and the loop carries on.
	 */
	private void saveSalesProducts(LinkedList<SalesProducts> prod) {
		Element root = new Element("sales_products");
		Document doc = new Document(root);

		for (int i = 0; i < prod.size(); i++) {
			Element products = prod.get(i).getXML();
			root.addContent(products);

			try {
				File image_folder = new File(PATH + PRODUCT_IMAGES);
				if (!image_folder.exists()) {
					image_folder.mkdir();
				}
				
				File local_image = new File(PATH + PRODUCT_IMAGES + "/"
						+ prod.get(i).getImage().trim());
				if (!local_image.getCanonicalPath().startsWith(
						image_folder.getCanonicalPath() + File.separator)) {
					Log.e("updateMessages", "Ungueltiger Bildname: " + prod.get(i).getImage());
					continue;
				}
				if (!local_image.exists()) {
					saveImage(SERVER_PRODUCTS_IMAGE_URL + prod.get(i).getImage().trim(),
							PATH + PRODUCT_IMAGES + "/"
									+ prod.get(i).getImage().trim());
				}
			} catch (IOException e) {
				Log.e("updateMessages", "Fehler beim Einlesen der Datei: " + e.getMessage());
			}
		}

		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());

		FileOutputStream output;
		try {
			output = new FileOutputStream(PATH + SALES_PRODUCTS_FILENAME);

			outputter.output(doc, output);
			output.close();
		} catch (FileNotFoundException e) {
			Log.e("saveDailyStatus", "FileNotFoundException: " + e.getMessage());
		} catch (IOException e) {
			Log.e("saveDailyStatus", "IOException: " + e.getMessage());
		}
	}
	
	/**
	 * Copies in 2 KiB chunks; an open or connect failure throws before the loop, while a read
	 * failure deletes the partial file before rethrowing.
	 */
	public void saveImage(String imageUrl, String destinationFile) throws IOException {
		URL url = new URL(imageUrl);
		InputStream is = url.openStream();
		OutputStream os = new FileOutputStream(destinationFile);

		byte[] b = new byte[2048];
		int length;

		try {
			while ((length = is.read(b)) != -1) {
				os.write(b, 0, length);
			}
		} catch (IOException e) {
			// no partial image is left behind, so that the next call loads it again
			os.close();
			new File(destinationFile).delete();
			throw e;
		} finally {
			is.close();
			os.close();
		}
	}
	
	public LinkedList<SalesProducts> getSalesProducts() {
		return salesProducts;
	}
	
	/**
	 * Returns an empty list when offline, unverified or when the server gives no reply, so callers
	 * never receive null.
	 */
	public LinkedList<UsersOrder> getUsersOrders() {
		LinkedList<UsersOrder> userOrders = new LinkedList<UsersOrder>();

		if (isOnline() && isUserVerified()) {
			String[][] loginData = new String[1][2];
			loginData[0][0] = "module";
			loginData[0][1] = "lastOrders";
			JSONArray array = getWebserviceConnector().getResult("sales_products.php",
					loginData);

			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					JSONObject jsonData = (JSONObject) array.get(i);
					UsersOrder order = new UsersOrder(this);

					order.setBranche_number(String.valueOf(jsonData.get("branche_number")));
					order.setCompany(String.valueOf(jsonData.get("company")));
					order.setSend_date(String.valueOf(jsonData.get("send_date")));
					order.setUpdate_date(String.valueOf(jsonData.get("update_date")));
					userOrders.add(order);
				}
				return userOrders;
			}
		}
		return userOrders;
	}

	/**
	 * visit_with_rl equal to 1 becomes true, any other number false; id and branche_id must be
	 * numeric, or Integer.valueOf throws.
	 */
	public LinkedList<UsersVisit> getUsersVisits() {
		LinkedList<UsersVisit> userVisits = new LinkedList<UsersVisit>();

		if (isOnline() && isUserVerified()) {
			String[][] loginData = new String[1][2];
			loginData[0][0] = "module";
			loginData[0][1] = "branches_visits";
			JSONArray array = getWebserviceConnector().getResult("branches_visits.php",
					loginData);

			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					JSONObject jsonData = (JSONObject) array.get(i);
					UsersVisit visit = new UsersVisit(this);

					visit.setId(Integer.valueOf(String.valueOf(jsonData.get("id"))));
					visit.setBranche_id(Integer.valueOf(String.valueOf(jsonData.get("branche_id"))));
					visit.setBranche_number(String.valueOf(jsonData.get("branche_number")));
					visit.setCompany(String.valueOf(jsonData.get("company")));

					if (Integer.valueOf(String.valueOf(jsonData.get("visit_with_rl"))) == 1) {
						visit.setVisit_with_rl(true);
					} else {
						visit.setVisit_with_rl(false);
					}

					visit.setTransmitted(String.valueOf(jsonData.get("transmitted")));
					visit.setNext_visit(String.valueOf(jsonData.get("next_visit")));
					userVisits.add(visit);

				}
				return userVisits;
			}
		}
		return userVisits;
	}
	
	/**
	 * Stamps the branch's id, number and company on each line before inserting it; true only means
	 * the device was online and verified, not that every insert succeeded.
	 */
	public boolean addSalesProductsOnline(Branche branche, LinkedList<VisitSalesProduct> visitSalesProducts) {
		if (isOnline() && isUserVerified()) {
			for (int i = 0; i < visitSalesProducts.size(); i++) {
				visitSalesProducts.get(i).setBranche_id(branche.getBranchesDetailsId());
				visitSalesProducts.get(i).setBranche_number(branche.getBranches_number());
				visitSalesProducts.get(i).setCompany(branche.getCompany());
				visitSalesProducts.get(i).insertIntoDB();
			}
			return true;
		}
		return false;
	}

	/**
	 * Joins the response lines without line breaks and logs the number and the body; any URL or
	 * read error gives "".
	 */
	public String getBrancheImageContent(String brancheno) {
		try {
			Log.e("getBrancheImageContent", ""+brancheno);
		    URL u = new URL(IMAGE_BASE_URL + brancheno);
		    BufferedReader br = new BufferedReader(new InputStreamReader(u.openStream()));
		    String line;
		    StringBuilder sb = new StringBuilder();
		    while ((line = br.readLine()) != null) {
		        sb.append(line);
		    }
		    Log.e("getBrancheImageContent", sb.toString());
		    return sb.toString();
		} catch (MalformedURLException mue) {
			Log.e("error in getBrancheImageContent - MalformedURLException", mue.getMessage());
		} catch (IOException ioe) {
			Log.e("error in getBrancheImageContent - IOException", ioe.getMessage());
		}
		return "";
	}
	/**
	 * True when the image endpoint returns a non-empty body for this branch number.
	 */
	public boolean brancheImageUrlExists(String brancheno) {
		return getBrancheImageContent(brancheno).length() > 0;
	}
}
