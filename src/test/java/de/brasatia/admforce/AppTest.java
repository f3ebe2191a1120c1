package de.brasatia.admforce;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import de.brasatia.admforce.data.MainModel;
import de.brasatia.host.Phone;
import de.brasatia.host.server.WebServiceStandIn;

import java.io.File;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: each starts on a phone with a fresh web-service stand-in and an
 * empty admforce folder, online unless the test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static {
		WebServiceStandIn.start();
	}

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

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
