package de.brasatia.admforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import de.brasatia.admforce.main.MainTabView;
import de.brasatia.host.Phone;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CalendarTest extends AppTest {

	/**
	 * Walks the view tree depth-first and joins the text of each TextView with a newline, so a
	 * table row reads as its cell texts one per line; a TextView's own text ends the walk for that
	 * branch.
	 */
	static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	/** Taps the row's button with this label in the list of waiting items. */
	static void tapInList(Activity screen, String label, int row) {
		ViewGroup table = screen.findViewById(R.id.tableLayout_calendar_new);
		int seen = 0;
		for (int i = 0; i < table.getChildCount(); i++) {
			View child = table.getChildAt(i);
			for (int j = 0; child instanceof ViewGroup && j < ((ViewGroup) child).getChildCount(); j++) {
				View button = ((ViewGroup) child).getChildAt(j);
				// seen only grows for buttons with this label, and the comparison uses its old
				// value, so row 0 takes the first such button and row 1 the second.
				if (button instanceof Button && ((Button) button).getText().equals(label) && seen++ == row) {
					button.performClick();
					return;
				}
			}
		}
		throw new AssertionError("no " + label);
	}

	/** Fills the open form: branch number, person, date in days from today at hh:00, reminder. */
	static void fill(Activity screen, String number, String person, int days, int hour, int reminder) {
		type(screen, R.id.edit_calendar_branche_number, number);
		type(screen, R.id.editText_calendar_name, person);
		((Spinner) screen.findViewById(R.id.spinner_calendar_anrede)).setSelection(2);
		// days may be negative, as the refused-spacing tests use -2; DatePicker counts months from
		// 0, hence the month minus 1 below.
		LocalDate date = LocalDate.now().plusDays(days);
		((DatePicker) screen.findViewById(R.id.dpResult_calendar_visit_date)).updateDate(date.getYear(),
				date.getMonthValue() - 1, date.getDayOfMonth());
		TimePicker time = screen.findViewById(R.id.timePicker_calendar_time);
		// The minute is set to 0, so each time is hh:00; reminder positions 0 to 3 stand for 15,
		// 30, 60 and 1440 minutes, as reminderOffsetsAreKeptWhenChanged pairs them.
		time.setCurrentHour(hour);
		time.setCurrentMinute(0);
		((Spinner) screen.findViewById(R.id.spinner_calendar_reminder_item)).setSelection(reminder);
	}

	static String sqlDate(int days, String time) {
		return LocalDate.now().plusDays(days) + " " + time;
	}

	/** The phone's events as "title | description | minutes of the last reminder". */
	static String events() {
		StringBuilder all = new StringBuilder();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				CalendarContract.Events.CONTENT_URI, new String[] { "_id", "title", "description" }, null, null, "_id")) {
			// Events come in _id order; for each, reminders are read newest first and only the
			// first minutes value is kept, or "-" when the event has none.
			while (c.moveToNext()) {
				all.append(c.getString(1)).append(" | ").append(c.getString(2)).append(" | ");
				try (Cursor r = RuntimeEnvironment.getApplication().getContentResolver().query(
						CalendarContract.Reminders.CONTENT_URI, new String[] { "minutes" }, "event_id=?",
						new String[] { c.getString(0) }, "_id DESC")) {
					all.append(r.moveToFirst() ? r.getString(0) : "-").append("\n");
				}
			}
		}
		return all.toString();
	}

	@Test
	public void seeTheAppointments() {
		Activity screen = switchTab(openTabs("merch", "merch123"), 7);

		String list = texts(screen.findViewById(R.id.tableLayout_calendar));
		// Formats today as dd.MM.yyyy, the date form the list shows.
		String today = String.format("%1$td.%1$tm.%1$tY", java.util.Calendar.getInstance());
		assertTrue(list, list.contains(today + "\n10:00\n"));
		assertTrue(list, list.contains("1001\nElektro Sommer\nFrau\nSchulz\nRoutine\nPlakatwechsel\n"));
		assertTrue(list, list.contains("2001\nFunkhaus Weber\nHerr\nWeber\nPromo-Aktion\n"));
		assertFalse(list, list.contains("Lorenz"));
	}

	@Test
	public void planANewAppointmentOnline() {
		MainTabView tabs = openTabs("merch", "merch123");
		Activity screen = switchTab(tabs, 7);
		tap(screen, R.id.button_calendar_add_new);
		// Reminder position 2 means 60 minutes, so a 09:00 visit gets a reminder_date of 08:00.
		fill(screen, "1001", "Kern", 20, 9, 2);
		type(screen, R.id.editText_calendar_reson, "Neue Ware");
		tap(screen, R.id.button_calendar_save);

		Map<String, Object> sent = server.rows("calendar").get(server.rows("calendar").size() - 1);
		assertEquals("Kern", sent.get("visit_person"));
		assertEquals("11", String.valueOf(sent.get("visit_branche_id")));
		assertEquals(sqlDate(20, "09:00:00"), sent.get("visits_datetime"));
		assertEquals(sqlDate(20, "08:00:00"), sent.get("reminder_date"));
		assertTrue(events(), events().contains("1001 - Elektro Sommer - Routine | Frau Kern - Neue Ware | 60\n"));
		assertTrue(texts(screen.findViewById(R.id.tableLayout_calendar)).contains("Kern\nRoutine\nNeue Ware"));
		// Online the item goes straight to the server, so the waiting list stays empty.
		assertEquals("", texts(screen.findViewById(R.id.tableLayout_calendar_new)).trim());
	}

	@Test
	public void changeAbortAndDeleteAWaitingAppointment() {
		MainTabView tabs = openTabs("merch", "merch123");
		Phone.setOnline(false);
		Activity screen = switchTab(tabs, 7);
		tap(screen, R.id.button_calendar_add_new);
		fill(screen, "1001", "Kern", 20, 9, 0);
		tap(screen, R.id.button_calendar_save);
		tap(screen, R.id.button_calendar_add_new);
		fill(screen, "1002", "Lang", 21, 9, 0);
		tap(screen, R.id.button_calendar_save);

		tapInList(screen, "\u00e4ndern", 0);
		assertEquals("Kern", text(screen, R.id.editText_calendar_name));
		type(screen, R.id.editText_calendar_name, "Kunz");
		tap(screen, R.id.button_calendar_save);
		String list = texts(screen.findViewById(R.id.tableLayout_calendar_new));
		assertTrue(list, list.contains("Frau Lang") && list.contains("Frau Kunz") && !list.contains("Kern"));
		// Offline the event title has an empty branch name between the dashes, and the description
		// follows the changed person.
		assertTrue(events(), events().contains("1001 -  - Routine | Frau Kunz - "));

		tapInList(screen, "\u00e4ndern", 0);
		tap(screen, R.id.button_calendar_abort);
		// Aborting a change leaves the waiting list exactly as before.
		assertEquals(list, texts(screen.findViewById(R.id.tableLayout_calendar_new)));
		tap(screen, R.id.button_calendar_add_new);
		// The form for a new item must not carry the person of the aborted change.
		assertEquals("", text(screen, R.id.editText_calendar_name));
		fill(screen, "1001", "Roth", 22, 9, 0);
		tap(screen, R.id.button_calendar_save);
		list = texts(screen.findViewById(R.id.tableLayout_calendar_new));
		assertTrue(list, list.contains("Frau Lang") && list.contains("Frau Kunz") && list.contains("Frau Roth"));

		// After the change the first delete button belongs to the second item saved, which
		// vanishes from the list and from the phone's events.
		tapInList(screen, "l\u00f6schen", 0);
		list = texts(screen.findViewById(R.id.tableLayout_calendar_new));
		assertFalse(list, list.contains("Frau Lang"));
		assertFalse(events(), events().contains("Frau Lang"));
	}

	@Test
	public void aNewAppointmentAfterARefusedChangeOpensAnEmptyForm() {
		MainTabView tabs = openTabs("merch", "merch123");
		Phone.setOnline(false);
		Activity screen = switchTab(tabs, 7);
		tap(screen, R.id.button_calendar_add_new);
		fill(screen, "1001", "Kern", 20, 9, 0);
		tap(screen, R.id.button_calendar_save);
		tapInList(screen, "\u00e4ndern", 0);
		// A date two days back is refused; offline the message names a spacing of 0 days.
		fill(screen, "1001", "Kern", -2, 9, 0);
		tap(screen, R.id.button_calendar_save);
		assertEquals("ACHTUNG !!!\n\nBitte vergeben Sie Termine im Abstand von 0 Tagen !!", toast());

		// Leaving the tab and coming back rebuilds it, and the new form must still open empty
		// after the refused change.
		switchTab(tabs, 0);
		screen = switchTab(tabs, 7);
		tap(screen, R.id.button_calendar_add_new);
		assertEquals("", text(screen, R.id.editText_calendar_name));
	}

	@Test
	public void receiveAppointmentsMadeOnTheServer() {
		// made and deleted on the server before the phone saw it
		Map<String, Object> deleted = new LinkedHashMap<>(server.rows("calendar").get(1));
		// A copy of server row 1 with its own id, no tab_cal_id and deleted set to 1 stands for an
		// appointment the phone never received.
		deleted.put("id", 9L);
		deleted.put("tab_cal_id", "");
		deleted.put("deleted", 1L);
		server.rows("calendar").add(deleted);
		openTabs("merch", "merch123");

		// Login marks the rows it processed with tab_updated 1, the deleted one included.
		assertEquals("1", String.valueOf(server.rows("calendar").get(1).get("tab_updated")));
		assertEquals("1", String.valueOf(deleted.get("tab_updated")));
		// The appointment for branch 2001 becomes a phone event with a 30-minute reminder.
		assertTrue(events(), events().contains("2001 - Funkhaus Weber - Promo-Aktion | Herr Weber - Aufsteller liefern | 30\n"));
	}

	@Test
	public void rhythmAllowsVisitsOnlyAfterItsDays() {
		MainTabView tabs = openTabs("merch", "merch123");
		Activity branche = switchTab(tabs, 1);
		type(branche, R.id.edit_branche_number, "1001");
		tap(branche, R.id.button_search_branche);
		Activity screen = switchTab(tabs, 7);
		DatePicker date = screen.findViewById(R.id.dpResult_calendar_visit_date);
		// After branch 1001 was searched on tab 1, the calendar's date starts 14 days ahead.
		assertEquals(LocalDate.now().plusDays(14).getDayOfMonth(), date.getDayOfMonth());
		int rows = server.rows("calendar").size();

		fill(screen, "1001", "Kern", 13, 0, 0);
		tap(screen, R.id.button_calendar_save);
		// 13 days is one short of 14, so the save is refused and no row is sent; exactly 14 days
		// then adds one row.
		assertEquals("ACHTUNG !!!\n\nBitte vergeben Sie Termine im Abstand von 14 Tagen !!", toast());
		assertEquals(rows, server.rows("calendar").size());

		fill(screen, "1001", "Kern", 14, 0, 0);
		tap(screen, R.id.button_calendar_save);
		assertEquals(rows + 1, server.rows("calendar").size());
	}

	@Test
	public void visitsRefusedForTheirSpacingAreNeitherSentNorWrittenToThePhone() {
		MainTabView tabs = openTabs("merch", "merch123");
		Phone.setOnline(false);
		Activity screen = switchTab(tabs, 7);
		tap(screen, R.id.button_calendar_add_new);
		// An offline item for branch 9999 waits; the row count and events taken after the online
		// tab switch are the baseline.
		fill(screen, "9999", "Kern", 20, 9, 0);
		tap(screen, R.id.button_calendar_save);
		Phone.setOnline(true);
		switchTab(tabs, 0);
		screen = switchTab(tabs, 7);
		int rows = server.rows("calendar").size();
		String events = events();

		tapInList(screen, "\u00e4ndern", 0);
		// Moving the waiting item to two days back is refused for its spacing, and so is a new
		// visit to 1001 two days ahead.
		fill(screen, "1001", "Kunz", -2, 9, 0);
		tap(screen, R.id.button_calendar_save);
		assertTrue(toast().contains("Bitte vergeben Sie Termine im Abstand von"));
		tap(screen, R.id.button_calendar_abort);
		tap(screen, R.id.button_calendar_add_new);
		fill(screen, "1001", "Lang", 2, 9, 0);
		tap(screen, R.id.button_calendar_save);
		switchTab(tabs, 0);

		// Neither refused visit reaches the server or the phone's calendar, even after a further
		// tab switch.
		assertEquals(rows, server.rows("calendar").size());
		assertEquals(events, events());
	}

	@Test
	public void reminderOffsetsAreKeptWhenChanged() {
		MainTabView tabs = openTabs("merch", "merch123");
		Phone.setOnline(false);
		Activity screen = switchTab(tabs, 7);
		tap(screen, R.id.button_calendar_add_new);
		fill(screen, "1001", "Kern", 20, 10, 0);
		tap(screen, R.id.button_calendar_save);

		int[] minutes = { 15, 30, 60, 1440 };
		// Positions run from 3 down to 0, so each save changes the offset: 3 gives 1440 minutes,
		// then 60, 30 and 15.
		for (int pos = 3; pos >= 0; pos--) {
			tapInList(screen, "\u00e4ndern", 0);
			((Spinner) screen.findViewById(R.id.spinner_calendar_reminder_item)).setSelection(pos);
			tap(screen, R.id.button_calendar_save);
			assertTrue(events(), events().endsWith(" | " + minutes[pos] + "\n"));
			// Reopening must show the saved position, and saving unchanged must keep the same
			// minutes.
			tapInList(screen, "\u00e4ndern", 0);
			assertEquals(pos, ((Spinner) screen.findViewById(R.id.spinner_calendar_reminder_item)).getSelectedItemPosition());
			tap(screen, R.id.button_calendar_save);
			assertTrue(events(), events().endsWith(" | " + minutes[pos] + "\n"));
		}
	}

	@Test
	public void offlineListKeepsTheLastFetchAndNewItemsAreSentLater() {
		MainTabView tabs = openTabs("merch", "merch123");
		Map<String, Object> made = new LinkedHashMap<>(server.rows("calendar").get(0));
		made.put("id", 9L);
		made.put("visit_person", "Neumann");
		// A row added on the server after login is fetched when tab 7 opens online.
		server.rows("calendar").add(made);
		switchTab(tabs, 7);
		Phone.setOnline(false);
		switchTab(tabs, 0);
		Activity screen = switchTab(tabs, 7);
		// Offline the list shows the last fetch, so the added row's person is still there.
		assertTrue(texts(screen.findViewById(R.id.tableLayout_calendar)).contains("Neumann"));

		tap(screen, R.id.button_calendar_add_new);
		// Reminder position 1 means 30 minutes, so the 10:00 visit later arrives with
		// reminder_date 09:30.
		fill(screen, "1002", "Kern", 20, 10, 1);
		tap(screen, R.id.button_calendar_save);
		assertTrue(texts(screen.findViewById(R.id.tableLayout_calendar_new)).contains("Frau Kern"));
		int rows = server.rows("calendar").size();

		Phone.setOnline(true);
		// Back online, switching tabs sends the waiting item: one more row, branch 1002 as id 12,
		// and an empty waiting list.
		switchTab(tabs, 0);
		screen = switchTab(tabs, 7);
		assertEquals(rows + 1, server.rows("calendar").size());
		Map<String, Object> sent = server.rows("calendar").get(rows);
		assertEquals("12", String.valueOf(sent.get("visit_branche_id")));
		assertEquals(sqlDate(20, "09:30:00"), sent.get("reminder_date"));
		assertEquals("", texts(screen.findViewById(R.id.tableLayout_calendar_new)).trim());
		assertTrue(texts(screen.findViewById(R.id.tableLayout_calendar)).contains("Kern"));
	}
}
