package de.brasatia.admforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import de.brasatia.admforce.login.DailyStatus;
import de.brasatia.admforce.main.MainTabView;
import de.brasatia.host.Phone;

import org.junit.Test;

public class LoginFlowTest extends AppTest {
	static Activity login(String user, String password) {
		Activity screen = Phone.launch();
		type(screen, R.id.txt_username, user);
		type(screen, R.id.txt_password, password);
		return tap(screen, R.id.login_button);
	}

	@Test
	public void logInOnlineAndStartTheDay() {
		Activity screen = login("merch", "merch123");
		assertTrue(screen instanceof DailyStatus);

		screen = tap(screen, R.id.button_dailystatus);

		assertTrue(screen instanceof MainTabView);
		assertEquals(1, server.rows("daily_starts").size());
		assertEquals("Tagesstart", server.rows("daily_status_reports").get(0).get("status_name"));
		assertTrue(switchTab((MainTabView) screen, 0) instanceof de.brasatia.admforce.tab.TabStart);
	}
}
