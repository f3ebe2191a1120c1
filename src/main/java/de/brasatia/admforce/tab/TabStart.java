/*
 * Shows the start tab and refreshes it whenever it returns to view. The tab holds a welcome
 * summary, an online/offline indicator, a calendar picker, a button to upload missing photos and a
 * button that opens an app download in the browser. The spinner lists calendar names from
 * getCalendarApps and writes the chosen row's id into settings. Uploading is allowed only when no
 * visit protocols are open and the device is online. uploadAllFilesFromSignatory then runs on a
 * worker thread behind a dialog, and the handler calls finishLogin, which shows a toast and reruns
 * onResume. onResume refreshes the model data, the indicator, the start tab label, the
 * missing-file count and the signal strength.
 */
package de.brasatia.admforce.tab;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.main.MainTabView;
import de.brasatia.admforce.main.SahdiaTabActivity;

public class TabStart extends SahdiaTabActivity implements Runnable {
	
/**
 * Assigned in upload() before the worker thread starts, so the handler can dismiss it.
 */
private ProgressDialog pDialog;
	
	/**
	 * Runs on the UI thread once run() finishes the upload, so the dialog can be dismissed and the
	 * screen refreshed. A screen destroyed meanwhile (rotated or left) lost its dialog with its
	 * window, so nothing is done for it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDestroyed()) {
				return;
			}
			pDialog.dismiss();
			finishLogin();
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabstart);
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.tabStartLayout);	
		mainModel.scaleLayout(layout);
		
		setTitle("Start");
		
		// A verified user sees their full name; anyone else sees their username and a login hint.
		String welcometext = mainModel.getCurrentSqlTimestamp() + "\n\n";
		if (mainModel.isUserVerified()) {
			welcometext = welcometext + mainModel.getUser_2().getFirstname() + " " + mainModel.getUser_2().getLastname() + "\n";
			welcometext = welcometext + "Sie sind erfolgreich eingeloggt!" + "\n";
			// The online line appears only for verified users.
			if (mainModel.isOnline()) {
				welcometext = welcometext + "Sie sind online und können Daten übertragen!" + "\n";
			}
		}
		else {
			welcometext = welcometext + mainModel.getUser_2().getUsername() + "\n";
			welcometext = welcometext + "Um Daten zu Übertragen müssen Sie sich einloggen" + "\n";
		}
		
		  welcometext = welcometext + "\n";
		  welcometext = welcometext + "Sie können einen Besuchsbericht eingeben.\n";
		  welcometext = welcometext + "\n";
		  welcometext = welcometext + "Programmversion: " + mainModel.getVersion() + "\n";
		  welcometext = welcometext + "\n";
		  // The user type must not be null, or toUpperCase throws.
		  welcometext = welcometext + "Benutzertyp: " + mainModel.getUser_2().getUser_type().toUpperCase() + "\n";
		  
		  
		    TextView textview = (TextView)findViewById(R.id.txt_welcome_user);
			textview.setText(welcometext);
			
			Button uploadFiles = (Button) findViewById(R.id.button_upload_missing_files);	
			uploadFiles.setOnClickListener(new BrancheButtonClickListener("upload_files"));
			// The enabled state is set once here and not updated in onResume, so onClick checks
			// the open-protocol count again.
			uploadFiles.setEnabled((mainModel.getOpenVisitprotocollList().size() == 0));
			
			
			 Spinner spinner = (Spinner) findViewById (R.id.spinner_calendar_select);
		      
			  
			    // Each row holds a numeric id string at index 0 and a display name at index 1; a
			    // non-numeric id makes Integer.valueOf throw. The last row matching the stored id
			    // is preselected. If none matches, the first row is selected. For example, rows
			    // {"3","Work"},{"7","Home"} with a stored id of 7 give pos 1.
			    String[][] cals = mainModel.getCalendarApps();
			    String[] cal_names = new String[cals.length];
			    int pos = 0;
			    for (int i = 0; i < cals.length; i++) {
			    	cal_names[i] = cals[i][1];
			    	if (Integer.valueOf(cals[i][0]) == mainModel.getSettings().getCalendarId()) {
			    		pos = i;
			    	}
			    }
						    
			    
			    ArrayAdapter<String> adapterCalendar = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, cal_names);
			    adapterCalendar.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
			    
			    spinner.setAdapter(adapterCalendar);
			    spinner.setSelection(pos); 
			    // The listener is attached after setSelection. Any selection it reports, including
			    // one for the initial position, stores that row's id.
			    spinner.setOnItemSelectedListener(new CalenderSelectedListener());
			  
			  
			  if (mainModel.isOnline() && mainModel.isUserVerified()) {
				  TextView onlinetext = (TextView)findViewById(R.id.textView_online);
				  TextView offlinetext = (TextView)findViewById(R.id.textView_offline);
				  onlinetext.setVisibility(View.VISIBLE);
				  offlinetext.setVisibility(View.INVISIBLE);
			  }
			  else {
				  TextView onlinetext = (TextView)findViewById(R.id.textView_online);
				  TextView offlinetext = (TextView)findViewById(R.id.textView_offline);
				  onlinetext.setVisibility(View.INVISIBLE);
				  offlinetext.setVisibility(View.VISIBLE);
			  }
			  
			  Button app_browser_button = (Button) findViewById(R.id.app_browser_button);
			  app_browser_button.setOnClickListener(new DownloadAppButtonClickListener());
			
	}
	
	class BrancheButtonClickListener implements View.OnClickListener {
		String name = "";
		public BrancheButtonClickListener (String name) {
			this.name = name;
		}
	
		/**
		 * Open visits are checked before connectivity, so with visits pending the user is told to
		 * send them first, whether online or not.
		 */
		public void onClick(View view) {
			if (name.equals("upload_files")) {
				if (mainModel.getOpenVisitprotocollList().size() == 0) {
				  if (mainModel.isOnline()) {
					  upload();
				  }
				  else {
					Toast msg = Toast.makeText(TabStart.this, "Bitte verbessern Sie Internetverbindung vor dem Upload.", Toast.LENGTH_LONG);
			  		msg.setGravity(Gravity.CENTER, msg.getXOffset()/2,
			  				msg.getYOffset()/2);
			  		msg.show(); 
				  }
				}
				else {
		    		Toast msg = Toast.makeText(TabStart.this, "Bitte übermitteln Sie erst alle Besuche!", Toast.LENGTH_LONG);
		    		msg.setGravity(Gravity.CENTER, msg.getXOffset()/2,
		    				msg.getYOffset()/2);
		    		msg.show();
		    	}
			  
			}
		}
	}
	
	class CalenderSelectedListener implements AdapterView.OnItemSelectedListener
	{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// The selected position is read from the spinner and the list is fetched again. This
			// assumes getCalendarApps returns rows in the same order as in onCreate.
			Spinner spinner = (Spinner) findViewById (R.id.spinner_calendar_select);
		      
			  
		    String[][] cals = mainModel.getCalendarApps();
		    mainModel.getSettings().setCalendarId(Integer.valueOf(cals[spinner.getSelectedItemPosition()][0]));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
		
	}
	
	
	@Override
	public void onResume() {
		  super.onResume();
		 // The model data (open visits, calendar sync, products) is refreshed before verifyStatus
		 // and before any view reads it.
		 mainModel.isDailyStartSet(); 
		 mainModel.updateOpenVisits();
		 mainModel.getCalendar().syncOnline();
		 // Sales products are reloaded only while the branche is not fixed.
		 if (!mainModel.isBrancheFixed()) {
			 mainModel.updateSalesProducts();
		 }
		
		mainModel.verifyStatus(); 
		if (mainModel.isOnline() && mainModel.isUserVerified()) {
			  TextView onlinetext = (TextView)findViewById(R.id.textView_online);
			  TextView offlinetext = (TextView)findViewById(R.id.textView_offline);
			  onlinetext.setVisibility(View.VISIBLE);
			  offlinetext.setVisibility(View.INVISIBLE);
			  
			  // Shown on every resume while an update is pending, including the onResume call made
			  // by finishLogin.
			  if (mainModel.isNewVersionAvailable()) {
				  String version_text = "ACHTUNG !!!\n\n";
				  version_text = version_text + "Es ist eine neue Programmversion verfügbar!\n";
				  version_text = version_text + "Bitte aktualisieren Sie Ihre Anwendung!\n";
				  Toast msg = Toast.makeText(TabStart.this, version_text, Toast.LENGTH_LONG);
				  msg.setGravity(Gravity.CENTER, msg.getXOffset()/2,
						  msg.getYOffset()/2);
				  msg.show();	  
			  }
			  
			  // Recolours and relabels the start tab the same way as the signature tab does, for
			  // example "Start Update (1)" on red.
			  MainTabView parentActivity = (MainTabView)this.getParent();
		    		
		          
		                   String text = "";
		                   if (mainModel.isNewVersionAvailable()) {
		                       text = " Update (1)";
		                       	  parentActivity.getTabWidget().getChildAt(MainTabView.TAB_START_INDEX).setBackgroundColor(Color.RED);
		                          }
		                          else {
		                       		 if (MainModel.DESIGN.equals("RED")) {
		                       			 parentActivity.getTabWidget().getChildAt(MainTabView.TAB_START_INDEX).setBackgroundColor(ContextCompat.getColor(
		                       					 mainModel.getApplicationContext(), R.color.sales_blue));
		                       		 }
		                       		 else {
		                       			 parentActivity.getTabWidget().getChildAt(MainTabView.TAB_START_INDEX).setBackgroundColor(Color.WHITE);
		                       		 }
 
		                          }
		                      
		                   ((TextView) parentActivity.getTabHost().getTabWidget().getChildAt(MainTabView.TAB_START_INDEX).findViewById(android.R.id.title)).setText("Start" + text);
		             	
		  
		  
	 }
	else {
		  TextView onlinetext = (TextView)findViewById(R.id.textView_online);
		  TextView offlinetext = (TextView)findViewById(R.id.textView_offline);
		  onlinetext.setVisibility(View.INVISIBLE);
		  offlinetext.setVisibility(View.VISIBLE);
	}
			  	
			
		TextView textview = (TextView)findViewById(R.id.txt_missing_file_upload);
		// With two pending files this reads "Fehlende Fotos hochladen (2):".
		textview.setText("Fehlende Fotos hochladen (" + mainModel.openFiles() + "):");
		
		TextView textview1 = (TextView)findViewById(R.id.txt_gsm_signal_strength);
		textview1.setText(String.valueOf(mainModel.getGsmSignalStrength()));
	}

	
	/**
	 * The dialog is not cancelable, which blocks a second upload while the thread runs.
	 */
	protected void upload() {
		pDialog = ProgressDialog.show(this, "Daten werden übertragen...",
			     "Bitte warten", true, false);
		Thread thread = new Thread (this);
		thread.start();
		
			
	}

	
	@Override
	public void run () {
		// The upload's result is not examined; the handler message is sent once the call returns.
		mainModel.uploadAllFilesFromSignatory();
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Calls onResume directly to rerun the refresh, without going through the lifecycle. The toast
	 * reports the end of the upload, not whether it succeeded.
	 */
	public void finishLogin() {
		Toast msg = Toast.makeText(this, "Upload beendet", Toast.LENGTH_LONG);
		msg.setGravity(Gravity.CENTER, msg.getXOffset()/2,
				msg.getYOffset()/2);
		msg.show();	
		onResume();
	}
	
	class DownloadAppButtonClickListener implements View.OnClickListener {
		
	
		public void onClick(View view) {
		    // The RED design links to a different package file.
		    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appvendor.example//app/client.apk"));
		    if (MainModel.DESIGN.equals("RED")) {
		    	browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appvendor.example//app/client_sales.apk"));
		    }
		    
		    startActivity(browserIntent);
			
		}
	}
	
	
}
