/*
 * Abstract base activity that casts the application to MainModel for subclasses. It keeps a
 * signal-strength listener registered only between resume and pause, and calls
 * mainModel.verifyStatus() on every resume. It also adds an Exit menu item that finishes the
 * activity. Subclasses that override onCreate must call super first, or mainModel and tel stay
 * null.
 */
package de.brasatia.admforce.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;

import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.data.MyPhoneStateListener;

public abstract class SahdiaTabActivity extends Activity {
	protected MainModel mainModel;

	
	MyPhoneStateListener myListener;
	TelephonyManager tel;

	private static final int MENU_EXIT = 1;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mainModel = (MainModel) this.getApplicationContext();
		myListener = new MyPhoneStateListener(mainModel);
		tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tel.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// LISTEN_NONE stops updates while paused, and onResume registers the listener again.
		tel.listen(myListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		tel.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		// Runs on every return to the foreground, so each subclass re-checks the model's status
		// whenever it is shown again.
		mainModel.verifyStatus();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_EXIT, 0, "Exit");

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_EXIT: {
				finish();
				return true;
			}


		}
		return super.onOptionsItemSelected(item);
	}

	public void showPhotoIntent(String identifier) {
		// should be implemented in a sub class if you use it
	}

}
