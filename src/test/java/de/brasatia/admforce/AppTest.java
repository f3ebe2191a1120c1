package de.brasatia.admforce;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.view.View;
import android.widget.TextView;

import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.main.MainTabView;
import de.brasatia.host.Phone;
import de.brasatia.host.server.WebServiceStandIn;

import java.io.File;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests: each starts on a phone with a fresh web-service stand-in and an
 * empty admforce folder, online unless the test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected WebServiceStandIn server;

	@Before
	public void preparePhone() throws Exception {
		server = Phone.prepare(true);
		delete(new File(MainModel.PATH));
		delete(new File(MainModel.PATH_ROOT + "saadm.dll"));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static Activity tap(Activity screen, int id) {
		View view = screen.findViewById(id);
		view.performClick();
		return Phone.follow();
	}

	/**
	 * Logs in online with a seed user, starts the day and returns the tab screen.
	 */
	protected static MainTabView openTabs(String user, String password) {
		return (MainTabView) tap(login(user, password), R.id.button_dailystatus);
	}

	/**
	 * Starts the app, logs in as the user types it and returns the screen that follows.
	 */
	protected static Activity login(String user, String password) {
		Activity screen = Phone.launch();
		type(screen, R.id.txt_username, user);
		type(screen, R.id.txt_password, password);
		return tap(screen, R.id.login_button);
	}

	/**
	 * Switches to a tab, as a user taps it, and returns the tab's activity.
	 */
	@SuppressWarnings("deprecation")
	protected static Activity switchTab(MainTabView tabs, int index) {
		tabs.switchTab(index);
		Phone.follow();
		return currentTab(tabs);
	}

	@SuppressWarnings("deprecation")
	protected static Activity currentTab(MainTabView tabs) {
		LocalActivityManager manager = ReflectionHelpers.getField(tabs, "mlam");
		return manager.getCurrentActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
