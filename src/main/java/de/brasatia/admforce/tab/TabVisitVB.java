/*
 * Shows and edits the visit report form for the current Visitprotocoll held by mainModel, and
 * keeps the whole form invisible until mainModel reports a fixed branch. onResume restores the
 * start time, radio answers, texts and photo icons from the protocol, then handleSized opens or
 * collapses the conditional comment and photo rows; listeners write each change straight back into
 * the protocol. Four question sub-views built in onCreate are loaded, verified, saved and told of
 * radio clicks next to the form's own fields. The save button runs verify, then either switches to
 * the signature tab when visit_with_rl was answered yes, or uploads on a worker thread whose
 * result comes back through a Handler to refresh tab labels and return to the calendar.
 */
package de.brasatia.admforce.tab;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.data.Visitprotocoll;
import de.brasatia.admforce.main.MainTabView;
import de.brasatia.admforce.main.SahdiaTabActivity;

/**
 * Runnable is implemented so that save can start this activity itself as the upload thread; run is
 * that thread's body.
 */
public class TabVisitVB extends SahdiaTabActivity implements Runnable {
	
	/**
	 * The four sub-views share the activity's root container and mainModel; loadData, save and
	 * verify call each of them, radio clicks reach the first three, and checkbox clicks reach only
	 * countriesQuestionsView.
	 */
	CoronaQuestionsView coronaQuestionsView;
	OrtelDisplayQuestionsView ortelDisplayQuestionsView;
	OrtelImageQuestionsView ortelImageQuestionsView;
	OrtelCountriesQuestionsView countriesQuestionsView;
	
	/**
	 * Written by the worker thread in run and read in uploadFinished, which runs only after the
	 * handler message that run sends once saveVisit has returned.
	 */
	boolean uploaded=false;
	/**
	 * Height 0 that init gives the two comment fields to collapse them.
	 */
	Integer element_height_off = 0;
	
	/**
	 * Screen density, used to turn dp row heights into pixels; at density 2.0 the four heights
	 * below become 50, 90, 130 and 200 pixels.
	 */
	float scale;
	Integer visitrow_height_one;
	Integer visitrow_height_two;
	Integer visitrow_height_three;
	Integer visitrow_height_textarea;
	
	/**
	 * Decides in save whether the signature tab replaces the upload; set from the stored answer in
	 * loadData and from the yes/no click in onRadioButtonClicked.
	 */
	boolean askForSignum=false;
	
	/**
	 * Created in save and dismissed by the handler when the upload thread reports back.
	 */
	private ProgressDialog pDialog;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		Resources res = getResources();
	    scale = res.getDisplayMetrics().density;
		
	    // The cast truncates, so at density 1.5 the one-row height is 37 pixels, not 38.
	    visitrow_height_one = (int)(25 * scale);
	    visitrow_height_two = (int)(45 * scale);
	    visitrow_height_three = (int)(65 * scale);
	    visitrow_height_textarea = (int)(100 * scale);
	    
		setContentView(R.layout.tabvisitvb);
		
		setTitle("Besuchsbericht");
					
		LinearLayout layout  = (LinearLayout) findViewById(R.id.tabVisitLayout);
		
		// Scaling is applied once here; onResume only changes visibility and content.
		mainModel.scaleLayout(layout);

		// INVISIBLE keeps the layout's space while hiding it; onResume repeats this check because
		// the branch can become fixed while this tab is in the background.
		if(!mainModel.isBrancheFixed()) {
			layout.setVisibility(View.INVISIBLE);
		} else {
			layout.setVisibility(View.VISIBLE);
		}


		
		//		
		// TimePicker Listener
		//
		TimePicker timePicker_visit_start = (TimePicker) findViewById(R.id.timePicker_visit_start);
		timePicker_visit_start.setIs24HourView(true);
		// The name given to the listener selects which protocol field it writes; only the start
		// picker is wired here.
		timePicker_visit_start.setOnTimeChangedListener(new VisitOnTimeChangedListener("visit_start"));
		
		//
		// ImageButton Listener
		ImageButton button_photo_outside = (ImageButton) findViewById(R.id.button_photo_outside);
		// A single ButtonOnClickListener class serves the photo buttons and the save button,
		// telling them apart by view id.
		button_photo_outside.setOnClickListener(new ButtonOnClickListener());
		
		EditText editText_special_promo_made_comment = (EditText) findViewById(R.id.editText_special_promo_made_comment);
		// Each TextWatcher carries the field's name as a string key, and onTextChanged maps that
		// key to a protocol setter.
		editText_special_promo_made_comment.addTextChangedListener(new EditTextOnClickListener("editText_special_promo_made_comment"));
		
		ImageButton button_special_promo_made_photo = (ImageButton) findViewById(R.id.button_special_promo_made_photo);
		button_special_promo_made_photo.setOnClickListener(new ButtonOnClickListener());
		//
		// Buttons Listener
		Button button_save_visit = (Button) findViewById(R.id.button_save_visit);
		button_save_visit.setOnClickListener(new ButtonOnClickListener());

		EditText editText_reason_comment = (EditText) findViewById(R.id.editText_reason_comment);
		editText_reason_comment.addTextChangedListener(new EditTextOnClickListener("editText_reason_comment"));
		EditText editText_additional_advertising_needed = (EditText) findViewById(R.id.editText_additional_advertising_needed);
		editText_additional_advertising_needed.addTextChangedListener(new EditTextOnClickListener("editText_additional_advertising_needed"));
		EditText editText_reclamation_partner_comment = (EditText) findViewById(R.id.editText_reclamation_partner_comment);
		editText_reclamation_partner_comment.addTextChangedListener(new EditTextOnClickListener("editText_reclamation_partner_comment"));
		
		
		// First child of the content frame, which is the root view inflated from tabvisitvb; the
		// sub-views get it together with mainModel and this activity.
		ViewGroup container = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		ortelDisplayQuestionsView = new OrtelDisplayQuestionsView(container, mainModel, this);
		ortelImageQuestionsView = new OrtelImageQuestionsView(container, mainModel, this);
		coronaQuestionsView = new CoronaQuestionsView(container, mainModel, this);
		countriesQuestionsView = new OrtelCountriesQuestionsView(container, mainModel, this);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();	  
		
		// The status is verified before isBrancheFixed is read, so the visibility decision uses
		// current state.
		mainModel.verifyStatus();
		
		LinearLayout layout  = (LinearLayout) findViewById(R.id.tabVisitLayout);
		// IMPORTANT: Invalidate here
		layout.invalidate();

		if(!mainModel.isBrancheFixed()) {
			layout.setVisibility(View.INVISIBLE);
		} else {
			layout.setVisibility(View.VISIBLE);
		
			TimePicker timePicker_visit_start = (TimePicker) findViewById(R.id.timePicker_visit_start);
			
			
			// visit_start must hold a date part, a space and a time with colons, as
			// VisitOnTimeChangedListener writes it; "<date> 09:05:00" sets the picker to hour 9
			// and minute 5.
			String[] time_start = mainModel.getVisitprotocoll().getVisit_start().split(" ");
			String[] time_array_start = time_start[1].split(":");
			// Setting the picker can notify the listener registered in onCreate, which writes
			// visit_start back with getCurrentSqlDate as its date part.
			timePicker_visit_start.setCurrentHour(Integer.valueOf(time_array_start[0]));
			timePicker_visit_start.setCurrentMinute(Integer.valueOf(time_array_start[1]));
			
			// Content is loaded before handleSized, and both only run when the form is visible.
			loadData();
			handleSized();
		}
		
	}
	
	
	
	
	/**
	 * Copies the protocol into the widgets: each yes/no answer is stored as 1 for yes and 0 for
	 * no, and any other value, such as the -1 that verify treats as unanswered, goes to check(0)
	 * instead of a yes or no button.
	 */
	public void loadData() {

		Visitprotocoll visit = mainModel.getVisitprotocoll();
		
		RadioGroup radioInputGroup = (RadioGroup) findViewById(R.id.radio_contract_zv_ekv);
		if(visit.getContract_zv_ekv() == 1) {
			 radioInputGroup.check(R.id.radio_contract_zv_ekv_yes);
		} else if(visit.getContract_zv_ekv() == 0) {
			 radioInputGroup.check(R.id.radio_contract_zv_ekv_no);
		} else {
			 radioInputGroup.check(0);
		}
		
		radioInputGroup = (RadioGroup) findViewById(R.id.radio_commission_discussed);
		if(visit.getCommission_discussed() == 1) {
			 radioInputGroup.check(R.id.radio_commission_discussed_yes);
		} else if(visit.getCommission_discussed() == 0) {
			 radioInputGroup.check(R.id.radio_commission_discussed_no);
		} else {
			 radioInputGroup.check(0);
		}
		
		radioInputGroup = (RadioGroup) findViewById(R.id.radio_reclamation_partner);
		if(visit.getReclamation_partner() == 1) {
			 radioInputGroup.check(R.id.radio_reclamation_partner_yes);
		} else if(visit.getReclamation_partner() == 0) {
			 radioInputGroup.check(R.id.radio_reclamation_partner_no);
		} else {
			 radioInputGroup.check(0);
		}
		
		radioInputGroup = (RadioGroup) findViewById(R.id.radio_special_promo_made);
		if(visit.getSpecial_promo_made() == 1) {
			 radioInputGroup.check(R.id.radio_special_promo_made_yes);
		} else if(visit.getSpecial_promo_made() == 0) {
			 radioInputGroup.check(R.id.radio_special_promo_made_no);
		} else {
			 radioInputGroup.check(0);
		}
		
		radioInputGroup = (RadioGroup) findViewById(R.id.radio_promo_information);
		if(visit.getPromo_information() == 1) {
			 radioInputGroup.check(R.id.radio_promo_information_yes);
		} else if(visit.getPromo_information() == 0) {
			 radioInputGroup.check(R.id.radio_promo_information_no);
		} else {
			 radioInputGroup.check(0);
		}
		
		radioInputGroup = (RadioGroup) findViewById(R.id.radio_visit_with_rl);
		if(visit.getVisit_with_rl() == 1) {
			 radioInputGroup.check(R.id.radio_visit_with_rl_yes);
		} else if(visit.getVisit_with_rl() == 0) {
			 radioInputGroup.check(R.id.radio_visit_with_rl_no);
		} else {
			 radioInputGroup.check(0);
		}		
		// A loaded answer decides on the signature step as a click on it does.
		askForSignum = visit.getVisit_with_rl() == 1;
		
		radioInputGroup = (RadioGroup) findViewById(R.id.radio_new_akquisition);
		if(visit.getNew_akquisition() == 1) {
			 radioInputGroup.check(R.id.radio_new_akquisition_yes);
		} else if(visit.getNew_akquisition() == 0) {
			 radioInputGroup.check(R.id.radio_new_akquisition_no);
		} else {
			 radioInputGroup.check(0);
		}		
		
		radioInputGroup = (RadioGroup) findViewById(R.id.radio_shop_open);
		if(visit.getShop_open() == 1) {
			 radioInputGroup.check(R.id.radio_shop_open_yes);
		} else if(visit.getShop_open() == 0) {
			 radioInputGroup.check(R.id.radio_shop_open_no);
		} else {
			 radioInputGroup.check(0);
		}		
		
		//
		// Special EditText
		EditText editText_reclamation_partner_comment = (EditText) findViewById(R.id.editText_reclamation_partner_comment);
		// setText also fires the TextWatcher added in onCreate, which stores the trimmed,
		// quote-free text back into the same protocol field.
		editText_reclamation_partner_comment.setText(visit.getReclamation_partner_comment());
		EditText editText_special_promo_made_comment = (EditText) findViewById(R.id.editText_special_promo_made_comment);
		editText_special_promo_made_comment.setText(visit.getSpecial_promo_made_comment());
		
		
		EditText editText_reason_comment = (EditText) findViewById(R.id.editText_reason_comment);
		editText_reason_comment.setText(visit.getReason_visit());
		EditText editText_additional_advertising_needed = (EditText) findViewById(R.id.editText_additional_advertising_needed);
		editText_additional_advertising_needed.setText(visit.getAdditional_advertising_needed());
		
		//
		// ImageButton
		ImageButton button_photo_outside = (ImageButton) findViewById(R.id.button_photo_outside);
		// An empty photo path means no photo was taken; any other value shows the done icon.
		if(!visit.getPhoto_outside().equals("")) {
			button_photo_outside.setImageResource(R.drawable.ic_photo_done); 
		} else {
			button_photo_outside.setImageResource(R.drawable.ic_photo);
		}
		ImageButton button_special_promo_made_photo = (ImageButton) findViewById(R.id.button_special_promo_made_photo);
		if(!visit.getSpecial_promo_made_photo().equals("")) {
			button_special_promo_made_photo.setImageResource(R.drawable.ic_photo_done); 
		} else {
			button_special_promo_made_photo.setImageResource(R.drawable.ic_photo);
		}
		
		// Sub-views fill their own widgets after the form's fields.
		ortelDisplayQuestionsView.loadData();
		ortelImageQuestionsView.loadData();
		coronaQuestionsView.loadData();
		countriesQuestionsView.loadData();
		
	}
	
	private void switchToBranche() {
		
		// Collapses both comment fields to height 0 before the branch tab is shown.
		init();
		
		// This activity runs as a tab inside MainTabView, so tab switching goes through the
		// parent.
		MainTabView parentActivity = (MainTabView) this.getParent();
		parentActivity.switchTab(MainTabView.TAB_BRANCHE_INDEX);
	}
	
	private void init() {
	
		changeViewSize(findViewById(R.id.editText_reclamation_partner_comment), element_height_off);
		changeViewSize(findViewById(R.id.editText_special_promo_made_comment), element_height_off);

		
	}
		
	/**
	 * Collects one message from every failed check, each ended by CRLF, with sub-view texts
	 * appended as they return them; shows it as a single centred toast and returns false if it is
	 * non-empty. It also clears comment and photo data in the model and widgets for questions
	 * answered no, so calling it changes state.
	 */
	protected boolean verify()
	{
		boolean valid = true;
		String error = "";
		final Resources res = getResources();
		Visitprotocoll visit = mainModel.getVisitprotocoll();
		
		// Image question errors come first in the message; the other three sub-views are appended
		// at the end.
		error += ortelImageQuestionsView.verify();
		// Photo
		if(visit.getPhoto_outside().equals("")) 
			error += res.getString(R.string.error_photo_outside) + "\r\n";

		// -1 marks a yes/no question that has not been answered.
		if(visit.getShop_open() == -1)
			error += res.getString(R.string.error_shop_open) + "\r\n";
		
		if(visit.getContract_zv_ekv() == -1)
			error += res.getString(R.string.error_contract_zv_ekv) + "\r\n";
		
		if(visit.getCommission_discussed() == -1)
			error += res.getString(R.string.error_commission_discussed) + "\r\n";
		
		if(visit.getVisit_with_rl() == -1)
			error += res.getString(R.string.error_visit_with_rl) + "\r\n";
		
		// Reason visit
		if(visit.getReason_visit().trim().length() == 0) 
			error += res.getString(R.string.error_reson_visit) + "\r\n";
		
		if(visit.getReclamation_partner() == -1)
			error += res.getString(R.string.error_reclamation_partner) + "\r\n";
		
		// Reclamation comment
		if(visit.getReclamation_partner() == 1) {
			if(visit.getReclamation_partner_comment().equals(""))
				error += res.getString(R.string.error_reclamation_partner_comment) + "\r\n";
		} else if(visit.getReclamation_partner() == 0) {
			// A no answer discards any comment typed earlier, in the model and in the field, so a
			// stale comment is not saved.
			visit.setReclamation_partner_comment("");
			EditText editText_reclamation_partner_comment = (EditText) findViewById(R.id.editText_reclamation_partner_comment);
			editText_reclamation_partner_comment.setText("");
		}
		
		if(visit.getAdditional_advertising_needed().trim().length() == 0) 
			error += res.getString(R.string.error_additional_advertising_needed) + "\r\n";
		
		if(visit.getSpecial_promo_made() == -1)
			error += res.getString(R.string.error_special_promo_made) + "\r\n";
		
		// For the dummy branch number an answer of no to the special promo question is reported
		// with the promo comment message, so only yes passes there.
		if(visit.getBranche_number().equals(MainModel.DUMMY_BRANCHE_NUMBER) && visit.getSpecial_promo_made() == 0)
			error += res.getString(R.string.error_special_promo_made_comment) + "\r\n";
		
		if(visit.getSpecial_promo_made() == 1) {
			if(visit.getSpecial_promo_made_comment().equals(""))
				error += res.getString(R.string.error_special_promo_made_comment) + "\r\n";
			if(visit.getSpecial_promo_made_photo().equals(""))
				error += res.getString(R.string.error_special_promo_made_photo) + "\r\n";
		} else if(visit.getSpecial_promo_made() == 0) {
			// As with reclamation, a no answer clears the comment, the photo path and the photo
			// icon.
			visit.setSpecial_promo_made_comment("");
			visit.setSpecial_promo_made_photo("");
			EditText editText_special_promo_made_comment = (EditText) findViewById(R.id.editText_special_promo_made_comment);
			editText_special_promo_made_comment.setText("");
			ImageButton button_special_promo_made_photo = (ImageButton) findViewById(R.id.button_special_promo_made_photo);
			button_special_promo_made_photo.setImageResource(R.drawable.ic_photo); 
		}

		error += ortelDisplayQuestionsView.verify();
		error += coronaQuestionsView.verify();
		error += countriesQuestionsView.verify();

		if(!error.equals("")) {
			final Toast msg = Toast.makeText(this, error, Toast.LENGTH_LONG);
			// Centred on screen with half the default toast offsets.
			msg.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL , msg.getXOffset()/2, msg.getYOffset()/2);
			msg.show();
			valid=false;
		}
		
		return valid;
	}
	
	/**
	 * Builds "HH:mm:00" with zero padding, so hour 9 and minute 5 become "09:05:00", and prefixes
	 * the current SQL date and a space; onResume later splits that value on the space and the
	 * colons.
	 */
	class VisitOnTimeChangedListener implements TimePicker.OnTimeChangedListener{

		String name = "";
		public VisitOnTimeChangedListener(String name) {
			this.name = name;

		}
		
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			if(name.equals("visit_start")) {
				String time = "";
				if(hourOfDay < 10) 
					time += "0";
				time += hourOfDay + ":";
				
				if(minute < 10) 
					time += "0";
				time += minute + ":00";
				
				mainModel.getVisitprotocoll().setVisit_start(mainModel.getCurrentSqlDate() + " " + time);
			} else if(name.equals("visit_end")) {
				String time = "";
				if(hourOfDay < 10) 
					time += "0";
				time += hourOfDay + ":";
				
				if(minute < 10) 
					time += "0";
				time += minute + ":00";
				
				mainModel.getVisitprotocoll().setVisit_end(mainModel.getCurrentSqlDate() + " " + time);
			}
		}
	}
	
	/**
	 * onTextChanged does the work on every edit, replacing the protocol field with the trimmed
	 * text minus any double quotes; afterTextChanged and beforeTextChanged are left empty.
	 */
	class EditTextOnClickListener implements TextWatcher {

		String identifier = "";
		public EditTextOnClickListener(String identifier) {
			this.identifier = identifier;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String value = s.toString().trim();
			if(identifier.equals("editText_reclamation_partner_comment")) {
				mainModel.getVisitprotocoll().setReclamation_partner_comment(value.replace("\"",""));
			} else if(identifier.equals("editText_special_promo_made_comment")) {
				mainModel.getVisitprotocoll().setSpecial_promo_made_comment(value.replace("\"",""));
			} else if(identifier.equals("editText_reason_comment")) {
				mainModel.getVisitprotocoll().setReason_visit(value.replace("\"",""));
			} else if(identifier.equals("editText_additional_advertising_needed")) {
				mainModel.getVisitprotocoll().setAdditional_advertising_needed(value.replace("\"",""));
			} else if(identifier.equals("editText_reclamation_partner_comment")) {
				mainModel.getVisitprotocoll().setReclamation_partner_comment(value.replace("\"",""));
			} else if(identifier.equals("editText_partner_1")) {
				// For the numeric fields an empty text stores -1 and any other text is parsed with
				// Integer.valueOf.
				int new_partner_1 = -1;
				if(!value.equals(""))
					new_partner_1 = Integer.valueOf(value);
				mainModel.getVisitprotocoll().setPartner_1(new_partner_1);
			} else if(identifier.equals("editText_partner_2")) {
				int new_partner_2 = -1;
				if(!value.equals(""))
					new_partner_2 = Integer.valueOf(value);
				mainModel.getVisitprotocoll().setPartner_2(new_partner_2);
			} else if(identifier.equals("editText_partner_ortel")) {
				int new_partner_ortel = -1;
				if(!value.equals(""))
					new_partner_ortel = Integer.valueOf(value);
				mainModel.getVisitprotocoll().setPartner_ortel(new_partner_ortel);
			} else if(identifier.equals("editText_sales_1")) {
				int new_sales_1 = -1;
				if(!value.equals(""))
					new_sales_1 = Integer.valueOf(value);
				mainModel.getVisitprotocoll().setSales_1(new_sales_1);
			} else if(identifier.equals("editText_sales_2")) {
				int new_sales_2 = -1;
				if(!value.equals(""))
					new_sales_2 = Integer.valueOf(value);
				mainModel.getVisitprotocoll().setSales_2(new_sales_2);
			} else if(identifier.equals("editText_sales_ortel")) {
				int new_sales_ortel = -1;
				if(!value.equals(""))
				new_sales_ortel = Integer.valueOf(value);
				mainModel.getVisitprotocoll().setSales_ortel(new_sales_ortel);
			} else if(identifier.equals("editText_order_made_sim_count")) {
				int new_order_made_sim_count = -1;
				if(!value.equals(""))
					new_order_made_sim_count = Integer.valueOf(value);
				mainModel.getVisitprotocoll().setOrder_made_sim_count(new_order_made_sim_count);
			}
			
		}
		
	}
	
	class ButtonOnClickListener implements View.OnClickListener {

		public ButtonOnClickListener() {
		}
		
	    /**
	     * The save button needs a passing verify before the protocol is marked finished and saved;
	     * any other button opens CamaraView with an identifier naming the photo field to fill.
	     */
	    public void onClick(View viewParam){
	    	if(viewParam.getId() == R.id.button_save_visit) {
	    		 if(verify()) {
	    			 // The finished flag is set before save, so it applies to both the signature
	    			 // route and the upload route.
	    			 mainModel.setVisitprotocollFinished(true);
	    			 save();
	    		 }
	    		
	    		
	    	} else {
	    		Intent myIntent = new Intent(TabVisitVB.this, CamaraView.class);
	    		if(viewParam.getId() == R.id.button_photo_outside) {
	    			myIntent.putExtra("identifier", "photo_outside");
	    		} else if(viewParam.getId() == R.id.button_special_promo_made_photo) {
	    			myIntent.putExtra("identifier", "special_promo_made_photo");
	    		}
    		
		    	startActivity(myIntent);
	    	}
	    }
	}
	
	/**
	 * Sub-views save their answers first, so the protocol is complete before the signature tab or
	 * the upload uses it.
	 */
	protected void save() {


		ortelDisplayQuestionsView.save();
		ortelImageQuestionsView.save();
		coronaQuestionsView.save();
		countriesQuestionsView.save();
		
		if(askForSignum) {
			switchToSignum();
		} else {
			
			// Indeterminate and not cancelable, so the user waits until the handler dismisses it.
			pDialog = ProgressDialog.show(TabVisitVB.this, "Daten werden übertragen...", "Bitte warten", true, false);
			
			// Runs run() off the UI thread so the upload does not block the screen.
			Thread thread=new Thread(TabVisitVB.this);
			thread.start();
		}
	}
	
	/**
	 * Worker thread body: stores the upload result in uploaded, then posts message 0 so
	 * uploadFinished runs on the UI thread.
	 */
	public void run() {
		uploaded = mainModel.saveVisit();
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * This handler is created with the activity, so its messages are handled on the UI thread.
	 * That is needed for dismissing the dialog and touching the tabs in uploadFinished. A screen
	 * destroyed meanwhile lost its dialog with its window, so nothing is done for it.
	 */
	private Handler handler=new Handler() {
    	public void handleMessage(Message msg) {if (isDestroyed()) {return;} pDialog.dismiss(); uploadFinished();}
    };
    
    
    /**
     * Refreshes the tab labels, switches to the calendar tab, then reports success or that the
     * data was saved but not transferred.
     */
    public void uploadFinished() {
    	setNewCommitCount();
    	switchToCalendar();
        String message = "";
        if(uploaded) {
        	message = "Daten wurden erfolgreich übertragen!";
        } else {
        	message = "Daten wurden gespeichert, aber nicht übertragen. Bitte beim nächsten mal, wenn Sie online sind, übertragen.";
        }
        final Toast viewmsg = Toast.makeText(this, message, Toast.LENGTH_LONG);
        viewmsg.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL , viewmsg.getXOffset()/2, viewmsg.getYOffset()/2);
        viewmsg.show();
        
    }
    
    private void switchToSignum() {  
		MainTabView parentActivity = (MainTabView) this.getParent();
		parentActivity.switchTab(MainTabView.TAB_VISIT_SIGNUM);

    }
    
    public void switchToCalendar() {
  		MainTabView parentActivity = (MainTabView) this.getParent();
  		parentActivity.switchTab(MainTabView.TAB_CALENDAR_INDEX);
      }
      
      /**
       * Shows the count of open protocols on the commit tab, e.g. 3 open gives "Übertragen (3)"
       * and none gives plain "Übertragen"; marks the start tab red with " Update (1)" when a new
       * version exists, else colours it by MainModel.DESIGN.
       */
      public void setNewCommitCount() {

    	  MainTabView parentActivity = (MainTabView) this.getParent();
    		// Upload tab with number of open visit protocols
    		String number = "";
    		if(mainModel.getOpenVisitprotocollList().size() > 0) {
    			number = " (" + mainModel.getOpenVisitprotocollList().size() + ")";
    		}
    		TextView tv_key = (TextView) parentActivity.getTabHost().getTabWidget().getChildAt(MainTabView.TAB_COMMIT_INDEX).findViewById(android.R.id.title);
    		tv_key.setText("Übertragen"+number);     	  
    		 
    		String text = "";
    		if(mainModel.isNewVersionAvailable()) {
    			text = " Update (1)";
    			parentActivity.getTabWidget().getChildAt(MainTabView.TAB_START_INDEX).setBackgroundColor(Color.RED);
    		} else {
    			if(MainModel.DESIGN.equals("RED")) {
    				parentActivity.getTabWidget().getChildAt(MainTabView.TAB_START_INDEX).setBackgroundColor(ContextCompat.getColor(mainModel.getApplicationContext(), R.color.sales_blue));
    			} else {
    				parentActivity.getTabWidget().getChildAt(MainTabView.TAB_START_INDEX).setBackgroundColor(Color.WHITE);
    			}
    		}
    		// Start
    		TextView tv = (TextView) parentActivity.getTabHost().getTabWidget().getChildAt(MainTabView.TAB_START_INDEX).findViewById(android.R.id.title);
    		tv.setText("Start" + text);  
      }

      /**
       * Only the countries sub-view handles checkboxes, so every checkbox click is passed to it.
       */
      public void onCheckBoxClicked(View view) {
    		countriesQuestionsView.onCheckBoxClicked(view);
    		
    	}

      /**
       * Stores 1 for a yes button and 0 for a no button on the matching protocol field; the
       * reclamation and special promo questions also open or collapse their comment rows here.
       * Every click, matched or not, is then passed to three sub-views.
       */
      public void onRadioButtonClicked(View view){
    	  if(view.getId() == R.id.radio_contract_zv_ekv_yes || view.getId() == R.id.radio_contract_zv_ekv_no) {
    		  if(view.getId() == R.id.radio_contract_zv_ekv_yes) {
    			  mainModel.getVisitprotocoll().setContract_zv_ekv(1);
    		  } else {
    			  mainModel.getVisitprotocoll().setContract_zv_ekv(0);
    		  }
    		  
    	  } else if(view.getId() == R.id.radio_shop_open_yes || view.getId() == R.id.radio_shop_open_no) {
    		  if(view.getId() == R.id.radio_shop_open_yes) {
    			  mainModel.getVisitprotocoll().setShop_open(1);
    		  } else {
    			  mainModel.getVisitprotocoll().setShop_open(0);
    		  }
    		  
    	  } else if(view.getId() == R.id.radio_commission_discussed_yes || view.getId() == R.id.radio_commission_discussed_no) {
    		  if(view.getId() == R.id.radio_commission_discussed_yes) {
    			  mainModel.getVisitprotocoll().setCommission_discussed(1);
    		  } else {
    			  mainModel.getVisitprotocoll().setCommission_discussed(0);
    		  }
    		  
    	  } else if(view.getId() == R.id.radio_promo_information_yes || view.getId() == R.id.radio_promo_information_no) {
    		  if(view.getId() == R.id.radio_promo_information_yes) {
    			  mainModel.getVisitprotocoll().setPromo_information(1);
    		  } else {
    			  mainModel.getVisitprotocoll().setPromo_information(0);
    		  }
    		  
    	  } else if(view.getId() == R.id.radio_new_akquisition_yes || view.getId() == R.id.radio_new_akquisition_no) {
    		  if(view.getId() == R.id.radio_new_akquisition_yes) {
    			  mainModel.getVisitprotocoll().setNew_akquisition(1);
    		  } else {
    			  mainModel.getVisitprotocoll().setNew_akquisition(0);
    		  }
    		  
    	  } else if(view.getId() == R.id.radio_visit_with_rl_yes || view.getId() == R.id.radio_visit_with_rl_no) {
    		  if(view.getId() == R.id.radio_visit_with_rl_yes) {
    			  askForSignum = true;
    			  mainModel.getVisitprotocoll().setVisit_with_rl(1);
    		  } else {
    			  askForSignum = false;
    			  mainModel.getVisitprotocoll().setVisit_with_rl(0);
    		  }
    		  
    	  } else if(view.getId() == R.id.radio_reclamation_partner_yes || view.getId() == R.id.radio_reclamation_partner_no) {
    		  // Sizes default to 0 so a no answer collapses the comment and its header; yes gives
    		  // the text area height and a one-row header.
    		  int reclamation_partner_comment = 0;
    		  int reclamation_partner_comment_header = 0;
    		  if(view.getId() == R.id.radio_reclamation_partner_yes) {
    			  mainModel.getVisitprotocoll().setReclamation_partner(1);
    			  reclamation_partner_comment = visitrow_height_textarea;
    			  reclamation_partner_comment_header = visitrow_height_one;
    		  } else {
    			  mainModel.getVisitprotocoll().setReclamation_partner(0);
    		  }
    		  changeViewSize(findViewById(R.id.editText_reclamation_partner_comment), reclamation_partner_comment);
    		  changeViewSize(findViewById(R.id.textView_reclamation_partner_comment), reclamation_partner_comment_header);
    		  
    	  } else if(view.getId() == R.id.radio_special_promo_made_yes || view.getId() == R.id.radio_special_promo_made_no) {
    		  int special_promo_made_comment = 0;
    		  int special_promo_made_photo = 0;
    		  if(view.getId() == R.id.radio_special_promo_made_yes) {
    			  mainModel.getVisitprotocoll().setSpecial_promo_made(1);
    			  special_promo_made_comment = visitrow_height_textarea;
    			  // Yes opens the promo comment at text area height and the photo button at
    			  // two-row height.
    			  special_promo_made_photo = visitrow_height_two;
    		  } else {
    			  mainModel.getVisitprotocoll().setSpecial_promo_made(0);
    		  }
    		  changeViewSize(findViewById(R.id.editText_special_promo_made_comment), special_promo_made_comment);
    		  changeViewSize(findViewById(R.id.button_special_promo_made_photo), special_promo_made_photo);
    		  
    	  }
    	  
    	  ortelDisplayQuestionsView.onRadioButtonClicked(view);
    	  ortelImageQuestionsView.onRadioButtonClicked(view);
    	  coronaQuestionsView.onRadioButtonClicked(view);
    	
      }
      
      /**
       * Layout
       * 
       */
      
      private void handleSized() {
    	  
    	  // Derives the same row sizes as onRadioButtonClicked from the stored answers, so a
    	  // reopened protocol shows the rows its answers need; at density 2.0 an open comment
    	  // field is 200 pixels tall.
    	  int reclamation_partner_comment = 0;
    	  int reclamation_partner_comment_header = 0;
    	  if(mainModel.getVisitprotocoll().getReclamation_partner() == 1) {
    		  reclamation_partner_comment = visitrow_height_textarea;
    		  reclamation_partner_comment_header = visitrow_height_one;
    	  }
		  changeViewSize(findViewById(R.id.editText_reclamation_partner_comment), reclamation_partner_comment);
		  changeViewSize(findViewById(R.id.textView_reclamation_partner_comment), reclamation_partner_comment_header);
		  
		  
    	  int special_promo_made_comment = 0;
    	  int special_promo_made_photo = 0;
    	  if(mainModel.getVisitprotocoll().getSpecial_promo_made() == 1) {
    		  special_promo_made_comment = visitrow_height_textarea;
    		  special_promo_made_photo = visitrow_height_two;
    	  }
		  changeViewSize(findViewById(R.id.editText_special_promo_made_comment), special_promo_made_comment);
		  changeViewSize(findViewById(R.id.button_special_promo_made_photo), special_promo_made_photo);
    	  
      }
      
      /**
       * Changes only the height in the view's existing layout params; setLayoutParams makes the
       * new height take effect.
       */
      private void changeViewSize(View view, int newSize) {
    	      ViewGroup.LayoutParams params = view.getLayoutParams(); 
    	      params.height = newSize; 
    	      view.setLayoutParams(params); 
      }
  	
  	@Override
	public void showPhotoIntent(String identifier) {
		Intent myIntent = new Intent(this, CamaraView.class);
		myIntent.putExtra("identifier", identifier);
		this.startActivity(myIntent);
	}
      
}
