/*
 * Drives the visit report tab. Its radio groups, text fields, photo buttons and start-time picker
 * read from and write straight into the visit protocol held by mainModel. onCreate wires the
 * listeners and builds four question sub-views. onResume resets the time picker, copies the
 * protocol into the widgets with loadData, and then sizes rows so that only questions that fit the
 * current answers and user type have nonzero height; rows are hidden by setting their layout
 * height to 0 rather than by changing visibility. The save button runs verify, which collects
 * every error message into one toast, and then save, which uploads on a worker thread and returns
 * to the main thread through a Handler to finish on the calendar tab.
 */
package de.brasatia.admforce.tab;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.data.Visitprotocoll;
import de.brasatia.admforce.main.MainTabView;
import de.brasatia.admforce.main.SahdiaTabActivity;

import java.util.Locale;

/**
 * Implementing Runnable lets save() hand the activity itself to a worker thread, and run() does
 * the upload there. The protocol's answer fields use 1 for yes, 0 for no and -1 for not yet
 * answered, which is how loadData maps them to radio buttons and how verify checks them.
 */
public class TabVisit extends SahdiaTabActivity implements Runnable {

	/**
	 * Display density, read once in onCreate. Every row height below is a dp value multiplied by
	 * it.
	 */
	float scale;
    /**
     * Pixel heights for shown rows: 25, 45 and 65 dp for the one, two and three sizes, and 100 dp
     * for text areas. At density 2.0 they are 50, 90, 130 and 200 px.
     */
    Integer visitrow_height_one;
    Integer visitrow_height_two;
    Integer visitrow_height_three;
    Integer visitrow_height_textarea;
    Integer element_height_off = 0;
    /**
     * Modal dialog that stays on screen while the worker thread runs. Only the handler dismisses
     * it.
     */
    private ProgressDialog pDialog;
    /**
     * Question sub-views built in onCreate on the same root layout. Each gets loadData, verify and
     * save calls from this activity, and all except the countries view also get every radio click.
     */
    OrtelDisplayQuestionsView ortelDisplayQuestionsView;
    OrtelImageQuestionsView ortelImageQuestionsView;
    CoronaQuestionsView coronaQuestionsView;
    OrtelCountriesQuestionsView countriesQuestionsView;
    
    /**
     * Result of mainModel.saveVisit. The worker thread writes it before it posts to the handler,
     * and uploadFinished reads it only after that message arrives.
     */
    boolean uploaded = false;
	
	/**
	 * Order matters here. The heights must be computed before switchUserview uses them, and the
	 * sub-views must exist before onResume runs, because onResume calls loadData and loadData
	 * calls theirs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    Resources res = getResources();
	    scale = res.getDisplayMetrics().density;
	    // The int cast truncates, so at density 1.5 the four heights become 37, 67, 97 and 150 px
	    // instead of 37.5, 67.5, 97.5 and 150.
	    visitrow_height_one = (int) (25 * scale);
	    visitrow_height_two = (int) (45 * scale);
	    visitrow_height_three = (int) (65 * scale);
	    visitrow_height_textarea = (int) (100 * scale);
	    
	    // Every findViewById below depends on this layout being set first.
	    setContentView(R.layout.tabvisit);
		this.setTitle("Besuchsbericht");
		
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.tabVisitLayout);
		this.mainModel.scaleLayout(layout);
		
		// The whole form stays invisible until a branche has been fixed. onResume repeats this
		// check each time the tab is shown.
		if (mainModel.isBrancheFixed() == false) {
			layout.setVisibility(View.INVISIBLE);			
		} else {
			layout.setVisibility(View.VISIBLE);						
		}
		
		// The user type is lowercased with the German locale, so values such as VB or Merchandiser
		// match the lowercase identifiers that switchUserview compares against.
		this.switchUserview(this.mainModel.getUser_2().getUser_type().toLowerCase(Locale.GERMANY));
		
		
		// Only the start time has a picker. Its listener stores the chosen time in the protocol as
		// the current SQL date, a space and hh:mm:00.
		TimePicker timePicker_visit_start = (TimePicker) findViewById(R.id.timePicker_visit_start);
		timePicker_visit_start.setIs24HourView(true);
		timePicker_visit_start.setOnTimeChangedListener(
				new VisitOnTimeChangedListener("visit_start")
				);
		
		// Each text field gets its own watcher, and the identifier string selects the protocol
		// setter in onTextChanged. The string passed here must match one of the branches there, or
		// edits to the field are not stored.
		EditText editText_competitor_information = (EditText) findViewById(R.id.editText_competitor_information);
		editText_competitor_information.addTextChangedListener(
				new EditTextOnClickListener("editText_competitor_information"));
		
		EditText editText_promo_information_comment = (EditText) findViewById(R.id.editText_promo_information_comment);
		editText_promo_information_comment.addTextChangedListener(
				new EditTextOnClickListener("editText_promo_information_comment"));
		
		EditText editText_reclamation_partner_comment = (EditText) findViewById(R.id.editText_reclamation_partner_comment);
		editText_reclamation_partner_comment.addTextChangedListener(
				new EditTextOnClickListener("editText_reclamation_partner_comment"));
		EditText editText_question_to_ad_comment = (EditText) findViewById(R.id.editText_question_to_ad_comment);
		editText_question_to_ad_comment.addTextChangedListener(
				new EditTextOnClickListener("editText_question_to_ad_comment"));

		EditText editText_special_promo_made_comment = (EditText) findViewById(R.id.editText_special_promo_made_comment);
		editText_special_promo_made_comment.addTextChangedListener(
				new EditTextOnClickListener("editText_special_promo_made_comment"));
		
		// Despite the variable name, this view is the hot spot poster reason field, and its
		// watcher writes to the hot spot poster reason.
		EditText edit_branding_day_reason = (EditText) findViewById(R.id.edit_hotspot_poster_reason);
		edit_branding_day_reason.addTextChangedListener(
				new EditTextOnClickListener("edit_hotspot_poster_reason"));

		EditText edit_poster1_inside_name = (EditText) findViewById(R.id.edit_poster1_inside_name);
		edit_poster1_inside_name.addTextChangedListener(
				new EditTextOnClickListener("edit_poster1_inside_name"));
		EditText edit_poster2_inside_name = (EditText) findViewById(R.id.edit_poster2_inside_name);
		edit_poster2_inside_name.addTextChangedListener(
				new EditTextOnClickListener("edit_poster2_inside_name"));
		EditText edit_poster3_inside_name = (EditText) findViewById(R.id.edit_poster3_inside_name);
		edit_poster3_inside_name.addTextChangedListener(
				new EditTextOnClickListener("edit_poster3_inside_name"));

		EditText edit_poster1_outside_name = (EditText) findViewById(R.id.edit_poster1_outside_name);
		edit_poster1_outside_name.addTextChangedListener(
				new EditTextOnClickListener("edit_poster1_outside_name"));
		EditText edit_poster2_outside_name = (EditText) findViewById(R.id.edit_poster2_outside_name);
		edit_poster2_outside_name.addTextChangedListener(
				new EditTextOnClickListener("edit_poster2_outside_name"));
		EditText edit_poster3_outside_name = (EditText) findViewById(R.id.edit_poster3_outside_name);
		edit_poster3_outside_name.addTextChangedListener(
				new EditTextOnClickListener("edit_poster3_outside_name"));
		
		
		// One listener class serves the save button and all photo buttons; onClick tells them
		// apart by view id.
		Button button_save_visit = (Button) findViewById(R.id.button_save_visit);
		button_save_visit.setOnClickListener(
				new ButtonOnClickListener()
				);
		ImageButton button_hot_spot_poster_photo_after = (ImageButton) findViewById(R.id.button_hot_spot_poster_photo_after);
		button_hot_spot_poster_photo_after.setOnClickListener(
				new ButtonOnClickListener()
				);
		ImageButton button_hot_spot_poster_photo_before = (ImageButton) findViewById(R.id.button_hot_spot_poster_photo_before);
		button_hot_spot_poster_photo_before.setOnClickListener(
				new ButtonOnClickListener()
				);
		ImageButton button_photo_outside = (ImageButton) findViewById(R.id.button_photo_outside);
		button_photo_outside.setOnClickListener(
				new ButtonOnClickListener()
				);
		ImageButton button_poster1_inside_photo = (ImageButton) findViewById(R.id.button_poster1_inside_photo);
		button_poster1_inside_photo.setOnClickListener(
				new ButtonOnClickListener()
				);
		ImageButton button_poster2_inside_photo = (ImageButton) findViewById(R.id.button_poster2_inside_photo);
		button_poster2_inside_photo.setOnClickListener(
				new ButtonOnClickListener()
				);
		ImageButton button_poster3_inside_photo = (ImageButton) findViewById(R.id.button_poster3_inside_photo);
		button_poster3_inside_photo.setOnClickListener(
				new ButtonOnClickListener()
				);
		ImageButton button_poster1_outside_photo = (ImageButton) findViewById(R.id.button_poster1_outside_photo);
		button_poster1_outside_photo.setOnClickListener(
				new ButtonOnClickListener()
				);
		ImageButton button_poster2_outside_photo = (ImageButton) findViewById(R.id.button_poster2_outside_photo);
		button_poster2_outside_photo.setOnClickListener(
				new ButtonOnClickListener()
				);
		ImageButton button_poster3_outside_photo = (ImageButton) findViewById(R.id.button_poster3_outside_photo);
		button_poster3_outside_photo.setOnClickListener(
				new ButtonOnClickListener()
				);
		ImageButton button_special_promo_made_photo = (ImageButton) findViewById(R.id.button_special_promo_made_photo);
		button_special_promo_made_photo.setOnClickListener(
				new ButtonOnClickListener()
				);

		// The content frame wraps the inflated layout, so child 0 is the root of
		// R.layout.tabvisit. The sub-views receive it as their container.
		ViewGroup tabVisitLayout = (ViewGroup) ((ViewGroup) this
				.findViewById(android.R.id.content)).getChildAt(0);
		
		ortelDisplayQuestionsView = new OrtelDisplayQuestionsView(tabVisitLayout, mainModel, this);
		ortelImageQuestionsView = new OrtelImageQuestionsView(tabVisitLayout, mainModel, this);
		coronaQuestionsView = new CoronaQuestionsView(tabVisitLayout, mainModel, this);
		countriesQuestionsView = new OrtelCountriesQuestionsView(tabVisitLayout, mainModel, this);
	}

    /**
     * Refreshes the form from the protocol each time the tab becomes visible. When no branche is
     * fixed, only the visibility changes and the widgets keep whatever they last showed.
     */
    @Override
    public void onResume() {
    	super.onResume();

		mainModel.verifyStatus();
        LinearLayout layout = (LinearLayout) findViewById(R.id.tabVisitLayout);
        layout.invalidate();
        
        if (mainModel.isBrancheFixed() == false) {
        	layout.setVisibility(View.INVISIBLE);        	
        } else {
        	layout.setVisibility(View.VISIBLE);
    		TimePicker timePicker_visit_start = (TimePicker) findViewById(R.id.timePicker_visit_start);
        	// Expects visit_start to be a date, one space, then a time such as 09:05:00. Splitting
        	// gives ["09","05","00"], so the picker shows hour 9 and minute 5. A value with no
        	// space or no colon makes the index lookups throw.
        	String[] visit_start_time = mainModel.getVisitprotocoll().getVisit_start().split(" ")[1].split(":");
			timePicker_visit_start.setCurrentHour(Integer.valueOf(visit_start_time[0]));
			timePicker_visit_start.setCurrentMinute(Integer.valueOf(visit_start_time[1]));

			// loadData runs first: it sets the radio states and calls showHotSpot. handleSized
			// then resizes the follow-up rows from the model, which also decides the hot spot
			// photo rows. switchUserview runs last, so the user type's heights for the contract,
			// commission and poster 2/3 question rows are the ones that stay.
			loadData();
			this.handleSized();
			
			this.switchUserview(this.mainModel.getUser_2().getUser_type().toLowerCase(Locale.GERMANY));
						
        }
    	
    }
    
    /**
     * Copies the shared protocol into the widgets. Tri-state answers become checked radio buttons,
     * texts go into their fields, and photo buttons show a done icon once a path is stored. The
     * branding day and hot spot answers are collected to size the hot spot rows, and the sub-views
     * then load their own parts.
     */
    public void loadData() {
    	Visitprotocoll visit = this.mainModel.getVisitprotocoll();
    	
    	RadioGroup group;
    	group = (RadioGroup) findViewById(R.id.radio_commission_discussed);
     	// 1 checks yes and 0 checks no. Any other value, normally -1, passes an id that belongs to
     	// no button, which leaves the group with nothing checked. Every group below follows the
     	// same pattern.
     	if (visit.getCommission_discussed() == 1) {
     		group.check(R.id.radio_commission_discussed_yes);
    	} else if (visit.getCommission_discussed() == 0){
     		group.check(R.id.radio_commission_discussed_no);
    	} else {
    		group.check(0);
    	}     	

     	group = (RadioGroup) findViewById(R.id.radio_hot_spot_poster);
     	if (visit.getHot_spot_poster() == 1) {
     		group.check(R.id.radio_hot_spot_poster_yes);
    	} else if (visit.getHot_spot_poster() == 0){
     		group.check(R.id.radio_hot_spot_poster_no);
    	} else {
    		group.check(0);
    	}     	
     	// main and detail stay -1 unless the branding day and hot spot answers are 0 or 1, and
     	// both go to showHotSpot at the end. Example: branding day 1 and hot spot 0 give
     	// showHotSpot(1, 0), which shows the reason row.
     	int main = -1;
     	int detail = -1;     		
     	group = (RadioGroup) findViewById(R.id.radio_branding_day);
     	if (visit.getBranding_day() == 1) {
     		group.check(R.id.radio_branding_day_yes);
     		main = 1;
    	} else if (visit.getBranding_day() == 0){
     		group.check(R.id.radio_branding_day_no);
     		main = 0;
    	} else {
    		group.check(0);
    	}   

     		
     	EditText edit;
     	edit = (EditText) findViewById(R.id.edit_hotspot_poster_reason);
     	// setText fires this field's TextWatcher, so loading also writes the trimmed text, without
     	// double quotes, back into the protocol.
     	edit.setText(visit.getHot_spot_poster_reason());
     	
     	// The hot spot group is set again here, and this time its answer is also recorded as
     	// detail for showHotSpot.
     	group = (RadioGroup) findViewById(R.id.radio_hot_spot_poster);
     	if (visit.getHot_spot_poster() == 1) {
     		group.check(R.id.radio_hot_spot_poster_yes);
     		detail = 1;
    	} else if (visit.getHot_spot_poster() == 0){
     		group.check(R.id.radio_hot_spot_poster_no);
     		detail = 0;
    	} else {
    		group.check(0);
    	}     	
     	group = (RadioGroup) findViewById(R.id.radio_poster1_inside);
     	if (visit.getPoster1_inside() == 1) {
     		group.check(R.id.radio_poster1_inside_yes);
    	} else if (visit.getPoster1_inside() == 0){
     		group.check(R.id.radio_poster1_inside_no);
    	} else {
    		group.check(0);
    	}     	
     	group = (RadioGroup) findViewById(R.id.radio_poster2_inside);
     	if (visit.getPoster2_inside() == 1) {
     		group.check(R.id.radio_poster2_inside_yes);
    	} else if (visit.getPoster2_inside() == 0){
     		group.check(R.id.radio_poster2_inside_no);
    	} else {
    		group.check(0);
    	}     	
     	group = (RadioGroup) findViewById(R.id.radio_poster3_inside);
     	if (visit.getPoster3_inside() == 1) {
     		group.check(R.id.radio_poster3_inside_yes);
    	} else if (visit.getPoster3_inside() == 0){
     		group.check(R.id.radio_poster3_inside_no);
    	} else {
    		group.check(0);
    	}     	
     	group = (RadioGroup) findViewById(R.id.radio_poster1_outside);
     	if (visit.getPoster1_outside() == 1) {
     		group.check(R.id.radio_poster1_outside_yes);
    	} else if (visit.getPoster1_outside() == 0){
     		group.check(R.id.radio_poster1_outside_no);
    	} else {
    		group.check(0);
    	}     	
     	group = (RadioGroup) findViewById(R.id.radio_poster2_outside);
     	if (visit.getPoster2_outside() == 1) {
     		group.check(R.id.radio_poster2_outside_yes);
    	} else if (visit.getPoster2_outside() == 0){
     		group.check(R.id.radio_poster2_outside_no);
    	} else {
    		group.check(0);
    	}     	
     	group = (RadioGroup) findViewById(R.id.radio_poster3_outside);
     	if (visit.getPoster3_outside() == 1) {
     		group.check(R.id.radio_poster3_outside_yes);
    	} else if (visit.getPoster3_outside() == 0){
     		group.check(R.id.radio_poster3_outside_no);
    	} else {
    		group.check(0);
    	}     	
     	group = (RadioGroup) findViewById(R.id.radio_changed_flyer);
     	if (visit.getChanged_flyer() == 1) {
     		group.check(R.id.radio_changed_flyer_yes);
    	} else if (visit.getChanged_flyer() == 0){
     		group.check(R.id.radio_changed_flyer_no);
    	} else {
    		group.check(0);
    	}     	
     	group = (RadioGroup) findViewById(R.id.radio_sticker_attached);
     	if (visit.getSticker_attached() == 1) {
     		group.check(R.id.radio_sticker_attached_yes);
    	} else if (visit.getSticker_attached() == 0){
     		group.check(R.id.radio_sticker_attached_no);
    	} else {
    		group.check(0);
    	}     	
     	group = (RadioGroup) findViewById(R.id.radio_wobber_attached);
     	if (visit.getWobber_attached() == 1) {
     		group.check(R.id.radio_wobber_attached_yes);
    	} else if (visit.getWobber_attached() == 0){
     		group.check(R.id.radio_wobber_attached_no);
    	} else {
    		group.check(0);
    	}     	
     	group = (RadioGroup) findViewById(R.id.radio_promo_information);
     	if (visit.getPromo_information() == 1) {
     		group.check(R.id.radio_promo_information_yes);
    	} else if (visit.getPromo_information() == 0){
     		group.check(R.id.radio_promo_information_no);
    	} else {
    		group.check(0);
    	}     	
     	group = (RadioGroup) findViewById(R.id.radio_question_to_ad);
     	if (visit.getQuestion_to_ad() == 1) {
     		group.check(R.id.radio_question_to_ad_yes);
    	} else if (visit.getQuestion_to_ad() == 0){
     		group.check(R.id.radio_question_to_ad_no);
    	} else {
    		group.check(0);
    	}     	
     	group = (RadioGroup) findViewById(R.id.radio_reclamation_partner);
     	if (visit.getReclamation_partner() == 1) {
     		group.check(R.id.radio_reclamation_partner_yes);
    	} else if (visit.getReclamation_partner() == 0){
     		group.check(R.id.radio_reclamation_partner_no);
    	} else {
    		group.check(0);
    	}     	
     	group = (RadioGroup) findViewById(R.id.radio_special_promo_made);
     	if (visit.getSpecial_promo_made() == 1) {
     		group.check(R.id.radio_special_promo_made_yes);
    	} else if (visit.getSpecial_promo_made() == 0){
     		group.check(R.id.radio_special_promo_made_no);
    	} else {
    		group.check(0);
    	}     	
     	group = (RadioGroup) findViewById(R.id.radio_shop_open);
     	if (visit.getShop_open() == 1) {
     		group.check(R.id.radio_shop_open_yes);
    	} else if (visit.getShop_open() == 0){
     		group.check(R.id.radio_shop_open_no);
    	} else {
    		group.check(0);
    	}     	
    	
        // Each setText here also passes through that field's watcher, so the protocol value is
        // replaced by its trimmed form without double quotes.
        EditText editText_competitor_information = (EditText) findViewById(R.id.editText_competitor_information);
        editText_competitor_information.setText(visit.getCompetitor_information());
        EditText editText_promo_information_comment = (EditText) findViewById(R.id.editText_promo_information_comment);
        editText_promo_information_comment.setText(visit.getPromo_information_comment());
        EditText editText_reclamation_partner_comment = (EditText) findViewById(R.id.editText_reclamation_partner_comment);
        editText_reclamation_partner_comment.setText(visit.getReclamation_partner_comment());
        EditText editText_question_to_ad_comment = (EditText) findViewById(R.id.editText_question_to_ad_comment);
        editText_question_to_ad_comment.setText(visit.getQuestion_to_ad_comment());
        EditText editText_special_promo_made_comment = (EditText) findViewById(R.id.editText_special_promo_made_comment);
        editText_special_promo_made_comment.setText(visit.getSpecial_promo_made_comment());
        EditText edit_poster1_inside_name = (EditText) findViewById(R.id.edit_poster1_inside_name);
        edit_poster1_inside_name.setText(visit.getPoster1_inside_name());
        EditText edit_poster2_inside_name = (EditText) findViewById(R.id.edit_poster2_inside_name);
        edit_poster2_inside_name.setText(visit.getPoster2_inside_name());
        EditText edit_poster3_inside_name = (EditText) findViewById(R.id.edit_poster3_inside_name);
        edit_poster3_inside_name.setText(visit.getPoster3_inside_name());
        EditText edit_poster1_outside_name = (EditText) findViewById(R.id.edit_poster1_outside_name);
        edit_poster1_outside_name.setText(visit.getPoster1_outside_name());
        EditText edit_poster2_outside_name = (EditText) findViewById(R.id.edit_poster2_outside_name);
        edit_poster2_outside_name.setText(visit.getPoster2_outside_name());
        EditText edit_poster3_outside_name = (EditText) findViewById(R.id.edit_poster3_outside_name);
        edit_poster3_outside_name.setText(visit.getPoster3_outside_name());
        
        
        // An empty path means no photo has been taken yet. These getters must return non-null
        // values, because equals is called on their results.
        ImageButton button = null;
        button = (ImageButton) findViewById(R.id.button_hot_spot_poster_photo_after);
        if (visit.getHot_spot_poster_photo_after().equals("") == false) {
        	button.setImageResource(R.drawable.ic_photo_done);
        } else {
        	button.setImageResource(R.drawable.ic_photo);        	
        }
        button = (ImageButton) findViewById(R.id.button_hot_spot_poster_photo_before);
        if (visit.getHot_spot_poster_photo_before().equals("") == false) {
        	button.setImageResource(R.drawable.ic_photo_done);
        } else {
        	button.setImageResource(R.drawable.ic_photo);        	
        }
        button = (ImageButton) findViewById(R.id.button_photo_outside);
        if (visit.getPhoto_outside().equals("") == false) {
        	button.setImageResource(R.drawable.ic_photo_done);
        } else {
        	button.setImageResource(R.drawable.ic_photo);        	
        }
        button = (ImageButton) findViewById(R.id.button_poster1_inside_photo);
        if (visit.getPoster1_inside_photo().equals("") == false) {
        	button.setImageResource(R.drawable.ic_photo_done);
        } else {
        	button.setImageResource(R.drawable.ic_photo);        	
        }
        button = (ImageButton) findViewById(R.id.button_poster2_inside_photo);
        if (visit.getPoster2_inside_photo().equals("") == false) {
        	button.setImageResource(R.drawable.ic_photo_done);
        } else {
        	button.setImageResource(R.drawable.ic_photo);        	
        }
        button = (ImageButton) findViewById(R.id.button_poster3_inside_photo);
        if (visit.getPoster3_inside_photo().equals("") == false) {
        	button.setImageResource(R.drawable.ic_photo_done);
        } else {
        	button.setImageResource(R.drawable.ic_photo);        	
        }
        button = (ImageButton) findViewById(R.id.button_poster1_outside_photo);
        if (visit.getPoster1_outside_photo().equals("") == false) {
        	button.setImageResource(R.drawable.ic_photo_done);
        } else {
        	button.setImageResource(R.drawable.ic_photo);        	
        }
        button = (ImageButton) findViewById(R.id.button_poster2_outside_photo);
        if (visit.getPoster2_outside_photo().equals("") == false) {
        	button.setImageResource(R.drawable.ic_photo_done);
        } else {
        	button.setImageResource(R.drawable.ic_photo);        	
        }
        button = (ImageButton) findViewById(R.id.button_poster3_outside_photo);
        if (visit.getPoster3_outside_photo().equals("") == false) {
        	button.setImageResource(R.drawable.ic_photo_done);
        } else {
        	button.setImageResource(R.drawable.ic_photo);        	
        }
        button = (ImageButton) findViewById(R.id.button_special_promo_made_photo);
        if (visit.getSpecial_promo_made_photo().equals("") == false) {
        	button.setImageResource(R.drawable.ic_photo_done);
        } else {
        	button.setImageResource(R.drawable.ic_photo);        	
        }
        
        // Uses the collected branding day and hot spot answers to decide which hot spot rows are
        // visible.
        this.showHotSpot(main, detail);
        
        // Sub-views fill their own widgets from the model after the main form is done.
        ortelDisplayQuestionsView.loadData();
        ortelImageQuestionsView.loadData();
        coronaQuestionsView.loadData();
        countriesQuestionsView.loadData();
        
        
    }
    
    /**
     * Collapses the hot spot photo and comment rows via init, then asks the hosting MainTabView to
     * show the branche tab. getParent must return a MainTabView, or the cast throws.
     */
    private void switchToBranche() {
    	this.init();
    	 MainTabView parentActivity = ((MainTabView) this.getParent());
    	parentActivity.switchTab(
    			MainTabView.TAB_BRANCHE_INDEX
    			);
    }

    /**
     * Reapplies the user-type row heights, then collapses the hot spot photo rows and the four
     * comment fields to height 0. This returns those parts of the form to the layout they have
     * before any answer.
     */
    private void init() {
    	this.switchUserview(this.mainModel.getUser_2().getUser_type().toLowerCase(Locale.GERMANY));
    	this.changeViewSize(this.findViewById(R.id.button_hot_spot_poster_photo_before), 0);
    	this.changeViewSize(this.findViewById(R.id.textView_hot_spot_poster_photo_after), 0);
		this.changeViewSize(this.findViewById(R.id.textView_hot_spot_poster_photo_before), 0);
    	this.changeViewSize(this.findViewById(R.id.textView_hot_spot_poster_photo_after), 0);
		this.changeViewSize(this.findViewById(R.id.editText_promo_information_comment), 0);
		this.changeViewSize(this.findViewById(R.id.editText_reclamation_partner_comment), 0);
		this.changeViewSize(this.findViewById(R.id.editText_question_to_ad_comment), 0);
		this.changeViewSize(this.findViewById(R.id.editText_special_promo_made_comment), 0);
    }
        
    /**
     * Sizes the rows that depend on the user type. For vb it shows the contract row at height
     * three, the commission and competitor rows at height two (the competitor field at text-area
     * height), and collapses the poster 2 and 3 question rows. For merchandiser it does the
     * reverse: the poster rows get height two and the vb rows collapse. Any other type hides the
     * whole layout.
     */
    private void switchUserview(String identifier) {
    	
		if (identifier.equals("vb") || identifier.equals("merchandiser")) {
			// vb_value stays 0 for merchandisers, so the vb-only rows collapse. For vb it is
			// raised before each block, because those rows use different heights.
			int vb_value = 0;
			if(identifier.equals("vb")) {
				vb_value = this.visitrow_height_three;
			}
			this.changeViewSize(this.findViewById(R.id.radio_contract_zv_ekv_no),vb_value);
			this.changeViewSize(this.findViewById(R.id.radio_contract_zv_ekv_yes),vb_value);
			this.changeViewSize(this.findViewById(R.id.textView_contract_zv_ekv),vb_value);
			if(identifier.equals("vb")) {
				vb_value = this.visitrow_height_two;
			}
			this.changeViewSize(this.findViewById(R.id.radio_commission_discussed_no),vb_value);
			this.changeViewSize(this.findViewById(R.id.radio_commission_discussed_yes),vb_value);
			this.changeViewSize(this.findViewById(R.id.textView_commission_discussed),vb_value);
			this.changeViewSize(this.findViewById(R.id.textView_competitor_information),vb_value);
			if(identifier.equals("vb")) {
				vb_value = this.visitrow_height_textarea;
			}
			this.changeViewSize(this.findViewById(R.id.editText_competitor_information),vb_value);
			// me_value stays 0 for vb users. For merchandisers every poster row pair gets
			// visitrow_height_two, for example 90 px at density 2.0.
			int me_value = 0;
			if(identifier.equals("merchandiser")) {
				me_value = this.visitrow_height_three;
			}
			if(identifier.equals("merchandiser")) {
				me_value = this.visitrow_height_two;
			}
			this.changeViewSize(this.findViewById(R.id.radio_poster2_outside_no),me_value);
			this.changeViewSize(this.findViewById(R.id.radio_poster2_outside_yes),me_value);
			this.changeViewSize(this.findViewById(R.id.textView_poster2_outside),me_value);

			if(identifier.equals("merchandiser")) {
				me_value = this.visitrow_height_two;
			}
			this.changeViewSize(this.findViewById(R.id.radio_poster3_outside_no),me_value);
			this.changeViewSize(this.findViewById(R.id.radio_poster3_outside_yes),me_value);
			this.changeViewSize(this.findViewById(R.id.textView_poster3_outside),me_value);

			if(identifier.equals("merchandiser")) {
				me_value = this.visitrow_height_two;
			}
			this.changeViewSize(this.findViewById(R.id.radio_poster2_inside_no),me_value);
			this.changeViewSize(this.findViewById(R.id.radio_poster2_inside_yes),me_value);
			this.changeViewSize(this.findViewById(R.id.textView_poster2_inside),me_value);
			
			if(identifier.equals("merchandiser")) {
				me_value = this.visitrow_height_two;
			}
			this.changeViewSize(this.findViewById(R.id.radio_poster3_inside_no),me_value);
			this.changeViewSize(this.findViewById(R.id.radio_poster3_inside_yes),me_value);										
			this.changeViewSize(this.findViewById(R.id.textView_poster3_inside),me_value);
			
		} else {
			((LinearLayout) findViewById(R.id.tabVisitLayout)).setVisibility(View.INVISIBLE);			

		}        
        
        
    }
	
	/**
	 * Checks the protocol against the answer rules and returns true only when no message was
	 * collected. Every message ends with \r\n and is added to one string, which is shown in a
	 * single long toast. verify also writes to the protocol: answers that do not apply to the user
	 * type, and follow-ups of a no answer, are reset even when the check fails.
	 */
	protected boolean verify() {
		boolean result = true;
		String error = "";
		Resources res = getResources();
		
        Visitprotocoll visit = this.mainModel.getVisitprotocoll();
    	
    	
        // The image questions are checked first. Their text goes into the same error string, and
        // any non-empty text makes verify fail.
        error += ortelImageQuestionsView.verify();
    	
        
        // The outside photo and the shop open answer are required for every user type.
        if (visit.getPhoto_outside().equals("")) {
			error += res.getString(
					R.string.error_photo_outside
					)+"\r\n";
		}
        
        if (visit.getShop_open() == -1) {
			error += res.getString(
					R.string.error_shop_open
					)+"\r\n";
		}
        
        // The type here comes from the protocol and is lowercased with the German locale, as in
        // switchUserview. For vb, the contract, commission and competitor answers are required.
        // For any other type they are reset to -1, -1 and an empty text, so no vb answers are
        // saved for it.
        if (this.mainModel.getVisitprotocoll().getType().toLowerCase(Locale.GERMANY).equals("vb")) {
        	if (visit.getContract_zv_ekv() == -1) {
    			error += res.getString(
    					R.string.error_contract_zv_ekv
    					)+"\r\n";
    		}
        	if (visit.getCommission_discussed() == -1) {
    			error += res.getString(
    					R.string.error_commission_discussed
    					)+"\r\n";
    		}
    		if (visit.getCompetitor_information().equals("")) {
    			error += res.getString(
    					R.string.error_competitor_information
    					)+"\r\n";
    		}
        } else {
        	visit.setContract_zv_ekv(-1);
        	visit.setCommission_discussed(-1);
        	visit.setCompetitor_information("");        	
        }
        // Merchandisers must answer branding day, and the hot spot question is required only when
        // branding day is 1. A hot spot yes needs both photos; otherwise a branding day yes needs
        // a reason. Example: branding day 1, hot spot 0 and an empty reason add the branding day
        // reason message.
        if (this.mainModel.getVisitprotocoll().getType().toLowerCase(Locale.GERMANY).equals("merchandiser")) {      
        	if (visit.getBranding_day() == -1) {
        		error += res.getString(
        				R.string.error_branding_day
        				)+"\r\n";
        	}
        	
        	if (visit.getHot_spot_poster() == -1 && visit.getBranding_day() == 1) {
        		error += res.getString(
        				R.string.error_hot_spot_poster
        				)+"\r\n";
        	}
        	
        	if (visit.getHot_spot_poster() == 1) {
         		if (visit.getHot_spot_poster_photo_before().equals("")) {
         			error += res.getString(
             				R.string.error_hot_spot_poster_photo_before
             				)+"\r\n";
         		}
         		if (visit.getHot_spot_poster_photo_after().equals("")) {
             		error += res.getString(
             				R.string.error_hot_spot_poster_photo_after
             				)+"\r\n";
         		}
         	} else {
         		if (visit.getBranding_day() == 1 && visit.getHot_spot_poster_reason().equals("")) {
         			error += res.getString(
             				R.string.error_branding_day_reason
             				)+"\r\n";
         		}
         	}
         	
         	// Posters 2 and 3, inside and outside, each need an answer, and a yes also needs a
         	// name and a photo.
         	if (visit.getPoster2_inside() == -1) {
         		error += res.getString(
         				R.string.error_poster2_inside
         				)+"\r\n";
         	}
         	
         	if (visit.getPoster2_inside() == 1) {
         		if (visit.getPoster2_inside_name().equals("")) {
         			error += res.getString(
          				R.string.error_poster2_inside_name
          				)+"\r\n";
         		}
         		if (visit.getPoster2_inside_photo().equals("")) {
                 	error += res.getString(
                 			R.string.error_poster2_inside_photo
                 			)+"\r\n";
         		}
         	}
         	if (visit.getPoster3_inside() == -1) {
         		error += res.getString(
             			R.string.error_poster3_inside
                 		)+"\r\n";
             }

     		if (visit.getPoster3_inside() == 1) {
         		if (visit.getPoster3_inside_name().equals("")) {
             		error += res.getString(
                     		R.string.error_poster3_inside_name
                     		)+"\r\n";
         		}
         		if (visit.getPoster3_inside_photo().equals("")) {
                 	error += res.getString(
                 			R.string.error_poster3_inside_photo
                 			)+"\r\n";
         		}
         	}
         	
         	if (visit.getPoster2_outside() == -1) {
         		error += res.getString(
         				R.string.error_poster2_outside
         				)+"\r\n";
         	}
         	
         	if (visit.getPoster2_outside() == 1) {
         		if (visit.getPoster2_outside_name().equals("")) {
         			error += res.getString(
          				R.string.error_poster2_outside_name
          				)+"\r\n";
         		}
         		if (visit.getPoster2_outside_photo().equals("")) {
                 	error += res.getString(
                 			R.string.error_poster2_outside_photo
                 			)+"\r\n";
         		}
         	}
         	if (visit.getPoster3_outside() == -1) {
         		error += res.getString(
             			R.string.error_poster3_outside
                 		)+"\r\n";
             }

     		if (visit.getPoster3_outside() == 1) {
         		if (visit.getPoster3_outside_name().equals("")) {
             		error += res.getString(
                     		R.string.error_poster3_outside_name
                     		)+"\r\n";
         		}
         		if (visit.getPoster3_outside_photo().equals("")) {
                 	error += res.getString(
                 			R.string.error_poster3_outside_photo
                 			)+"\r\n";
         		}
         	}
        } else {
        	// For non-merchandisers the hot spot and poster 2/3 data are wiped, matching the
        	// poster 2 and 3 rows that switchUserview collapses for them.
        	visit.setHot_spot_poster(-1);
         	visit.setHot_spot_poster_photo_after("");
         	visit.setHot_spot_poster_photo_before("");
         	visit.setPoster2_inside(-1);
         	visit.setPoster2_inside_name("");
         	visit.setPoster2_inside_photo("");
         	visit.setPoster3_inside(-1);
         	visit.setPoster3_inside_name("");
         	visit.setPoster3_inside_photo("");
         	visit.setPoster2_outside(-1);
         	visit.setPoster2_outside_name("");
         	visit.setPoster2_outside_photo("");
         	visit.setPoster3_outside(-1);
         	visit.setPoster3_outside_name("");
         	visit.setPoster3_outside_photo("");
        }
        
        
        
        // The flyer, sticker, wobber and poster 1 questions are required for every type.
        if (visit.getChanged_flyer() == -1) {
			error += res.getString(
					R.string.error_changed_flyer
					)+"\r\n";
		}
        
        if (visit.getSticker_attached() == -1) {
			error += res.getString(
					R.string.error_sticker_attached
					)+"\r\n";
		}
        
        if (visit.getWobber_attached() == -1) {
			error += res.getString(
					R.string.error_wobber_attached
					)+"\r\n";
		}
        
        if (visit.getPoster1_inside() == -1) {
			error += res.getString(
					R.string.error_poster1_inside
					)+"\r\n";
		}
        
        // A yes on poster 1 inside needs a name and a photo. A no clears both, while -1 leaves
        // them unchanged and only reports the missing answer.
        if (visit.getPoster1_inside() == 1) {
        	if (visit.getPoster1_inside_name().equals("")) {
    			error += res.getString(
    					R.string.error_poster1_inside_name
    					)+"\r\n";
    		}
    		if (visit.getPoster1_inside_photo().equals("")) {
    			error += res.getString(
    					R.string.error_poster1_inside_photo
    					)+"\r\n";
    		}        	
        } else {
        	if (visit.getPoster1_inside() == 0) {
            	visit.setPoster1_inside_name("");
            	visit.setPoster1_inside_photo("");        	
            }
        }
        
        if (visit.getPoster1_outside() == -1) {
			error += res.getString(
					R.string.error_poster1_outside
					)+"\r\n";
		}
        
        if (visit.getPoster1_outside() == 1) {
        	if (visit.getPoster1_outside_name().equals("")) {
    			error += res.getString(
    					R.string.error_poster1_outside_name
    					)+"\r\n";
    		}
    		if (visit.getPoster1_outside_photo().equals("")) {
    			error += res.getString(
    					R.string.error_poster1_outside_photo
    					)+"\r\n";
    		}        	
        } else {
        	if (visit.getPoster1_outside() == 0) {
            	visit.setPoster1_outside_name("");
            	visit.setPoster1_outside_photo("");        	
            }
        }
        
        if (visit.getPromo_information() == -1) {
			error += res.getString(
					R.string.error_promo_information
					)+"\r\n";
		}
        
        // On no, the comment is cleared in the model and in the field. Clearing the field also
        // fires its watcher, which stores the empty text again.
        if (visit.getPromo_information() == 1) {
    		if (visit.getPromo_information_comment().equals("")) {
    			error += res.getString(
    					R.string.error_promo_information_comment
    					)+"\r\n";
    		}    		
        } else {
        	if (visit.getPromo_information() == 0) {
            	visit.setPromo_information_comment("");
            	((EditText) this.findViewById(R.id.editText_promo_information_comment)).setText("");
            }
        }
        
        // Here the follow-up rules are in the else branch, so -1 reports only the missing answer
        // and neither requires nor clears the comment.
        if (visit.getQuestion_to_ad() == -1) {
			error += res.getString(
					R.string.error_question_to_ad
					)+"\r\n";
		} else {
        	if (visit.getQuestion_to_ad() == 1) {
        		if (visit.getQuestion_to_ad_comment().equals("")) {
        			error += res.getString(
        					R.string.error_question_to_ad_comment
        					)+"\r\n";
        		}    		
            } else {
            	if (visit.getQuestion_to_ad() == 0) {
	            	visit.setQuestion_to_ad_comment("");
	            	((EditText) this.findViewById(R.id.editText_question_to_ad_comment)).setText("");
	            }
            }        	
        }
        
        if (visit.getReclamation_partner() == -1) {
			error += res.getString(
					R.string.error_reclamation_partner
					)+"\r\n";
		}
        if (visit.getReclamation_partner() == 1) {
    		if (visit.getReclamation_partner_comment().equals("")) {
    			error += res.getString(
    					R.string.error_reclamation_partner_comment
    					)+"\r\n";
    		}    		
        } else {
        	if (visit.getReclamation_partner() == 0) {
            	visit.setReclamation_partner_comment("");
            	((EditText) this.findViewById(R.id.editText_reclamation_partner_comment)).setText("");
            }
        }
        
        if (visit.getSpecial_promo_made() == -1) {
			error += res.getString(
					R.string.error_special_promo_made
					)+"\r\n";
		}
        // For the dummy branche number, a no on special promo is refused with the special promo
        // comment message. Since -1 is refused too, such visits need a yes, which then requires a
        // comment and a photo.
        if(visit.getBranche_number().equals(MainModel.DUMMY_BRANCHE_NUMBER) && visit.getSpecial_promo_made() == 0) {
        	error += res.getString(
					R.string.error_special_promo_made_comment
					)+"\r\n";
        }
        if (visit.getSpecial_promo_made() == 1) {
    		if (visit.getSpecial_promo_made_comment().equals("")) {
    			error += res.getString(
    					R.string.error_special_promo_made_comment
    					)+"\r\n";
    		}    		
    		if (visit.getSpecial_promo_made_photo().equals("")) {
    			error += res.getString(
    					R.string.error_special_promo_made_photo
    					)+"\r\n";
    		}
        } else {
        	// On no, the comment and photo path are cleared, and the photo button goes back to
        	// ic_photo.
        	if (visit.getSpecial_promo_made() == 0) {
            	visit.setSpecial_promo_made_comment("");
            	visit.setSpecial_promo_made_photo("");
            	((EditText) this.findViewById(R.id.editText_special_promo_made_comment)).setText("");
            	((ImageButton)this.findViewById(R.id.button_special_promo_made_photo)).setImageResource(R.drawable.ic_photo);
            }
        }
        
        
        // The remaining sub-views add their messages last, after all checks on the main form.
        error += ortelDisplayQuestionsView.verify();
        error += coronaQuestionsView.verify();
        error += countriesQuestionsView.verify();
        
        // A non-empty string means at least one rule failed. The toast is centered, with half the
        // default offsets.
        if (!error.equals("")) {
        	Toast msg = Toast.makeText(this, error, Toast.LENGTH_LONG);
            msg.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, msg.getXOffset() / 2, msg.getYOffset() / 2);
            msg.show();

        	result = false;	
		}
		return result;
	}
	
	/**
	 * Sizes the hot spot rows from two tri-state values. main is the branding day answer, and
	 * anything other than 1 collapses every hot spot row. With main 1 the question row gets height
	 * three and detail picks the follow-up: -1 hides both follow-ups, 1 shows the before/after
	 * photo rows at height two, and any other value shows the reason label at height one and its
	 * field at height two.
	 */
	private void showHotSpot(int main, int detail) {
        if(main == 1) {
		 	int size = this.visitrow_height_three;

		 	this.changeViewSize(this.findViewById(R.id.textView_hot_spot_poster),size);					
			this.changeViewSize(this.findViewById(R.id.radio_hot_spot_poster),size);

			if (detail == -1) {
				this.changeViewSize(this.findViewById(R.id.textView_hotspot_poster_reason),0);					
				this.changeViewSize(this.findViewById(R.id.edit_hotspot_poster_reason),0);
				this.changeViewSize(this.findViewById(R.id.button_hot_spot_poster_photo_before),0);
				this.changeViewSize(this.findViewById(R.id.button_hot_spot_poster_photo_after),0);
				this.changeViewSize(this.findViewById(R.id.textView_hot_spot_poster_photo_before),0);
				this.changeViewSize(this.findViewById(R.id.textView_hot_spot_poster_photo_after),0);
			} else if(detail == 1){
				this.changeViewSize(this.findViewById(R.id.textView_hotspot_poster_reason),0);					
				this.changeViewSize(this.findViewById(R.id.edit_hotspot_poster_reason),0);
				this.changeViewSize(this.findViewById(R.id.button_hot_spot_poster_photo_before),visitrow_height_two);
				this.changeViewSize(this.findViewById(R.id.button_hot_spot_poster_photo_after),visitrow_height_two);
				this.changeViewSize(this.findViewById(R.id.textView_hot_spot_poster_photo_before),visitrow_height_two);
				this.changeViewSize(this.findViewById(R.id.textView_hot_spot_poster_photo_after),visitrow_height_two);
			} else {
				this.changeViewSize(this.findViewById(R.id.textView_hotspot_poster_reason),visitrow_height_one);					
				this.changeViewSize(this.findViewById(R.id.edit_hotspot_poster_reason),visitrow_height_two);
				this.changeViewSize(this.findViewById(R.id.button_hot_spot_poster_photo_before),0);
				this.changeViewSize(this.findViewById(R.id.button_hot_spot_poster_photo_after),0);
				this.changeViewSize(this.findViewById(R.id.textView_hot_spot_poster_photo_before),0);
				this.changeViewSize(this.findViewById(R.id.textView_hot_spot_poster_photo_after),0);
			}
			
        } else {
			RadioGroup group = (RadioGroup) this.findViewById(R.id.radio_hot_spot_poster);
			group.setSelected(false);

		 	this.changeViewSize(this.findViewById(R.id.textView_hot_spot_poster),0);					
			this.changeViewSize(this.findViewById(R.id.radio_hot_spot_poster),0);
			this.changeViewSize(this.findViewById(R.id.textView_hotspot_poster_reason),0);					
			this.changeViewSize(this.findViewById(R.id.edit_hotspot_poster_reason),0);
			this.changeViewSize(this.findViewById(R.id.button_hot_spot_poster_photo_before),0);
			this.changeViewSize(this.findViewById(R.id.button_hot_spot_poster_photo_after),0);
			this.changeViewSize(this.findViewById(R.id.textView_hot_spot_poster_photo_before),0);
			this.changeViewSize(this.findViewById(R.id.textView_hot_spot_poster_photo_after),0);
        }
	}
	
	/**
	 * Only the countries view handles check boxes, so the click is passed to it unchanged.
	 */
	public void onCheckBoxClicked(View view) {
		this.countriesQuestionsView.onCheckBoxClicked(view);
	}
	
    /**
     * Stores the clicked answer in the protocol and resizes the rows it controls. The ids are
     * tested in one else-if chain, so at most one group is handled here. Afterwards every click
     * also goes to the display, image and corona sub-views, whether or not it matched here.
     */
    public void onRadioButtonClicked(View view) {
    	if (view.getId() == R.id.radio_branding_day_yes || 
    			view.getId() == R.id.radio_branding_day_no) {
			// The current hot spot selection is read first, so that choosing branding day yes
			// brings back the matching follow-up rows. When nothing is checked,
			// getCheckedRadioButtonId gives -1, which finds no button, so detail stays -1.
			RadioGroup group = (RadioGroup) this.findViewById(R.id.radio_hot_spot_poster);
			View selectedItem = group.findViewById(group.getCheckedRadioButtonId());
	
			RadioButton details_yes = (RadioButton) this.findViewById(R.id.radio_hot_spot_poster_yes);
			RadioButton details_no = (RadioButton) this.findViewById(R.id.radio_hot_spot_poster_no);
	
			int detail = -1;
			if (selectedItem == details_yes) {
				detail = 1;
			}
			if (selectedItem == details_no) {
				detail = 0;
			}
    		
	        if(view.getId() == R.id.radio_branding_day_yes) {
	        	this.mainModel.getVisitprotocoll().setBranding_day(1);
		    	this.showHotSpot(1, detail);
	        } else {
	        	
	        	// Branding day no clears the hot spot selection on screen, collapses all hot spot
	        	// rows and empties the reason. In the model the hot spot answer becomes 0, not -1.
	        	this.mainModel.getVisitprotocoll().setBranding_day(0);
	        	
    			group.check(0);
    			this.showHotSpot(0, -1);
	        	this.mainModel.getVisitprotocoll().setHot_spot_poster_reason("");
	        	this.mainModel.getVisitprotocoll().setBranding_day(0);
	        	this.mainModel.getVisitprotocoll().setHot_spot_poster(0);
	        	
				EditText edit = (EditText) this.findViewById(R.id.edit_hotspot_poster_reason);
				edit.setText("");
		    	
	        }
    	} else 

    	if (view.getId() == R.id.radio_shop_open_yes || 
    			view.getId() == R.id.radio_shop_open_no) {
	        // The shop open, contract and commission answers are stored directly; they have no
	        // rows to resize.
	        if(view.getId() == R.id.radio_shop_open_yes) {
	        	this.mainModel.getVisitprotocoll().setShop_open(1);
	        } else {
	        	this.mainModel.getVisitprotocoll().setShop_open(0);
	        }
    	} else 
    	
    	if (view.getId() == R.id.radio_contract_zv_ekv_yes || 
    			view.getId() == R.id.radio_contract_zv_ekv_no) {
	        if(view.getId() == R.id.radio_contract_zv_ekv_yes) {
	        	this.mainModel.getVisitprotocoll().setContract_zv_ekv(1);
	        } else {
	        	this.mainModel.getVisitprotocoll().setContract_zv_ekv(0);
	        }
    	} else 
    	
    	if (view.getId() == R.id.radio_commission_discussed_yes || 
    			view.getId() == R.id.radio_commission_discussed_no) {
	        if(view.getId() == R.id.radio_commission_discussed_yes) {
	        	this.mainModel.getVisitprotocoll().setCommission_discussed(1);
	        } else {
	        	this.mainModel.getVisitprotocoll().setCommission_discussed(0);
	        }
    	} else 

    	if (view.getId() == R.id.radio_hot_spot_poster_yes || 
    			view.getId() == R.id.radio_hot_spot_poster_no) {
	        // Hot spot yes shows the photo rows and drops any reason already typed; no shows the
	        // reason row. Photos already taken are kept here, and save clears them when the answer
	        // is 0.
	        if(view.getId() == R.id.radio_hot_spot_poster_yes) {
	        	this.mainModel.getVisitprotocoll().setHot_spot_poster(1);
		    	this.showHotSpot(1, 1);
		    	
				EditText edit = (EditText) this.findViewById(R.id.edit_hotspot_poster_reason);
				edit.setText("");
				
	        	this.mainModel.getVisitprotocoll().setHot_spot_poster_reason("");
	        	
	        } else {
	        	this.showHotSpot(1, 0);
	        	this.mainModel.getVisitprotocoll().setHot_spot_poster(0);
	        }
    	} else 
    
    	if (view.getId() == R.id.radio_changed_flyer_yes || 
    			view.getId() == R.id.radio_changed_flyer_no) {
	        // The flyer, sticker and wobber answers only update the model; they have no follow-up
	        // rows.
	        if(view.getId() == R.id.radio_changed_flyer_yes) {
	        	this.mainModel.getVisitprotocoll().setChanged_flyer(1);
	        } else {
	        	this.mainModel.getVisitprotocoll().setChanged_flyer(0);
	        }
    	} else 
    	
    	if (view.getId() == R.id.radio_sticker_attached_yes || 
    			view.getId() == R.id.radio_sticker_attached_no) {
	        if(view.getId() == R.id.radio_sticker_attached_yes) {
	        	this.mainModel.getVisitprotocoll().setSticker_attached(1);
	        } else {
	        	this.mainModel.getVisitprotocoll().setSticker_attached(0);
	        }
    	} else 
    	
    	if (view.getId() == R.id.radio_wobber_attached_yes || 
    			view.getId() == R.id.radio_wobber_attached_no) {
	        if(view.getId() == R.id.radio_wobber_attached_yes) {
	        	this.mainModel.getVisitprotocoll().setWobber_attached(1);
	        } else {
	        	this.mainModel.getVisitprotocoll().setWobber_attached(0);
	        }
    	} else 
    	
    	if (view.getId() == R.id.radio_poster1_outside_yes || 
    			view.getId() == R.id.radio_poster1_outside_no) {
	    	// Each poster answer toggles its name and photo rows: yes gives them height two, and
	    	// no collapses them to 0. The name and photo stay in the model, and for poster 1
	    	// verify clears them on a no.
	    	int size = 0;
	        if(view.getId() == R.id.radio_poster1_outside_yes) {
	        	size = this.visitrow_height_two;
	        	this.mainModel.getVisitprotocoll().setPoster1_outside(1);
	        } else {
	        	this.mainModel.getVisitprotocoll().setPoster1_outside(0);
	        }
		 	this.changeViewSize(this.findViewById(R.id.button_poster1_outside_photo),size);
	    	this.changeViewSize(this.findViewById(R.id.textView_poster1_outside_name),size);
	    	this.changeViewSize(this.findViewById(R.id.edit_poster1_outside_name),size);
	    	this.changeViewSize(this.findViewById(R.id.textView_poster1_outside_photo),size);
    	} else 
    	
    	if (view.getId() == R.id.radio_poster2_outside_yes || 
    			view.getId() == R.id.radio_poster2_outside_no) {
	    	// Same pattern for poster 2 outside, with its own rows and model field.
	    	int size = 0;
	        if(view.getId() == R.id.radio_poster2_outside_yes) {
	        	size = this.visitrow_height_two;
	        	this.mainModel.getVisitprotocoll().setPoster2_outside(1);
	        } else {
	        	this.mainModel.getVisitprotocoll().setPoster2_outside(0);
	        }
		 	this.changeViewSize(this.findViewById(R.id.button_poster2_outside_photo),size);
	    	this.changeViewSize(this.findViewById(R.id.textView_poster2_outside_name),size);
	    	this.changeViewSize(this.findViewById(R.id.edit_poster2_outside_name),size);
	    	this.changeViewSize(this.findViewById(R.id.textView_poster2_outside_photo),size);
    	} else 
    	
    	if (view.getId() == R.id.radio_poster3_outside_yes || 
    			view.getId() == R.id.radio_poster3_outside_no) {
	    	int size = 0;
	        if(view.getId() == R.id.radio_poster3_outside_yes) {
	        	size = this.visitrow_height_two;
	        	this.mainModel.getVisitprotocoll().setPoster3_outside(1);
	        } else {
	        	this.mainModel.getVisitprotocoll().setPoster3_outside(0);
	        }
		 	this.changeViewSize(this.findViewById(R.id.button_poster3_outside_photo),size);
	    	this.changeViewSize(this.findViewById(R.id.textView_poster3_outside_name),size);
	    	this.changeViewSize(this.findViewById(R.id.edit_poster3_outside_name),size);
	    	this.changeViewSize(this.findViewById(R.id.textView_poster3_outside_photo),size);
    	} else 
    	
    	if (view.getId() == R.id.radio_poster1_inside_yes || 
    			view.getId() == R.id.radio_poster1_inside_no) {
	    	int size = 0;
	        if(view.getId() == R.id.radio_poster1_inside_yes) {
	        	size = this.visitrow_height_two;
	        	this.mainModel.getVisitprotocoll().setPoster1_inside(1);
	        } else {
	        	this.mainModel.getVisitprotocoll().setPoster1_inside(0);
	        }
		 	this.changeViewSize(this.findViewById(R.id.button_poster1_inside_photo),size);
	    	this.changeViewSize(this.findViewById(R.id.textView_poster1_inside_name),size);
	    	this.changeViewSize(this.findViewById(R.id.edit_poster1_inside_name),size);
	    	this.changeViewSize(this.findViewById(R.id.textView_poster1_inside_photo),size);
    	} else 
    	
    	if (view.getId() == R.id.radio_poster2_inside_yes || 
    			view.getId() == R.id.radio_poster2_inside_no) {
	    	int size = 0;
	        if(view.getId() == R.id.radio_poster2_inside_yes) {
	        	size = this.visitrow_height_two;
	        	this.mainModel.getVisitprotocoll().setPoster2_inside(1);
	        } else {
	        	this.mainModel.getVisitprotocoll().setPoster2_inside(0);
	        }
		 	this.changeViewSize(this.findViewById(R.id.button_poster2_inside_photo),size);
	    	this.changeViewSize(this.findViewById(R.id.textView_poster2_inside_name),size);
	    	this.changeViewSize(this.findViewById(R.id.edit_poster2_inside_name),size);
	    	this.changeViewSize(this.findViewById(R.id.textView_poster2_inside_photo),size);
    	} else 
    	 
    	if (view.getId() == R.id.radio_poster3_inside_yes || 
    			view.getId() == R.id.radio_poster3_inside_no) {
	    	int size = 0;
	        if(view.getId() == R.id.radio_poster3_inside_yes) {
	        	size = this.visitrow_height_two;
	        	this.mainModel.getVisitprotocoll().setPoster3_inside(1);
	        } else {
	        	this.mainModel.getVisitprotocoll().setPoster3_inside(0);
	        }
		 	this.changeViewSize(this.findViewById(R.id.button_poster3_inside_photo),size);
	    	this.changeViewSize(this.findViewById(R.id.textView_poster3_inside_name),size);
	    	this.changeViewSize(this.findViewById(R.id.edit_poster3_inside_name),size);
	    	this.changeViewSize(this.findViewById(R.id.textView_poster3_inside_photo),size);
    	} else 

    	if (view.getId() == R.id.radio_promo_information_yes || 
    			view.getId() == R.id.radio_promo_information_no) {
	    	// Yes shows the comment field at text-area height and its label at height one; no
	    	// collapses both. The typed text stays in the model until verify clears it on a no.
	    	int size_1 = 0;
	    	int size_2 = 0;
	        if(view.getId() == R.id.radio_promo_information_yes) {
	        	size_1 = this.visitrow_height_textarea;
	        	size_2 = this.visitrow_height_one;
	        	this.mainModel.getVisitprotocoll().setPromo_information(1);
	        } else {
	        	this.mainModel.getVisitprotocoll().setPromo_information(0);
	        }
	        this.changeViewSize(this.findViewById(R.id.editText_promo_information_comment),size_1);
	        this.changeViewSize(this.findViewById(R.id.textView_promo_information_comment),size_2);
	        
    	} else 

    	if (view.getId() == R.id.radio_question_to_ad_yes || 
    			view.getId() == R.id.radio_question_to_ad_no) {
	    	int size_1 = 0;
	    	int size_2 = 0;
	        if(view.getId() == R.id.radio_question_to_ad_yes) {
	        	size_1 = this.visitrow_height_textarea;
	        	size_2 = this.visitrow_height_one;
	        	this.mainModel.getVisitprotocoll().setQuestion_to_ad(1);
	        } else {
	        	this.mainModel.getVisitprotocoll().setQuestion_to_ad(0);
	        }
	        this.changeViewSize(this.findViewById(R.id.editText_question_to_ad_comment),size_1);
	        this.changeViewSize(this.findViewById(R.id.textView_question_to_ad_comment),size_2);
	        
    	} else 
    		
    	if (view.getId() == R.id.radio_reclamation_partner_yes || 
    			view.getId() == R.id.radio_reclamation_partner_no) {
	    	int size_1 = 0;
	    	int size_2 = 0;
	        if(view.getId() == R.id.radio_reclamation_partner_yes) {
	        	size_1 = this.visitrow_height_textarea;
	        	size_2 = this.visitrow_height_one;
	        	this.mainModel.getVisitprotocoll().setReclamation_partner(1);
	        } else {
	        	this.mainModel.getVisitprotocoll().setReclamation_partner(0);
	        }
	        this.changeViewSize(this.findViewById(R.id.editText_reclamation_partner_comment),size_1);
	        this.changeViewSize(this.findViewById(R.id.textView_reclamation_partner_comment),size_2);
	        
    	} else 
    		
    	if (view.getId() == R.id.radio_special_promo_made_yes || 
    			view.getId() == R.id.radio_special_promo_made_no) {
	    	// Special promo yes shows the comment field and the photo button. The button uses
	    	// height two, where the other comment questions give their label height one.
	    	int size_1 = 0;
	    	int size_2 = 0;
	        if(view.getId() == R.id.radio_special_promo_made_yes) {
	        	size_1 = this.visitrow_height_textarea;
	        	size_2 = this.visitrow_height_two;
	        	this.mainModel.getVisitprotocoll().setSpecial_promo_made(1);
	        } else {
	        	this.mainModel.getVisitprotocoll().setSpecial_promo_made(0);
	        }
	        this.changeViewSize(this.findViewById(R.id.editText_special_promo_made_comment),size_1);
	        this.changeViewSize(this.findViewById(R.id.button_special_promo_made_photo),size_2);
	        
    	}
    	
    	// Forwarding comes after the local handling and happens for every click.
    	this.ortelDisplayQuestionsView.onRadioButtonClicked(view);
    	this.ortelImageQuestionsView.onRadioButtonClicked(view);
    	this.coronaQuestionsView.onRadioButtonClicked(view);
    	
    }

	/**
	 * Sets the follow-up row heights from the model alone. Each question whose stored answer is 1
	 * shows its name/photo or comment rows, and any other value collapses them. onResume calls it
	 * after loadData so that restored answers show their follow-ups; the hot spot photo rows here
	 * depend only on the hot spot answer and replace what showHotSpot set.
	 */
	private void handleSized() {
		int size = 0;

    	if (this.mainModel.getVisitprotocoll().getHot_spot_poster() == 1) {
    		size = this.visitrow_height_two;
    	}
    	this.changeViewSize(this.findViewById(R.id.button_hot_spot_poster_photo_before),size);
    	this.changeViewSize(this.findViewById(R.id.button_hot_spot_poster_photo_after),size);
    	this.changeViewSize(this.findViewById(R.id.textView_hot_spot_poster_photo_before),size);
    	this.changeViewSize(this.findViewById(R.id.textView_hot_spot_poster_photo_after),size);

    	size = 0;
    	if (this.mainModel.getVisitprotocoll().getPoster1_outside() == 1) {
    		size = this.visitrow_height_two;
    	}
    	this.changeViewSize(this.findViewById(R.id.button_poster1_outside_photo),size);
    	this.changeViewSize(this.findViewById(R.id.textView_poster1_outside_name),size);
    	this.changeViewSize(this.findViewById(R.id.edit_poster1_outside_name),size);
    	this.changeViewSize(this.findViewById(R.id.textView_poster1_outside_photo),size);

    	size = 0;
    	if (this.mainModel.getVisitprotocoll().getPoster2_outside() == 1) {
    		size = this.visitrow_height_two;
    	}
    	this.changeViewSize(this.findViewById(R.id.button_poster2_outside_photo),size);
    	this.changeViewSize(this.findViewById(R.id.textView_poster2_outside_name),size);
    	this.changeViewSize(this.findViewById(R.id.edit_poster2_outside_name),size);
    	this.changeViewSize(this.findViewById(R.id.textView_poster2_outside_photo),size);
    	
    	size = 0;
    	if (this.mainModel.getVisitprotocoll().getPoster3_outside() == 1) {
    		size = this.visitrow_height_two;
    	}
    	this.changeViewSize(this.findViewById(R.id.button_poster3_outside_photo),size);
    	this.changeViewSize(this.findViewById(R.id.textView_poster3_outside_name),size);
    	this.changeViewSize(this.findViewById(R.id.edit_poster3_outside_name),size);
    	this.changeViewSize(this.findViewById(R.id.textView_poster3_outside_photo),size);
    	
    	size = 0;
    	if (this.mainModel.getVisitprotocoll().getPoster1_inside() == 1) {
    		size = this.visitrow_height_two;
    	}
    	this.changeViewSize(this.findViewById(R.id.button_poster1_inside_photo),size);
    	this.changeViewSize(this.findViewById(R.id.textView_poster1_inside_name),size);
    	this.changeViewSize(this.findViewById(R.id.edit_poster1_inside_name),size);
    	this.changeViewSize(this.findViewById(R.id.textView_poster1_inside_photo),size);
    	
    	size = 0;
    	if (this.mainModel.getVisitprotocoll().getPoster2_inside() == 1) {
    		size = this.visitrow_height_two;
    	}
    	this.changeViewSize(this.findViewById(R.id.button_poster2_inside_photo),size);
    	this.changeViewSize(this.findViewById(R.id.textView_poster2_inside_name),size);
    	this.changeViewSize(this.findViewById(R.id.edit_poster2_inside_name),size);
    	this.changeViewSize(this.findViewById(R.id.textView_poster2_inside_photo),size);
    	
    	size = 0;
    	if (this.mainModel.getVisitprotocoll().getPoster3_inside() == 1) {
    		size = this.visitrow_height_two;
    	}
    	this.changeViewSize(this.findViewById(R.id.button_poster3_inside_photo),size);
    	this.changeViewSize(this.findViewById(R.id.textView_poster3_inside_name),size);
    	this.changeViewSize(this.findViewById(R.id.edit_poster3_inside_name),size);
    	this.changeViewSize(this.findViewById(R.id.textView_poster3_inside_photo),size);
    	
    	// Comment questions use two sizes: text-area height for the field and height one for its
    	// label. Special promo instead pairs the field with its photo button at height two.
    	int size_1 = 0;
    	int size_2 = 0;
    	if (this.mainModel.getVisitprotocoll().getPromo_information() == 1) {
    		size_1 = this.visitrow_height_textarea;
    		size_2 = this.visitrow_height_one;
    	}
		this.changeViewSize(this.findViewById(R.id.editText_promo_information_comment),size_1);
		this.changeViewSize(this.findViewById(R.id.textView_promo_information_comment),size_2);
    	size_1 = 0;
    	size_2 = 0;
    	if (this.mainModel.getVisitprotocoll().getQuestion_to_ad() == 1) {
    		size_1 = this.visitrow_height_textarea;
    		size_2 = this.visitrow_height_one;
    	}
		this.changeViewSize(this.findViewById(R.id.editText_question_to_ad_comment),size_1);
		this.changeViewSize(this.findViewById(R.id.textView_question_to_ad_comment),size_2);
    	size_1 = 0;
    	size_2 = 0;
    	if (this.mainModel.getVisitprotocoll().getReclamation_partner() == 1) {
    		size_1 = this.visitrow_height_textarea;
    		size_2 = this.visitrow_height_one;
    	}
		this.changeViewSize(this.findViewById(R.id.editText_reclamation_partner_comment),size_1);
		this.changeViewSize(this.findViewById(R.id.textView_reclamation_partner_comment),size_2);
    	size_1 = 0;
    	size_2 = 0;
    	if (this.mainModel.getVisitprotocoll().getSpecial_promo_made() == 1) {
    		size_1 = this.visitrow_height_textarea;
    		size_2 = this.visitrow_height_two;
    	}
		this.changeViewSize(this.findViewById(R.id.editText_special_promo_made_comment),size_1);
		this.changeViewSize(this.findViewById(R.id.button_special_promo_made_photo),size_2);
					
	}	

	/**
	 * Shows or collapses a view by writing its layout height in pixels; 0 hides it while keeping
	 * it in the hierarchy with its state. setLayoutParams makes the change take effect in a new
	 * layout pass. The id must exist in the current layout, otherwise getLayoutParams is called on
	 * null and throws.
	 */
	private void changeViewSize(View view, int newSize) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = newSize;
		view.setLayoutParams(params);		
	}
	
	/**
	 * The save button saves only after verify passes. Every other button opens CamaraView with an
	 * identifier extra that names the photo slot it fills, and when this tab resumes, loadData
	 * shows the done icon once that slot has a path.
	 */
	class ButtonOnClickListener implements OnClickListener {
		public void onClick(View viewParam) {
			
			// verify shows its own toast on failure, so nothing else happens here when it returns
			// false.
			if (viewParam.getId() == R.id.button_save_visit) {
				if (verify()) {
					// The finished flag is set before save starts the worker thread, so it is
					// already set when saveVisit runs.
					mainModel.setVisitprotocollFinished(true);
					save();
				}
			} else
			{
				Intent myIntent = new Intent(TabVisit.this, CamaraView.class);
				
				if (viewParam.getId() == R.id.button_hot_spot_poster_photo_after) {
					myIntent.putExtra("identifier", "hot_spot_poster_photo_after");							
				} else 
				if (viewParam.getId() == R.id.button_hot_spot_poster_photo_before) {
					myIntent.putExtra("identifier", "hot_spot_poster_photo_before");							
				} else
				if (viewParam.getId() == R.id.button_photo_outside) {
					myIntent.putExtra("identifier", "photo_outside");							
				} else
				if (viewParam.getId() == R.id.button_poster1_inside_photo) {
					myIntent.putExtra("identifier", "poster1_inside_photo");							
				} else
				if (viewParam.getId() == R.id.button_poster2_inside_photo) {
					myIntent.putExtra("identifier", "poster2_inside_photo");							
				} else
				if (viewParam.getId() == R.id.button_poster3_inside_photo) {
					myIntent.putExtra("identifier", "poster3_inside_photo");							
				} else
				if (viewParam.getId() == R.id.button_poster1_outside_photo) {
					myIntent.putExtra("identifier", "poster1_outside_photo");							
				} else
				if (viewParam.getId() == R.id.button_poster2_outside_photo) {
					myIntent.putExtra("identifier", "poster2_outside_photo");							
				} else
				if (viewParam.getId() == R.id.button_poster3_outside_photo) {
					myIntent.putExtra("identifier", "poster3_outside_photo");							
				} else
				if (viewParam.getId() == R.id.button_special_promo_made_photo) {
					myIntent.putExtra("identifier", "special_promo_made_photo");							
				}
		    	startActivity(myIntent);
			}
		}
	}

	/**
	 * Keeps the protocol in step with one text field on every change, including changes made by
	 * setText. The identifier picks the setter, and an unknown identifier stores nothing.
	 */
	class EditTextOnClickListener implements TextWatcher {
	
		String identifier = "";
		
	    public EditTextOnClickListener (String identifier) {
	    	this.identifier = identifier;
	    }
	
		public void afterTextChanged(Editable editable) {	
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		/**
		 * Only onTextChanged acts. The text is trimmed, then all double quotes are removed, so '
		 * say "hi" ' becomes 'say hi'. Spaces around a removed quote stay, so 'a " b' becomes 'a
		 * b'.
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String value = s.toString().trim();
			if(identifier.equals("editText_competitor_information")) {
				mainModel.getVisitprotocoll().setCompetitor_information(
						value.replace("\"", "")
						);
			} else
			if(identifier.equals("editText_promo_information_comment")) {
				mainModel.getVisitprotocoll().setPromo_information_comment(
						value.replace("\"", "")
						);
			} else
			if(identifier.equals("editText_reclamation_partner_comment")) {
				mainModel.getVisitprotocoll().setReclamation_partner_comment(
						value.replace("\"", "")
						);
			} else
			if(identifier.equals("editText_special_promo_made_comment")) {
				mainModel.getVisitprotocoll().setSpecial_promo_made_comment(
						value.replace("\"", "")
						);
			} else
			if(identifier.equals("edit_poster1_inside_name")) {
				mainModel.getVisitprotocoll().setPoster1_inside_name(
						value.replace("\"", "")
						);
			} else
			if(identifier.equals("edit_poster2_inside_name")) {
				mainModel.getVisitprotocoll().setPoster2_inside_name(
						value.replace("\"", "")
						);
			} else
			if(identifier.equals("edit_poster3_inside_name")) {
				mainModel.getVisitprotocoll().setPoster3_inside_name(
						value.replace("\"", "")
						);
			} else
			if(identifier.equals("edit_poster1_outside_name")) {
				mainModel.getVisitprotocoll().setPoster1_outside_name(
						value.replace("\"", "")
						);
			} else
			if(identifier.equals("edit_poster2_outside_name")) {
				mainModel.getVisitprotocoll().setPoster2_outside_name(
						value.replace("\"", "")
						);
			} else
			if(identifier.equals("edit_poster3_outside_name")) {
				mainModel.getVisitprotocoll().setPoster3_outside_name(
						value.replace("\"", "")
						);
			} else
			if(identifier.equals("editText_question_to_ad_comment")) {
				mainModel.getVisitprotocoll().setQuestion_to_ad_comment(
						value.replace("\"", "")
						);
			} else
			if(identifier.equals("edit_hotspot_poster_reason")) {
				mainModel.getVisitprotocoll().setHot_spot_poster_reason(
						value.replace("\"", "")
						);
			}
		}

	}
	
	/**
	 * Turns the picker time into zero-padded hh:mm:00 and stores it after the current SQL date and
	 * one space, which is the form onResume splits again.
	 */
	class VisitOnTimeChangedListener implements OnTimeChangedListener {
		
		String name = "";
		
		public VisitOnTimeChangedListener(String name) {
			this.name = name;
		}
		
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			if (name.equals("visit_start"))
			{
				String time = "";
				// Padding examples: hour 9 and minute 5 give 09:05:00; hour 14 and minute 30 give
				// 14:30:00.
				if (hourOfDay < 10)
				{
					time += "0";
				}
				time += hourOfDay + ":";
				if (minute < 10)
				{
					time += "0";
				}
				time += minute + ":00";
				mainModel.getVisitprotocoll().setVisit_start(
						mainModel.getCurrentSqlDate()
						+" "+time
						);
			} else 
			if (name.equals("visit_end"))
			{
				String time = "";
				if (hourOfDay < 10)
				{
					time += "0";
				}
				time += hourOfDay + ":";
				if (minute < 10)
				{
					time += "0";
				}
				time += minute + ":00";
				mainModel.getVisitprotocoll().setVisit_end(
						mainModel.getCurrentSqlDate()
						+" "+time
						);
			} 
		}
		
	}
		
	/**
	 * Each sub-view first saves into the model. The hot spot data that does not fit the answer is
	 * then dropped, a progress dialog is shown, and the upload starts on a new thread that runs
	 * run().
	 */
	protected void save() {
		this.ortelDisplayQuestionsView.save();
		this.ortelImageQuestionsView.save();
		this.coronaQuestionsView.save();
		this.countriesQuestionsView.save();
		
		// Hot spot 0 discards the before and after photo paths, and 1 discards the reason. -1
		// leaves both unchanged.
		if(this.mainModel.getVisitprotocoll().getHot_spot_poster() == 0) {
			this.mainModel.getVisitprotocoll().setHot_spot_poster_photo_after("");
			this.mainModel.getVisitprotocoll().setHot_spot_poster_photo_before("");
		} else {
			if(this.mainModel.getVisitprotocoll().getHot_spot_poster() == 1) {
				this.mainModel.getVisitprotocoll().setHot_spot_poster_reason("");
			
			}
		}
			
		
    	// Title, message, indeterminate true and cancelable false, so the back key does not close
    	// the dialog; only the handler does.
    	pDialog = ProgressDialog.show(this, "Daten werden übertragen...", "Bitte warten", true, false);        
        Thread thread = new Thread(this);
        thread.start();
	}
	
    /**
     * Runs on the worker thread. It calls mainModel.saveVisit away from the main thread and keeps
     * the boolean result, then the empty message hands control back to the handler. No view is
     * touched here.
     */
    @Override
    public void run() {
        uploaded = this.mainModel.saveVisit();
        handler.sendEmptyMessage(0);
   }

    /**
     * The handler is created as a field initializer, so it is bound to the thread that constructs
     * the activity, the main thread. The message sent from run() is therefore handled there, which
     * is where the dialog may be dismissed and views may be changed. A screen destroyed meanwhile
     * lost its dialog with its window, so nothing is done for it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (isDestroyed()) {
        		return;
        	}
        	// The dialog is dismissed before uploadFinished switches tabs and shows the result
        	// toast.
        	pDialog.dismiss();
        	uploadFinished();
        }
    };
    
	/**
	 * Runs on the main thread once the upload ends. It refreshes the tab labels, switches to the
	 * calendar tab and shows a toast whose text depends on uploaded: a success message, or a note
	 * that the data was saved but not sent and should be sent next time the device is online.
	 */
	public void uploadFinished() {
		this.setNewCommitCount();
		this.switchToCalendar();
		String message;
		if (uploaded) {
			message = "Daten wurden erfolgreich übertragen!";
		} else {
			message = "Daten wurden gespeichert, aber nicht übertragen. Bitte beim nächsten mal, wenn Sie online sind, übertragen.";
		}
		Toast viewmsg = Toast.makeText(this, message, Toast.LENGTH_LONG);
        viewmsg.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, viewmsg.getXOffset() / 2, viewmsg.getYOffset() / 2);
        viewmsg.show();
    	
	}

    /**
     * Requires this activity to be hosted by a MainTabView, as the cast assumes.
     */
    public void switchToCalendar() {
    	MainTabView parentActivity = ((MainTabView) this.getParent());
    	parentActivity.switchTab(
    			MainTabView.TAB_CALENDAR_INDEX
    			);
    }
    
	/**
	 * Puts the number of open protocols into the commit tab title and marks the start tab when an
	 * update is available. Example: 3 open protocols give Übertragen (3), and none gives
	 * Übertragen. With a new version the start tab turns red and reads Start Update (1); otherwise
	 * it is white and reads Start.
	 */
	public void setNewCommitCount() {		
    	MainTabView parentActivity = ((MainTabView) this.getParent());
    	String number = "";
    	if (mainModel.getOpenVisitprotocollList().size() > 0) {
    		number = " ("+mainModel.getOpenVisitprotocollList().size()+")";
    	}
		((TextView) parentActivity.getTabHost().getTabWidget()
				        .getChildAt(MainTabView.TAB_COMMIT_INDEX)
				        .findViewById(android.R.id.title))
		        .setText("Übertragen"+number);
		number = "";
		if (mainModel.isNewVersionAvailable()) {
			number = " Update (1)";
			parentActivity.getTabWidget().getChildAt(MainTabView.TAB_START_INDEX).setBackgroundColor(Color.RED);
		} else {
			parentActivity.getTabWidget().getChildAt(MainTabView.TAB_START_INDEX).setBackgroundColor(Color.WHITE);			
		}
		((TextView) parentActivity.getTabHost().getTabWidget()
				.getChildAt(MainTabView.TAB_START_INDEX)
				.findViewById(android.R.id.title))
				.setText("Start"+number);

	}


	/**
	 * Opens the camera screen for whatever photo slot identifier names, the same way the photo
	 * buttons do. It overrides an inherited method, so code that holds a SahdiaTabActivity can
	 * trigger it.
	 */
	@Override
	public void showPhotoIntent(String identifier) {
		Intent myIntent = new Intent(TabVisit.this, CamaraView.class);

		myIntent.putExtra("identifier", identifier);
    	startActivity(myIntent);		
	}

}
