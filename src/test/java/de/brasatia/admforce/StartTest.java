/*
 * Launching the app must open the Login screen with empty username and password fields and an
 * enabled login button.
 */
package de.brasatia.admforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import de.brasatia.admforce.login.Login;
import de.brasatia.host.Phone;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void launcherLandsOnLoginWithItsFields() {
		Activity screen = Phone.launch();

		assertTrue(screen instanceof Login);
		assertEquals("", text(screen, R.id.txt_username));
		assertEquals("", text(screen, R.id.txt_password));
		assertTrue(screen.findViewById(R.id.login_button).isEnabled());
	}
}
