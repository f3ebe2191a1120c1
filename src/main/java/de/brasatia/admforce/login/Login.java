/*
 * Collects a username and password, requests a fixed set of runtime permissions and sends the user
 * on to DailyStatus. onCreate picks a layout by MainModel.DESIGN, starts signal-strength listening
 * and fires the permission request. onRequestPermissionsResult then enables the login button or
 * shows a retry button. When mainModel.isOnline() is true, a click runs mainModel.login() on a
 * worker thread behind a progress dialog, and the Handler hands the result back to the UI thread,
 * where finishLogin either moves on or shows a toast. When offline, the app opens unverified
 * unless mainModel.isAppBlocked() returns true.
 */
package de.brasatia.admforce.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.data.MyPhoneStateListener;

public class Login extends Activity implements Runnable {
	private ProgressDialog pDialog;
	/**
	 * Written by run() on the worker thread and read by finishLogin() once the handler message
	 * arrives, so it holds the result of the latest login attempt.
	 */
	boolean loggedIn = false;
	MainModel mainModel;

	private static final int MENU_EXIT = 1;

	
	MyPhoneStateListener myListener;
	
	TelephonyManager tel;

	/**
	 * Built during construction on the UI thread, so handleMessage runs there. That is why the
	 * dialog is dismissed and activities are started here rather than in run(). The message
	 * content is ignored: any message means the attempt has finished.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			finishLogin();
		}
	};

	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.setTitle("Login");

		// The application object is cast to MainModel, so this cast fails unless the manifest's
		// application class is MainModel.
		mainModel = (MainModel) getApplicationContext();

		if (MainModel.DESIGN.equals("RED")) {
			setContentView(R.layout.loginsales);

		} else {
			setContentView(R.layout.login);
		}


		
		myListener = new MyPhoneStateListener(mainModel);
		tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Listening starts here and again in onResume, and onPause turns it off with LISTEN_NONE.
		tel.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);


		Button launch = (Button) findViewById(R.id.login_button);
		launch.setOnClickListener(new OnClickListener());

		if (MainModel.DESIGN.equals("RED")) {
			((TextView) findViewById(R.id.welcome_text)).setText("ORTEL Vertriebsapplikation");

		}
		Button permission = (Button)  findViewById(R.id.login_permissions);
		permission.setOnClickListener(new PermissionOnClickListener());
		// Asks at start-up for whatever is missing. The answer comes back in
		// onRequestPermissionsResult.
		permissions();
		    
	}

	private void permissions() {
		// The request fires if any one of the eleven permissions is not granted, and it then asks
		// for all eleven together, including those already held.
		if (!(hasPermission("android.permission.READ_EXTERNAL_STORAGE") && hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")
				&& hasPermission("android.permission.ACCESS_FINE_LOCATION") && hasPermission("android.permission.ACCESS_COARSE_LOCATION")
				&& hasPermission("android.permission.READ_CALENDAR") && hasPermission("android.permission.CAMERA")
				&& hasPermission("android.permission.WRITE_CALENDAR") && hasPermission("android.permission.READ_PHONE_STATE")
				&& hasPermission("android.permission.CALL_PHONE") && hasPermission("android.permission.ACCESS_NETWORK_STATE")
				&& hasPermission("android.permission.RECEIVE_BOOT_COMPLETED")
		)) {
			String[] PERMS = {"android.permission.READ_EXTERNAL_STORAGE",
				            "android.permission.WRITE_EXTERNAL_STORAGE",
							"android.permission.ACCESS_FINE_LOCATION",
							"android.permission.ACCESS_COARSE_LOCATION",
							"android.permission.READ_CALENDAR",
							"android.permission.CAMERA",
							"android.permission.WRITE_CALENDAR",
							"android.permission.READ_PHONE_STATE",
							"android.permission.CALL_PHONE",
							"android.permission.ACCESS_NETWORK_STATE",
							"android.permission.RECEIVE_BOOT_COMPLETED"

				};
				// 200 must match the case in onRequestPermissionsResult; with any other code, the
				// buttons are never updated.
				int permsRequestCode = 200;
				ActivityCompat.requestPermissions(this, PERMS, permsRequestCode);
			}


		
	}
	private boolean hasPermission(String s) {
		return ContextCompat.checkSelfPermission(this, s) == PackageManager.PERMISSION_GRANTED;

	}

	@Override
	public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults){

		switch(permsRequestCode){

		case 200:
			boolean permissionGranted = true;
			// A single denied entry marks the whole request as failed. An empty grantResults array
			// leaves permissionGranted true, which enables login.
			for (int i = 0; i< grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					permissionGranted = false;
				}
			}
			Button permission = (Button) findViewById(R.id.login_permissions);
			Button launch = (Button) findViewById(R.id.login_button);
			// If granted, login is enabled and the retry button hidden. If denied, login is
			// disabled and the retry button shown so permissions() can be asked again.
			if (permissionGranted) {
				launch.setEnabled(true);
				permission.setVisibility(View.INVISIBLE);
			} else {
				Toast msg = Toast.makeText(
						this,
						"Ohne den Zugriff kann das Programm nicht gestartet werden !!", Toast.LENGTH_LONG);
				// Halving the toast's default offsets keeps it near the centre of the screen.
				msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
				msg.show();
				launch.setEnabled(false);
				permission.setVisibility(View.VISIBLE);
			}
			break;

		}

	}
	@Override
	protected void onPause() {
		super.onPause();

		tel.listen(myListener, PhoneStateListener.LISTEN_NONE);
	}

	// Monitor for changes to signal strength
	@Override
	protected void onResume() {
		super.onResume();

		tel.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	/**
	 * Runs on the thread started by login(), so mainModel.login() is called off the UI thread.
	 */
	public void run() {

		loggedIn = mainModel.login();


		// loggedIn is set first, so the handler's call to finishLogin reads this attempt's result.
		handler.sendEmptyMessage(0);
	}

	class OnClickListener implements View.OnClickListener {
		public void onClick(View viewParam) {
			EditText usernameEditText = (EditText) findViewById(R.id.txt_username);
			EditText passwordEditText = (EditText) findViewById(R.id.txt_password);
			String sUserName = usernameEditText.getText().toString();
			String sPassword = passwordEditText.getText().toString();
			if ((usernameEditText != null) && (passwordEditText != null)) {
				// The credentials are stored on mainModel.getUser_2() before branching, so both
				// the online check and the offline start see them.
				mainModel.getUser_2().setUsername(sUserName);
				mainModel.getUser_2().setPassword(sPassword);

				// Launch the DailyStatus activity, and then close Login.java

				if (mainModel.isOnline()) {
					// Online: navigation waits until the handler calls finishLogin with the
					// result.
					login();
				} else {
					// Offline: the user goes on to DailyStatus with setUserVerified(false). If the
					// app is blocked, only a toast appears and Login stays open.
					if (!mainModel.isAppBlocked()) {
						mainModel.setUserVerified(false);
						Intent myIntent = new Intent(Login.this, DailyStatus.class);
						startActivity(myIntent);
						finish();
					}
					else
					{
						Toast msg = Toast.makeText(
								Login.this,
									"Anwendung kann nicht gestartet werden.\nBitte wenden Sie sich an den Support!"
										, Toast.LENGTH_LONG);
						msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
							msg.show();

					}
				}

			} else {
				mainModel.getUser_2().setUsername("");
				mainModel.getUser_2().setPassword("");
				mainModel.setUserVerified(false);
			}
		}
	}



	/**
	 * Lets the user repeat the permission request after a denial has made its button visible.
	 */
	class PermissionOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View viewParam) {

			permissions();

		}
	}

	/**
	 * On success, Login is finished so Back does not return to it. On failure the activity stays
	 * open with the entered values for another try.
	 */
	public void finishLogin() {
		if (loggedIn) {

			Intent myIntent = new Intent(Login.this, DailyStatus.class);
			startActivity(myIntent);
			finish();

		} else {

			Toast msg = Toast.makeText(this, 
					"Benutzername oder Passwort falsch !!", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
			msg.show();
		}
	}

	protected void login() {
		// Indeterminate and not cancelable (last argument false), so the user waits until the
		// handler dismisses it.
		pDialog = ProgressDialog.show(this, "Daten werden verifiziert...",
				"Bitte warten", true, false);

		Thread thread = new Thread(this);
		thread.start();

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// MENU_EXIT is the id matched in onOptionsItemSelected.
		menu.add(0, MENU_EXIT, 0, "Exit");

		return super.onCreateOptionsMenu(menu);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_EXIT: {
			// Exit finishes only this activity.
			finish();
			return true;
		}


		}
		return super.onOptionsItemSelected(item);
	}

}
