/*
 * Drives the app through Robolectric to check the messages tab, the map tab and the daily start
 * screen against rows held by the test server. Each test logs in, switches to a tab by index (8
 * for messages, 9 for the map) and asserts on rendered view texts, on files written under
 * MainModel.PATH and on the server's row lists. The map test edits calendar and branch rows before
 * login so that the login fetch picks up the changes.
 */
package de.brasatia.admforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TabHost;
import android.widget.TextView;

import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.data.VisitMessages;
import de.brasatia.admforce.login.DailyStart;
import de.brasatia.admforce.main.MainTabView;
import de.brasatia.admforce.tab.TabMapNew;
import de.brasatia.admforce.tab.TabMessanger;
import de.brasatia.host.Phone;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MessagesMapTest extends AppTest {

	@Test
	public void readMessages() throws Exception {
		// The label is read before the tab is opened, so "(2)" counts the unread messages.
		MainTabView tabs = openTabs("merch", "merch123");
		TabHost host = tabs.getTabHost();
		assertEquals("Nachrichten (2)", ((TextView) host.getTabWidget().getChildAt(8).findViewById(android.R.id.title)).getText());
		// Opening the messages tab marks every shown message read; the later label and saved-XML
		// assertions depend on this switch.
		Activity screen = switchTab(tabs, 8);

		assertTrue(screen instanceof TabMessanger);
		String list = CalendarTest.texts(screen.findViewById(R.id.tabMessangerLayout));
		assertTrue(list, list.contains(" - Sommeraktion startet\nAb Montag gelten"));
		assertTrue(list, list.contains(" - Neue Plakate\nDie Plakate f\u00fcr Hamburg sind eingetroffen."));
		// The message image must have been downloaded into message_images with non-empty content.
		assertTrue(new File(MainModel.PATH + "message_images/sommer_2.jpg").length() > 0);
		String saved = new String(Files.readAllBytes(new File(MainModel.PATH + "messeges.xml").toPath()), "UTF-8");
		// Every saved message must carry read 1 and none read 0; the saved text is passed as the
		// failure message.
		assertTrue(saved, saved.contains("<read>1</read>") && !saved.contains("<read>0</read>"));
		assertEquals("Nachrichten", ((TextView) host.getTabWidget().getChildAt(8).findViewById(android.R.id.title)).getText());
		assertEquals("Besuchs\u00fcbersicht", ((TextView) host.getTabWidget().getChildAt(4).findViewById(android.R.id.title)).getText());
	}

	@Test
	public void readMessagesStayReadAfterAnEmptyFetch() {
		// The rows are copied out and the server list emptied so the fetch at login returns
		// nothing; once they are put back, updateMessages counts both as new.
		List<Map<String, Object>> messages = new ArrayList<>(server.rows("messages"));
		server.rows("messages").clear();
		MainTabView tabs = openTabs("merch", "merch123");
		server.rows("messages").addAll(messages);
		VisitMessages messanger = ((MainModel) tabs.getApplication()).getMessanger();
		messanger.updateMessages();
		assertEquals(2, messanger.getNewMessagesCount());

		// Showing the tab marks both read, so the next fetch must count zero new rather than
		// resetting them to unread.
		switchTab(tabs, 8);
		messanger.updateMessages();
		assertEquals(0, messanger.getNewMessagesCount());
	}

	@Test
	public void mapShowsTodaysOpenVisits() {
		// A GPS fix is simulated on the LocationManager shadow so the map can print it as "Mein
		// Standort".
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(52.52);
		here.setLongitude(13.40);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		// a visit today at a branch whose coordinates are not yet stored
		server.rows("calendar").get(1).put("visits_datetime", java.time.LocalDate.now() + " 15:00:00");
		// Branch 13 loses its stored coordinates, matching the visit moved to today above.
		server.rows("branches").stream().filter(b -> b.get("id").equals(13L)).forEach(b -> {
			b.put("lat", null);
			b.put("lon", null);
		});
		MainTabView tabs = openTabs("merch", "merch123");
		Activity screen = switchTab(tabs, 9);

		assertTrue(screen instanceof TabMapNew);
		String map = CalendarTest.texts(screen.getWindow().getDecorView());
		// Formats today as dd.mm.yyyy, the date form used in the marker line.
		String today = String.format("%1$td.%1$tm.%1$tY", java.util.Calendar.getInstance());
		// Matched as one block, so position, centre, zoom and marker must appear in this order and
		// adjacent.
		assertTrue(map, map.contains("Mein Standort: 52.52, 13.4\nMitte: 52.5321, 13.3849 Zoom 10.0\nMarkierung "
				+ today + " 10:00 - 1001 Elektro Sommer (52.5321, 13.3849) [Frau Schulz - Routine]\n"));

		switchTab(tabs, 0);
		// Offline, the reopened map still shows the position but no marker at all.
		Phone.setOnline(false);
		map = CalendarTest.texts(switchTab(tabs, 9).getWindow().getDecorView());
		assertTrue(map, map.contains("Mein Standort: 52.52, 13.4") && !map.contains("Markierung"));
	}

	@Test
	public void startTheDay() {
		Activity screen = LoginFlowTest.login("merch", "merch123");
		screen.startActivity(new Intent(screen, DailyStart.class));
		screen = tap(Phone.follow(), R.id.button_dailystart_new);

		assertTrue(screen instanceof MainTabView);
		// Tapping the new-day button must send exactly one daily start row and keep dailystart.xml
		// on the device.
		assertEquals(1, server.rows("daily_starts").size());
		assertTrue(new File(MainModel.PATH + "dailystart.xml").exists());
	}
}
