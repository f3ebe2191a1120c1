/*
 * Collects a supervisor's signature for a visit and saves the visit in the background. When the
 * save button is pressed with a drawn signature, the bitmap is stored, the canvas is cleared and
 * run() calls saveVisit on a worker thread behind a progress dialog that cannot be dismissed.
 * run() records the outcome in uploaded and posts a message. The handler then calls uploadFinished
 * on the UI thread, which refreshes the parent's tab labels, switches to the calendar tab and
 * shows a toast matching the outcome. onResume hides the signature area until the visit protocol
 * is finished.
 */
package de.brasatia.admforce.tab;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.main.MainTabView;
import de.brasatia.admforce.main.SahdiaTabActivity;

public class TabSignum extends SahdiaTabActivity implements Runnable {
	/**
	 * Written by run() before it posts the handler message, so uploadFinished reads the result of
	 * the save that just ended.
	 */
	boolean uploaded = false;
	/**
	 * Item id for the options-menu entry, matched in onOptionsItemSelected.
	 */
	private static final int MENU_CLEAR = Menu.FIRST + 1;
	private DrawView drawView = null;
	/**
	 * Created in save() before the worker thread starts, so the handler always has a dialog to
	 * dismiss.
	 */
	private ProgressDialog pDialog;
	/**
	 * This Handler is built during construction on the UI thread, so handleMessage runs there.
	 * Dismissing the dialog and updating tabs and toasts must happen on that thread, not in run().
	 * A screen destroyed meanwhile lost its dialog with its window, so nothing is done for it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDestroyed()) {
				return;
			}
			pDialog.dismiss();
			uploadFinished();
		}
		
	};
	

	@Override
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabsignum);
		setTitle("Unterschrift Vorgesetzter");
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.tabSignumLayoutVb);	
		mainModel.scaleLayout(layout);
		
		Button save = (Button) findViewById(R.id.button_save_signum);
		save.setOnClickListener(new SaveClickListener("signum"));
	
		Button clearSignum = (Button) findViewById(R.id.button_clear_signum);
		clearSignum.setOnClickListener(new SaveClickListener("clearSignum"));
			  
				
		// The drawing surface is added in code rather than in the layout file. It takes focus so
		// it receives input straight away.
		drawView = new DrawView(this, mainModel, "visit");
		layout.addView(drawView);
		drawView.requestFocus();
		layout.invalidate();
		
		
	}
	
	/**
	 * One listener class serves both buttons and picks its action from the identifier string; any
	 * other identifier does nothing on click.
	 */
	class SaveClickListener implements View.OnClickListener {
		String identifier = "";
		public SaveClickListener (String identifier) {
			this.identifier = identifier;
		}
		public void onClick(View view) {
			if (identifier.equals("signum")) {			
				save();
			}
			else if (identifier.equals("clearSignum")) {
				drawView.clearBitmap();
			}
		}
	}
	
	/**
	 * This activity must be hosted inside MainTabView, otherwise the cast throws.
	 */
	public void switchToCalendar () {
		MainTabView parentActivity = (MainTabView)this.getParent();
		parentActivity.switchTab(MainTabView.TAB_CALENDAR_INDEX);
	}
	
	/**
	 * Rewrites the commit tab label with the number of open visit protocols, for example
	 * "Übertragen (3)" for three, or plain "Übertragen" for none. It also recolours the start tab:
	 * red with " Update (1)" when a new version exists, otherwise blue in the RED design or white
	 * in any other.
	 */
	public void setNewCommitCount () {
		MainTabView parentActivity = (MainTabView)this.getParent();
		
	    String number = "";
		if (mainModel.getOpenVisitprotocollList().size() > 0) {
			  number = " (" + mainModel.getOpenVisitprotocollList().size() + ")";
		  }
	    
	    ((TextView) parentActivity.getTabHost().getTabWidget().getChildAt(MainTabView.TAB_COMMIT_INDEX).findViewById(android.R.id.title)).setText("Übertragen" + number);
          
       String text = "";
       if (mainModel.isNewVersionAvailable()) {
           text = " Update (1)";
           	  parentActivity.getTabWidget().getChildAt(MainTabView.TAB_START_INDEX).setBackgroundColor(Color.RED);
              }
              else {
           		 if (MainModel.DESIGN.equals("RED")) {
           			 parentActivity.getTabWidget().getChildAt(MainTabView.TAB_START_INDEX).setBackgroundColor(ContextCompat.getColor(
                            mainModel.getApplicationContext(),R.color.sales_blue));
           		 }
           		 else {
           			 parentActivity.getTabWidget().getChildAt(MainTabView.TAB_START_INDEX).setBackgroundColor(Color.WHITE);
           		 }
                
              }
          
       ((TextView) parentActivity.getTabHost().getTabWidget().getChildAt(MainTabView.TAB_START_INDEX).findViewById(android.R.id.title)).setText("Start" + text);
     
		
	}
	
	@Override
	public void onResume() {
		  super.onResume();
		  // Status is refreshed before checking the protocol, so the visibility reflects the
		  // current model. INVISIBLE keeps the layout's space reserved.
		  mainModel.verifyStatus();
		  LinearLayout layout = (LinearLayout) this.findViewById(R.id.tabSignumLayoutVb);	
		  if (!mainModel.isVisitprotocollFinished()) {
			  layout.setVisibility(View.INVISIBLE);
		  }
		  else {
			  layout.setVisibility(View.VISIBLE);
		  }
	}
	
	/**
	 * Runs only from the handler, after the dialog is dismissed. Tab labels are updated before
	 * switching tabs, so the calendar view opens with current counts.
	 */
	public void uploadFinished() {
		
		setNewCommitCount();
		switchToCalendar();
		String text = "";
		if (uploaded) {
			text = "Daten wurden erfolgreich übertragen!";
		}
		else {
			text = "Daten wurden gespeichert, aber nicht übertragen. Bitte beim nächsten mal, wenn Sie online sind, übertragen.";
		}
		Toast viewmsg = Toast.makeText(this, text, Toast.LENGTH_LONG);
		// Centres the toast and halves its default offsets.
		viewmsg.setGravity(Gravity.CENTER, viewmsg.getXOffset()/2,
				viewmsg.getYOffset()/2);
		viewmsg.show();
	}
	
	
	@Override
	public void run () {
		// Runs on the worker thread and touches no views. The returned flag chooses between the
		// "transferred" and "saved but not transferred" messages.
		uploaded = mainModel.saveVisit();

		handler.sendEmptyMessage(0);
	}
	
	/**
	 * A save needs a drawing; without one, only a reminder toast appears. saveBitmap must precede
	 * clearBitmap, or the signature would be erased before it is stored.
	 */
	protected void save() {
		if (drawView.isEdited()){
			drawView.saveBitmap();
			drawView.clearBitmap();
			// The dialog is indeterminate and not cancelable, so no second save can start while
			// one is running.
			pDialog = ProgressDialog.show(this, "Daten werden übertragen...",
				     "Bitte warten", true, false);
			Thread thread = new Thread (this);
			thread.start();
		}
		else {
			Toast msg = Toast.makeText(this, "Bitte unterschreiben lassen.", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset()/2,
					msg.getYOffset()/2);
			msg.show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    menu.add(0, MENU_CLEAR, 0, "Clear");
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
	    switch (item.getItemId()) {
	    case MENU_CLEAR:
	    	// Same effect as the clear button.
	    	drawView.clearBitmap();
	        result = true;
	        break;
	    default:
	        result = super.onOptionsItemSelected(item);
	    }
	    
	    return result;
	}
	
}
