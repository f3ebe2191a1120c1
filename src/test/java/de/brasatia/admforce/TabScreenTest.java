/*
 * Tests the tab screen shown after login: tab sets per user type, the start tab, the branch tab,
 * the visit overview, the transmit tab and the options menu. Static helpers here are shared with
 * other tests: model casts the application to MainModel, title and label read a tab's title view,
 * openTabsOffline walks login and user type choice offline, fixBranch searches a branch on tab 1,
 * and keepVisit saves a visit while offline. Tests arrange server rows or files under
 * MainModel.PATH before logging in, then assert on views, toasts, server rows and model state.
 */
package de.brasatia.admforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.provider.CalendarContract;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.main.MainTabView;
import de.brasatia.admforce.tab.TabCalendar;
import de.brasatia.admforce.tab.TabSignum;
import de.brasatia.admforce.tab.TabVisitVB;
import de.brasatia.host.Phone;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class TabScreenTest extends AppTest {
	static MainModel model() {
		// The application object is the MainModel, so tests read app state straight from it.
		return (MainModel) RuntimeEnvironment.getApplication();
	}

	static TextView title(MainTabView tabs, int i) {
		return (TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
	}

	static String label(MainTabView tabs, int i) {
		return title(tabs, i).getText().toString();
	}

	/** Logs in and starts the day offline, picks the user type and returns the tab screen. */
	static MainTabView openTabsOffline(String user, String password, int userType) {
		// Offline before login, so the day starts without a server; each tap's resulting screen is
		// the one tapped next.
		Phone.setOnline(false);
		Activity screen = tap(login(user, password), R.id.button_dailystatus);
		tap(screen, userType);
		return (MainTabView) tap(screen, R.id.user_type_button);
	}

	/** Fixes a branch on the Filiale tab by its number, as the user types it. */
	static Activity fixBranch(MainTabView tabs, String number) {
		// Tab 1 holds the branch search.
		Activity branch = switchTab(tabs, 1);
		type(branch, R.id.edit_branche_number, number);
		tap(branch, R.id.button_search_branche);
		return branch;
	}

	/** Keeps a visit protocol for the branch number offline, as the visit tabs save it. */
	static void keepVisit(MainTabView tabs, String number) {
		// Offline so saveVisit keeps the protocol as an open visit instead of sending it; online
		// is restored for the caller's later steps.
		Phone.setOnline(false);
		fixBranch(tabs, number);
		model().saveVisit();
		Phone.setOnline(true);
	}

	@Test
	public void tabsOfBothUserTypesAndTheUpdateMark() {
		MainTabView tabs = openTabs("merch", "merch123");
		// A merchandiser gets 10 tabs.
		assertEquals(10, tabs.getTabWidget().getTabCount());
		assertEquals("Start", label(tabs, 0));
		assertEquals("Besuchsübersicht", label(tabs, 4));
		assertEquals("Karte", label(tabs, 9));

		// Changing the first settings row before the next login makes tab 0 read "Start Update
		// (1)" on red.
		server.rows("settings").get(0).put("value", "99.0");
		tabs = openTabs("vertrieb", "vb123");
		// A VB user gets 11 tabs, with the signature tab at index 8.
		assertEquals(11, tabs.getTabWidget().getTabCount());
		assertEquals("Unterschrift", label(tabs, 8));
		assertEquals("Start Update (1)", label(tabs, 0));
		assertEquals(Color.RED, ((ColorDrawable) tabs.getTabWidget().getChildAt(0).getBackground()).getColor());
		assertTrue(switchTab(tabs, 2) instanceof TabVisitVB);
		assertTrue(switchTab(tabs, 7) instanceof TabCalendar);
		assertTrue(switchTab(tabs, 8) instanceof TabSignum);
		// The selected tab's title is orange #f17b09 while the others stay black.
		assertEquals(Color.parseColor("#f17b09"), title(tabs, 8).getCurrentTextColor());
		assertEquals(Color.BLACK, title(tabs, 0).getCurrentTextColor());
	}

	@Test
	public void startTabShowsTheUserAndRefreshesOnResume() throws Exception {
		// One file in the photo folder counts as one missing upload.
		new File(MainModel.PATH + "photo").mkdirs();
		Files.write(new File(MainModel.PATH + "photo/IMG_1.jpg").toPath(), new byte[] { 1 });
		MainTabView tabs = openTabs("merch", "merch123");
		Activity start = switchTab(tabs, 0);

		assertTrue(text(start, R.id.txt_welcome_user).contains("Mara Merz"));
		assertTrue(text(start, R.id.txt_welcome_user).contains("Benutzertyp: MERCHANDISER"));
		assertEquals(View.VISIBLE, start.findViewById(R.id.textView_online).getVisibility());
		assertEquals("Fehlende Fotos hochladen (1):", text(start, R.id.txt_missing_file_upload));
		// An online login writes open_visits_date to the user's server row; the offline test
		// checks it stays absent.
		assertTrue(server.rows("users").get(0).containsKey("open_visits_date"));
		assertEquals(3, model().getSalesProducts().size());
		assertTrue(new File(MainModel.PATH + "product_images/sim_starter.png").exists());
		assertTrue(new File(MainModel.PATH + "sales_products.xml").exists());
		// Login marks calendar row 1 as written and puts exactly one event into the device
		// calendar.
		assertEquals(1L, server.rows("calendar").get(1).get("tab_updated"));
		try (Cursor events = start.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
			assertEquals(1, events.getCount());
		}

		// A SignalStrength with a GSM part is built by reflection, since the test sets it through
		// the TelephonyManager shadow.
		SignalStrength signal = ReflectionHelpers.callConstructor(SignalStrength.class);
		ReflectionHelpers.setField(signal, "mGsm", ReflectionHelpers.callConstructor(CellSignalStrengthGsm.class,
				from(int.class, -79), from(int.class, 0), from(int.class, Integer.MAX_VALUE)));
		shadowOf(start.getSystemService(TelephonyManager.class)).setSignalStrength(signal);
		// Switching away and back resumes the start tab, which must then show 17 for this signal.
		switchTab(tabs, 1);
		assertEquals("17", text(switchTab(tabs, 0), R.id.txt_gsm_signal_strength));
	}

	@Test
	public void startTabOfflineShowsTheUsernameAndSendsNothing() {
		MainTabView tabs = openTabsOffline("vertrieb", "vb123", R.id.usertype_vb);
		Activity start = currentTab(tabs);

		assertEquals(11, tabs.getTabWidget().getTabCount());
		// Offline, the welcome text shows the login name where the online test shows the full
		// name.
		assertTrue(text(start, R.id.txt_welcome_user).contains("vertrieb\nUm Daten zu Übertragen"));
		assertTrue(text(start, R.id.txt_welcome_user).contains("Benutzertyp: VB"));
		assertEquals(View.VISIBLE, start.findViewById(R.id.textView_offline).getVisibility());
		assertFalse(server.rows("users").get(1).containsKey("open_visits_date"));
	}

	@Test
	public void chosenCalendarIsStored() {
		MainTabView tabs = openTabs("merch", "merch123");
		Activity start = switchTab(tabs, 0);
		Spinner calendars = start.findViewById(R.id.spinner_calendar_select);
		// Two device calendars are offered.
		assertEquals(2, calendars.getCount());

		calendars.setSelection(1);
		Phone.follow();
		// Resetting tab_updated lets the entry be written again, now into calendar 2, when the
		// start tab resumes after the switch.
		server.rows("calendar").get(0).put("tab_updated", 0L);
		switchTab(tabs, 1);
		switchTab(tabs, 0);

		assertEquals("2", model().getSettings().getSettingsValue("calendarId"));
		try (Cursor events = start.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null,
				"calendar_id=2", null, null)) {
			assertEquals(1, events.getCount());
		}
	}

	@Test
	public void leftOverPhotosAreUploaded() throws Exception {
		new File(MainModel.PATH + "photo").mkdirs();
		File photo = new File(MainModel.PATH + "photo/IMG_1_photo_outside.jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2 });
		Activity start = switchTab(openTabs("merch", "merch123"), 0);

		// The upload sends the file, deletes it locally and the count drops to 0.
		tap(start, R.id.button_upload_missing_files);

		assertEquals("Upload beendet", toast());
		assertTrue(server.uploads().containsKey("IMG_1_photo_outside.jpg"));
		assertFalse(photo.exists());
		assertEquals("Fehlende Fotos hochladen (0):", text(start, R.id.txt_missing_file_upload));
	}

	@Test
	public void uploadIsRefusedOfflineOrWithOpenVisits() throws Exception {
		new File(MainModel.PATH + "photo").mkdirs();
		File photo = new File(MainModel.PATH + "photo/IMG_2.jpg");
		Files.write(photo.toPath(), new byte[] { 1 });
		MainTabView tabs = openTabs("merch", "merch123");
		Activity start = switchTab(tabs, 0);

		// First refused offline; then, after keepVisit leaves an open visit, refused online too,
		// and the photo stays with nothing uploaded.
		Phone.setOnline(false);
		tap(start, R.id.button_upload_missing_files);
		assertEquals("Bitte verbessern Sie Internetverbindung vor dem Upload.", toast());

		keepVisit(tabs, "1001");
		tap(start, R.id.button_upload_missing_files);
		assertEquals("Bitte übermitteln Sie erst alle Besuche!", toast());
		assertTrue(photo.exists());
		assertTrue(server.uploads().isEmpty());
	}

	@Test
	public void newVersionIsDownloadedInTheBrowser() {
		Activity start = switchTab(openTabs("merch", "merch123"), 0);

		// The button must start a VIEW intent for the download address.
		tap(start, R.id.app_browser_button);

		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.appvendor.example//app/client.apk", browser.getDataString());
	}

	@Test
	public void branchIsFixedByNumberWithItsLastVisitAndAborted() {
		// A transmitted visit to branch 11 by merch is seeded so the status shows the last visit
		// date and user.
		Map<String, Object> visit = new HashMap<>();
		visit.put("branche_id", 11L);
		visit.put("visit_date", "2024-05-06");
		visit.put("transmitted", "2024-05-06 17:00:00");
		visit.put("username", "merch");
		server.rows("visits").add(visit);
		MainTabView tabs = openTabs("merch", "merch123");

		Activity branch = fixBranch(tabs, "1001");

		String shown = text(branch, R.id.txt_branche_verify_status);
		assertTrue(shown, shown.contains("Elektro Sommer") && shown.contains("Hauptstraße 12"));
		assertTrue(shown, shown.contains("Letzter Besuch: 06.05.2024 (merch)"));
		assertTrue(model().isBrancheFixed());
		assertEquals(11, model().getVisitprotocoll().getBranche_id());
		// Once fixed, the number field is locked; aborting unfixes the branch, resets the status
		// and re-enables search.
		assertFalse(branch.findViewById(R.id.edit_branche_number).isEnabled());

		tap(branch, R.id.button_abort_branche);
		assertFalse(model().isBrancheFixed());
		assertEquals("Filiale bitte verifizieren!", text(branch, R.id.txt_branche_verify_status));
		assertTrue(branch.findViewById(R.id.button_search_branche).isEnabled());
	}

	@Test
	public void branchIsFoundByTheNameFromTheSuggestions() {
		Activity branch = switchTab(openTabs("merch", "merch123"), 1);
		// Takes item 1 of the name suggestions; searching by that name fixes branch 12 and fills
		// in number 1002.
		String suggestion = (String) ((android.widget.AutoCompleteTextView) branch.findViewById(R.id.edit_branche_name))
				.getAdapter().getItem(1);

		type(branch, R.id.edit_branche_name, suggestion);
		tap(branch, R.id.button_search_branche);

		assertEquals(12, model().getBranche().getBranchesDetailsId());
		assertEquals("1002", text(branch, R.id.edit_branche_number));
	}

	@Test
	public void unknownBranchIsRefusedOnlineAndFixedOffline() {
		MainTabView tabs = openTabs("merch", "merch123");

		// An unknown number is refused online with a toast, but offline it cannot be checked and
		// is stored as typed.
		fixBranch(tabs, "9999");
		assertTrue(toast().contains("Die Filialnummer ist unbekannt."));
		assertFalse(model().isBrancheFixed());

		Phone.setOnline(false);
		Activity branch = fixBranch(tabs, "9999");
		assertTrue(model().isBrancheFixed());
		assertEquals("9999", model().getVisitprotocoll().getBranche_number());
		assertEquals("Filiale für Besuch gesetzt!", text(branch, R.id.txt_branche_verify_status));
	}

	@Test
	public void visitOverviewMarksVisitsWithRl() {
		// Seeds two visits, one with visit_with_rl 0 and one with 1, so the list holds three
		// children.
		for (int rl = 0; rl < 2; rl++) {
			Map<String, Object> visit = new HashMap<>();
			visit.put("auth_user_id", 1L);
			visit.put("branche_id", 11L);
			visit.put("branche_number", "1001");
			visit.put("company", "Elektro Sommer");
			visit.put("transmitted", "2024-05-0" + (rl + 1) + " 17:00:00");
			visit.put("visit_with_rl", (long) rl);
			server.rows("visits").add(visit);
		}
		Activity overview = switchTab(openTabs("merch", "merch123"), 4);

		LinearLayout list = overview.findViewById(R.id.tab_brance_visits);
		assertEquals(3, list.getChildCount());
		TextView withRl = (TextView) list.getChildAt(1);
		// Child 1 carries the RL mark in yellow; child 2 stays black.
		assertTrue(withRl.getText().toString().contains("RL: J"));
		assertEquals(Color.YELLOW, withRl.getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) list.getChildAt(2)).getCurrentTextColor());
		assertEquals(11, model().getUsersVisits().get(0).getBranche_id());
	}

	@Test
	public void visitOverviewKeepsTheScaleOfTheLayout() {
		// The scale factors are static, so finally restores 1 for later tests.
		MainModel.SCALE_FACTOR_X = MainModel.SCALE_FACTOR_Y = 0.8f;
		try {
			Activity overview = switchTab(openTabs("merch", "merch123"), 4);
			assertEquals(0.8f, overview.findViewById(R.id.tab_brance_visits).getScaleX(), 0);
		} finally {
			MainModel.SCALE_FACTOR_X = MainModel.SCALE_FACTOR_Y = 1;
		}
	}

	@Test
	public void openVisitIsTransmittedAndLeavesTheList() {
		// The visit is kept in one session; the second login must show open_visits 1 on the server
		// and "Übertragen (1)" on tab 6.
		keepVisit(openTabs("merch", "merch123"), "1001");
		MainTabView tabs = openTabs("merch", "merch123");
		assertEquals(1L, server.rows("users").get(0).get("open_visits"));
		assertEquals("Übertragen (1)", label(tabs, 6));
		Activity commit = switchTab(tabs, 6);
		TableLayout table = commit.findViewById(R.id.tableLayout_commit);

		((TableRow) table.getChildAt(1)).getChildAt(2).performClick();
		// Clicking child 2 of row 1 asks for confirmation; the positive button starts the
		// transmit, and afterwards the table keeps only one child.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.follow();

		assertEquals(1, server.rows("visits").size());
		assertEquals("11", String.valueOf(server.rows("visits").get(0).get("branche_id")));
		assertEquals(1, table.getChildCount());
		assertTrue(model().getOpenVisitprotocollList().isEmpty());
		assertEquals("übertragen", label(tabs, 6));
	}

	@Test
	public void openVisitsFindTheirBranchByCompanyAndStreetOrBySearch() {
		MainTabView tabs = openTabs("merch", "merch123");
		// Two open visits for unknown branch 9999; the first gets an empty number and a company
		// text with a street, and saveVisits plus a new login reload them.
		keepVisit(tabs, "9999");
		keepVisit(tabs, "9999");
		model().getOpenVisitprotocollList().get(0).setBranche_number("");
		model().getOpenVisitprotocollList().get(0).setCompany("Elektro Sommer - Marktplatz 3");
		model().saveVisits(false);
		tabs = openTabs("merch", "merch123");
		Activity commit = switchTab(tabs, 6);
		TableLayout table = commit.findViewById(R.id.tableLayout_commit);

		((TableRow) table.getChildAt(1)).getChildAt(2).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.follow();
		// The first visit, matched by company and street, is sent; one visit is still open, shown
		// lowercase with "(1)".
		assertEquals("übertragen (1)", label(tabs, 6));

		((TableRow) table.getChildAt(1)).getChildAt(2).performClick();
		// Clicking again turns row 1 into a search row; the bracketed number typed there picks
		// branch 11 for the second visit.
		TableRow search = (TableRow) table.getChildAt(1);
		((TextView) search.getChildAt(1)).setText("[ 1001 ]");
		search.getChildAt(2).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.follow();

		// The visit matched by company and street went to branche_id 12.
		assertEquals("12", String.valueOf(server.rows("visits").get(0).get("branche_id")));
		assertEquals("11", String.valueOf(server.rows("visits").get(1).get("branche_id")));
		assertEquals("1001", server.rows("visits").get(1).get("branche_number"));
		assertTrue(model().getOpenVisitprotocollList().isEmpty());
	}

	@Test
	public void exitClosesTheScreen() {
		MainTabView tabs = openTabs("merch", "merch123");
		Activity tab = switchTab(tabs, 5);
		// RoboMenu collects what onCreateOptionsMenu adds; item 1 is Exit, and selecting it
		// finishes the tab screen.
		RoboMenu menu = new RoboMenu();
		tab.onCreateOptionsMenu(menu);
		assertEquals("Exit", menu.findItem(1).getTitle());

		tab.onOptionsItemSelected(menu.findItem(1));

		assertTrue(tabs.isFinishing());
		assertFalse(Phone.follow() instanceof MainTabView);
	}
}
