package de.brasatia.admforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TimePicker;

import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.login.DailyStatus;
import de.brasatia.admforce.login.Login;
import de.brasatia.admforce.login.UserType;
import de.brasatia.admforce.main.MainTabView;
import de.brasatia.admforce.tab.TabStart;
import de.brasatia.admforce.tab.TabVisitVB;
import de.brasatia.core.WebserviceConnector;
import de.brasatia.host.Phone;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class LoginFlowTest extends AppTest {
	static Activity chooseStatus(Activity dailyStatus, String name) {
		Spinner spinner = (Spinner) dailyStatus.findViewById(R.id.spinner_daily_status);
		for (int i = 0; i < spinner.getCount(); i++) {
			// Every match is selected, so with a repeated name the last one wins; a name not in
			// the list leaves the selection as it was.
			if (spinner.getItemAtPosition(i).equals(name)) {
				spinner.setSelection(i);
			}
		}
		Phone.settle();
		return dailyStatus;
	}

	static void setTime(Activity screen, int id, int hour) {
		((TimePicker) screen.findViewById(id)).setCurrentHour(hour);
		((TimePicker) screen.findViewById(id)).setCurrentMinute(0);
	}

	@Test
	public void logInOnlineAndStartTheDay() {
		Activity screen = login("merch", "merch123");
		assertTrue(screen instanceof DailyStatus);
		MainModel app = (MainModel) screen.getApplicationContext();
		// Login loaded one branch name per row of the server's branches table.
		assertEquals(server.rows("branches").size(), app.getBrancheNames().length);
		assertEquals(5, ((Spinner) screen.findViewById(R.id.spinner_daily_status)).getCount());
		// Login also downloaded three message images and wrote the calendar and customer settings
		// files.
		assertEquals(3, new File(MainModel.PATH + "message_images").list().length);
		assertTrue(new File(MainModel.PATH + "calendar.xml").exists());
		assertTrue(new File(MainModel.PATH + "customersSettings.xml").exists());

		screen = tap(screen, R.id.button_dailystatus);

		assertTrue(screen instanceof MainTabView);
		// Tapping the status button with the preset status sends one day start and a Tagesstart
		// report.
		assertEquals(1, server.rows("daily_starts").size());
		assertEquals("Tagesstart", server.rows("daily_status_reports").get(0).get("status_name"));
		assertTrue(switchTab((MainTabView) screen, 0) instanceof TabStart);
	}

	@Test
	public void wrongPasswordBlocksTheAppAlsoOffline() {
		Activity screen = login("merch", "falsch");
		assertTrue(screen instanceof Login);
		assertEquals("Benutzername oder Passwort falsch !!", toast());

		// The refused login is remembered, so even offline the app will not start.
		Phone.setOnline(false);
		screen = tap(screen, R.id.login_button);

		assertTrue(screen instanceof Login);
		assertTrue(toast().startsWith("Anwendung kann nicht gestartet werden."));
	}

	@Test
	public void logInOfflineAndChooseTheUserType() {
		Phone.setOnline(false);
		// Offline the server is not asked, and the flow leads through the user type choice instead
		// of straight to the tabs.
		Activity screen = login("vertrieb", "irgendwas");
		assertTrue(screen instanceof DailyStatus);

		screen = tap(screen, R.id.button_dailystatus);
		assertTrue(screen instanceof UserType);
		screen.findViewById(R.id.usertype_vb).performClick();
		screen = tap(screen, R.id.user_type_button);

		TabHost tabs = ((MainTabView) screen).getTabHost();
		assertTrue(switchTab((MainTabView) screen, 2) instanceof TabVisitVB);
		tabs.setCurrentTabByTag("signum");
		assertEquals("signum", tabs.getCurrentTabTag());
		// Nothing is sent offline.
		assertTrue(server.rows("daily_starts").isEmpty());
	}

	@Test
	public void startButtonSavesTheDayStartAndReturnsToLogin() throws Exception {
		// yesterday's start, sent yesterday
		new File(MainModel.PATH).mkdirs();
		// A start file for yesterday, already marked online, makes today's start a new one.
		Files.write(new File(MainModel.PATH + "dailystart.xml").toPath(), ("<dailystart><day>"
				+ LocalDate.now().minusDays(1) + "</day><start_time /><online>true</online></dailystart>").getBytes("UTF-8"));
		Activity screen = tap(login("merch", "merch123"), R.id.button_dailystart);

		assertTrue(screen instanceof Login);
		assertEquals(1, server.rows("daily_starts").size());
		// The new start carries today's date.
		assertTrue(server.rows("daily_starts").get(0).get("start_time").toString().startsWith(LocalDate.now().toString()));
		assertEquals("Tagesstart", server.rows("daily_status_reports").get(0).get("status_name"));
	}

	@Test
	public void aStartTheServerDidNotTakeIsSentAtTheNextLogin() {
		Activity screen = login("merch", "merch123");
		// the web service fails while the start is sent
		ReflectionHelpers.setField(screen.getApplication(), "webserviceConnector",
				new WebserviceConnector(MainModel.SERVER + "gestoert/", ""));
		tap(screen, R.id.button_dailystart);
		assertTrue(server.rows("daily_starts").isEmpty());

		login("merch", "merch123");
		// The next online login sends the kept start and its Tagesstart report.
		assertEquals(1, server.rows("daily_starts").size());
		assertEquals("Tagesstart", server.rows("daily_status_reports").get(0).get("status_name"));
	}

	@Test
	public void reportAStatusWithDateAndTimeRanges() {
		Activity screen = chooseStatus(login("merch", "merch123"), "Schulung");
		((DatePicker) screen.findViewById(R.id.dpResult_daily_status_date_start)).updateDate(2026, 11, 21);
		((DatePicker) screen.findViewById(R.id.dpResult_daily_status_date_end)).updateDate(2026, 11, 22);
		// DatePicker months count from 0, so month 11 above is December and the range runs from 21
		// to 22 December 2026.
		setTime(screen, R.id.timePicker_daily_status_time_start, 9);
		setTime(screen, R.id.timePicker_daily_status_time_end, 17);

		screen = tap(screen, R.id.button_dailystatus);

		assertTrue(screen instanceof Login);
		assertEquals(2, server.rows("daily_status_reports").size());
		// The second row carries the range's end date and end time.
		assertEquals("2026-12-22", server.rows("daily_status_reports").get(1).get("status_date"));
		assertEquals("17:00:00", server.rows("daily_status_reports").get(1).get("time_end"));
	}

	@Test
	public void rangesThatEndBeforeTheyStartAreRefused() {
		Activity screen = chooseStatus(login("merch", "merch123"), "Urlaub");
		((DatePicker) screen.findViewById(R.id.dpResult_daily_status_date_start)).updateDate(2026, 11, 22);
		((DatePicker) screen.findViewById(R.id.dpResult_daily_status_date_end)).updateDate(2026, 11, 21);
		// An end date before the start date keeps the screen open with an error toast.
		assertTrue(tap(screen, R.id.button_dailystatus) instanceof DailyStatus);
		assertEquals("Fehler beim Setzen des Status", toast());

		chooseStatus(screen, "Arzttermin");
		setTime(screen, R.id.timePicker_daily_status_time_start, 11);
		// Equal start and end times are refused too, and neither attempt sends a report.
		setTime(screen, R.id.timePicker_daily_status_time_end, 11);
		assertTrue(tap(screen, R.id.button_dailystatus) instanceof DailyStatus);
		assertTrue(server.rows("daily_status_reports").isEmpty());
	}

	@Test
	public void reportsKeptOfflineAreSentAfterTheNextStart() {
		Activity screen = login("merch", "merch123");
		Phone.setOnline(false);
		chooseStatus(screen, "Krank");
		tap(screen, R.id.button_dailystatus);
		assertTrue(server.rows("daily_status_reports").isEmpty());
		// the app's process ends: what it kept in memory is gone
		((java.util.List<?>) ReflectionHelpers.getField(screen.getApplicationContext(), "dailyStatusReportList")).clear();

		Phone.setOnline(true);
		screen = chooseStatus(login("merch", "merch123"), "Urlaub");
		((DatePicker) screen.findViewById(R.id.dpResult_daily_status_date_start)).updateDate(2030, 0, 2);
		((DatePicker) screen.findViewById(R.id.dpResult_daily_status_date_end)).updateDate(2030, 0, 2);
		tap(screen, R.id.button_dailystatus);

		// The stored Krank report goes out first, followed by the new Urlaub one.
		assertEquals(2, server.rows("daily_status_reports").size());
		assertEquals("Krank", server.rows("daily_status_reports").get(0).get("status_name"));
	}
}
