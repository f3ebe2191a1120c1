/*
 * The phone, for the start and the tests under Robolectric (host side, not app code): it grants
 * the permissions the app asks for, as a user tapping "allow" would, gives it a Wi-Fi connection
 * or none, installs the calendar and camera stand-ins, starts the web-service stand-in, and
 * follows the activities the app starts, as Android would.
 */
package de.brasatia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import de.brasatia.admforce.SahdiaAuthActivity;
import de.brasatia.admforce.data.MainModel;
import de.brasatia.host.server.WebServiceStandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public final class Phone {
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	private Phone() {
	}

	/**
	 * Prepares the phone before the app starts; the web-service stand-in answers from its seed.
	 */
	public static WebServiceStandIn prepare(boolean online) throws PackageManager.NameNotFoundException {
		WebServiceStandIn server = WebServiceStandIn.start();
		server.reset();
		// The app fixes its folder once per run (MainModel.PATH): keep the phone's storage there in
		// every test, so that the FileProvider (which caches its root) and the app agree.
		ShadowEnvironment.setExternalStorageDirectory(new File(MainModel.PATH).getParentFile().toPath());
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		setOnline(online);
		Robolectric.setupContentProvider(CalendarStandIn.class, "com.android.calendar");
		Camera.install();
		screens.clear();
		return server;
	}

	public static void setOnline(boolean online) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
	}

	/**
	 * Taps the app's icon in the launcher and returns the screen it lands on.
	 */
	public static Activity launch() {
		screens.add(Robolectric.buildActivity(SahdiaAuthActivity.class).setup());
		return follow();
	}

	/**
	 * Waits for the app's worker threads, runs what they posted to the UI thread, starts the
	 * app's activities that were started meanwhile, and returns the screen in front.
	 */
	public static Activity follow() {
		settle();
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).peekNextStartedActivity()) != null && next.getComponent() != null
				&& next.getComponent().getPackageName().equals(app.getPackageName())) {
			shadowOf(app).getNextStartedActivity();
			open(next);
			settle();
		}
		boolean frontClosed = false;
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (screens.get(i).get().isFinishing()) {
				frontClosed |= i == screens.size() - 1;
				close(screens.remove(i));
			}
		}
		if (frontClosed && !screens.isEmpty()) {
			// the screen behind comes to the front again
			screens.get(screens.size() - 1).restart().resume();
			settle();
		}
		return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
	}

	private static void open(Intent intent) {
		ActivityController<? extends Activity> front = screens.isEmpty() ? null : screens.get(screens.size() - 1);
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = screens.size() - 1; i >= 0; i--) {
				if (screens.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
					while (screens.size() > i + 1) {
						close(screens.remove(screens.size() - 1));
					}
					screens.get(i).newIntent(intent).resume();
					return;
				}
			}
		}
		if (front != null && !front.get().isFinishing()) {
			front.pause().stop();
		}
		screens.add(build(intent).setup());
	}

	/**
	 * The app's activity that the intent names, built but not yet created.
	 */
	static ActivityController<? extends Activity> build(Intent intent) {
		try {
			return Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static void close(ActivityController<? extends Activity> screen) {
		if (!screen.get().isDestroyed()) {
			screen.pause().stop().destroy();
		}
	}

	/**
	 * Runs the UI thread's queue until the app's worker threads have ended and nothing is left.
	 */
	public static void settle() {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!workersRunning()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * A worker of the app is a thread that runs the app's code, other than the UI thread.
	 */
	private static boolean workersRunning() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread() || !thread.getKey().isAlive()) {
				continue;
			}
			if (thread.getValue().length == 0 && thread.getKey().getName().startsWith("Thread-")) {
				return true; // started, but not yet running
			}
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("de.brasatia.admforce")) {
					return true;
				}
			}
		}
		return false;
	}
}
