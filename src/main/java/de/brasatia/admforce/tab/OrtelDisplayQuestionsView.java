/*
 * Backs the display question page of a visit protocol: a yes/no question about a display, followed
 * by a photo, whether the display is on, whether a video runs, and a WLAN question with a reason
 * text. Each answer is an int in the visit protocol of MainModel: 1 for yes, 0 for no and -1 for
 * unanswered. Radio clicks write to the model at once and grow or collapse the dependent widgets.
 * A text watcher copies the reason text, and the photo button asks the tab activity for a photo.
 * verify checks the model rather than the widgets, and save only clears the photo when the answer
 * is no.
 */
package de.brasatia.admforce.tab;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableLayout;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.main.SahdiaTabActivity;

public class OrtelDisplayQuestionsView extends Activity {

	SahdiaTabActivity mainTabAcitivity = null;
	MainModel mainModel;
	
	// Fields with View-Elements
	View view;
	View questions_layout;
	View ortel_display_yes_layout;
	ImageButton imageButtonPhoto;
	EditText editText_ortel_display_wlan_reason;
	TableLayout tableLayout_ortel_display_video_running;
	
	// Variables for setting layout
	String viewType = "";	
	float  scale;
	Integer visitrow_height_one;
	Integer visitrow_height_two;
	Integer visitrow_height_three;
	Integer visitrow_height_textarea;
	/**
	 * Height 0, used to collapse the widgets of answers that do not apply.
	 */
	Integer element_height_off = 0;
	
	
	public OrtelDisplayQuestionsView(View innerView, MainModel  paramModel, SahdiaTabActivity mainTab){
		view = innerView;
		mainModel  = paramModel;
		mainTabAcitivity = mainTab;
		
		questions_layout = view.findViewById(R.id.ortel_display_layout);			//wrapper layout for all elements on this page
		ortel_display_yes_layout = view.findViewById(R.id.ortel_display_yes_layout);
		
		// Prepare scale and sizes
		Resources r = view.getResources();
		scale =  r.getDisplayMetrics().density;
		// Row heights in pixels from 25, 45 and 65 dp; at density 1.5 they are 37, 67 and 97 after
		// the int cast truncates.
		visitrow_height_one = (int) (25 * scale);
		visitrow_height_two = (int) (45 * scale);
		visitrow_height_three = (int) (65 * scale);
		
		// Prepare GUI elements
		imageButtonPhoto = (ImageButton)view.findViewById(R.id.button_ortel_display_photo);
		imageButtonPhoto.setOnClickListener(new ButtonOnClickListener());
        tableLayout_ortel_display_video_running = (TableLayout)view.findViewById(R.id.tableLayout_ortel_display_video_running);
        editText_ortel_display_wlan_reason = (EditText)view.findViewById(R.id.editText_ortel_display_wlan_reason);
        // Every change of the reason field, including setText calls made by this class, is written
        // to the model.
        editText_ortel_display_wlan_reason.addTextChangedListener(new EditTextOnClickListener("editText_ortel_display_wlan_reason"));
	}
	
	
	/**
	 * Loads all GUI elements from data in mainModel.
	 */
	public void loadData(){		
	    
        RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.radio_ortel_display);
         
        // Any value other than 1 or 0 is treated as unanswered and laid out like no.
        if(mainModel.getVisitprotocoll().getOrtel_display() == 1){
            radioGroup.check(R.id.radio_ortel_display_yes);
            // Replaces the yes section's layout params with new ones of full width and content
            // height. The photo button keeps its present height here, unlike in
            // onRadioButtonClicked.
            ortel_display_yes_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        else if(mainModel.getVisitprotocoll().getOrtel_display() == 0){
            radioGroup.check(R.id.radio_ortel_display_no);
            // Both the photo button and the yes section are collapsed to 0, so no follow-up
            // question shows.
            changeViewSize(view.findViewById(R.id.button_ortel_display_photo), element_height_off);
            ortel_display_yes_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, element_height_off));
        }
        else{
            // The unanswered case passes 0 instead of one of the group's button ids, so neither
            // answer stays selected.
            radioGroup.check(0);
            changeViewSize(view.findViewById(R.id.button_ortel_display_photo), element_height_off);
            ortel_display_yes_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, element_height_off));
        }

        radioGroup = (RadioGroup)view.findViewById(R.id.radio_ortel_display_on);
        if(mainModel.getVisitprotocoll().getOrtel_display_on() == 1){
            radioGroup.check(R.id.radio_ortel_display_on_yes);
        }
        else if(mainModel.getVisitprotocoll().getOrtel_display_on() == 0){
            radioGroup.check(R.id.radio_ortel_display_on_no);
            // The video-running table only shows when the display is on. For 0 or unanswered it is
            // collapsed; for 1 it keeps its layout height.
            changeViewSize(view.findViewById(R.id.tableLayout_ortel_display_video_running), element_height_off);
        }
        else{
            changeViewSize(view.findViewById(R.id.tableLayout_ortel_display_video_running), element_height_off);
            radioGroup.check(0);
        }
        
        radioGroup = (RadioGroup)view.findViewById(R.id.radio_ortel_display_video_running);
        if(mainModel.getVisitprotocoll().getOrtel_display_video_running() == 1){
            radioGroup.check(R.id.radio_ortel_display_video_running_yes);
        }
        else if(mainModel.getVisitprotocoll().getOrtel_display_video_running() == 0){
            radioGroup.check(R.id.radio_ortel_display_video_running_no);
        }
        else{
            radioGroup.check(0);
        }

        radioGroup = (RadioGroup)view.findViewById(R.id.radio_ortel_display_wlan);
        if(mainModel.getVisitprotocoll().getOrtel_display_wlan() == 1){
            // The reason field only matters for no, so it is collapsed for yes and for unanswered;
            // for 0 it keeps its layout height.
            changeViewSize(view.findViewById(R.id.editText_ortel_display_wlan_reason), element_height_off);
            radioGroup.check(R.id.radio_ortel_display_wlan_yes);
        }
        else if(mainModel.getVisitprotocoll().getOrtel_display_wlan() == 0){
            radioGroup.check(R.id.radio_ortel_display_wlan_no);
        }
        else{
            changeViewSize(view.findViewById(R.id.editText_ortel_display_wlan_reason), element_height_off);
            radioGroup.check(0);
        }
        // setText fires the watcher, which stores the trimmed reason without double quotes back in
        // the model.
        editText_ortel_display_wlan_reason.setText(mainModel.getVisitprotocoll().getOrtel_display_wlan_reason());
		
		// set the image
        if(!mainModel.getVisitprotocoll().getOrtel_display_photo().equals("")){
            // The icon only shows whether a photo path is stored; any non-empty string shows the
            // done icon.
            imageButtonPhoto.setImageResource(R.drawable.ic_photo_done);
        }
        else{
            imageButtonPhoto.setImageResource(R.drawable.ic_photo);
        }		
	}
	

    /**
     * Listener for radio button clicks. Updates the display answers in the model.
     * @param innerView
     */
    public void onRadioButtonClicked(View innerView) {
        
        // Handles every radio button on the page by id; ids that match none are ignored.
        if(innerView.getId() == R.id.radio_ortel_display_yes){
            mainModel.getVisitprotocoll().setOrtel_display(1);
            // Answering yes shows the photo button at 45 dp and lets the yes section wrap its
            // content.
            changeViewSize(view.findViewById(R.id.button_ortel_display_photo), visitrow_height_two);
            ortel_display_yes_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        else if(innerView.getId() == R.id.radio_ortel_display_no){
            // Answering no resets every follow-up answer to -1 and clears the reason, in the
            // widgets and in the model, so earlier answers do not stay in the model.
            mainModel.getVisitprotocoll().setOrtel_display(0);
            changeViewSize(view.findViewById(R.id.button_ortel_display_photo), element_height_off);
            ortel_display_yes_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, element_height_off));
            RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.radio_ortel_display_on);
            radioGroup.check(0);
            radioGroup = (RadioGroup)view.findViewById(R.id.radio_ortel_display_video_running);
            radioGroup.check(0);
            radioGroup = (RadioGroup)view.findViewById(R.id.radio_ortel_display_wlan);
            radioGroup.check(0);
            mainModel.getVisitprotocoll().setOrtel_display_on(-1);
            mainModel.getVisitprotocoll().setOrtel_display_video_running(-1);
            mainModel.getVisitprotocoll().setOrtel_display_wlan(-1);
            mainModel.getVisitprotocoll().setOrtel_display_wlan_reason("");
            editText_ortel_display_wlan_reason.setText("");
        }
        else if(innerView.getId() == R.id.radio_ortel_display_on_yes){
            mainModel.getVisitprotocoll().setOrtel_display_on(1);
            // The table opens at the 45 dp row height.
            changeViewSize(view.findViewById(R.id.tableLayout_ortel_display_video_running), visitrow_height_two);
        }
        else if(innerView.getId() == R.id.radio_ortel_display_on_no){
            mainModel.getVisitprotocoll().setOrtel_display_on(0);
            // Turning the display off drops the video answer to -1, which verify only checks when
            // the display is on.
            mainModel.getVisitprotocoll().setOrtel_display_video_running(-1);
            changeViewSize(view.findViewById(R.id.tableLayout_ortel_display_video_running), element_height_off);                
        }
        else if(innerView.getId() == R.id.radio_ortel_display_video_running_yes){
            mainModel.getVisitprotocoll().setOrtel_display_video_running(1);
        }
        else if(innerView.getId() == R.id.radio_ortel_display_video_running_no){
            mainModel.getVisitprotocoll().setOrtel_display_video_running(0);
        }
        else if(innerView.getId() == R.id.radio_ortel_display_wlan_yes){
            mainModel.getVisitprotocoll().setOrtel_display_wlan(1);
            // Yes hides the reason field but leaves the stored reason unchanged.
            changeViewSize(view.findViewById(R.id.editText_ortel_display_wlan_reason), element_height_off);                                        
        }
        else if(innerView.getId() == R.id.radio_ortel_display_wlan_no){
            mainModel.getVisitprotocoll().setOrtel_display_wlan(0);
            changeViewSize(view.findViewById(R.id.editText_ortel_display_wlan_reason), visitrow_height_three);
            // Choosing "no" shows the 65dp reason field and clears the reason, in both model and
            // screen, so it must be entered again.
            mainModel.getVisitprotocoll().setOrtel_display_wlan_reason("");
            editText_ortel_display_wlan_reason.setText("");
        }
    }

	
	/**
	 * Helping function to change view size.
	 * @param innerView
	 * @param size
	 */
	private void changeViewSize(View innerView, int size){
	    ViewGroup.LayoutParams params = innerView.getLayoutParams(); 
        params.height = size;
        innerView.setLayoutParams(params);
	}
	
	/**
	 * Listener for Buttonclicks.
	 */
	class ButtonOnClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View innerView) {
			
			// Only the photo button is acted on; its click passes the key "ortel_display" to the
			// tab activity's showPhotoIntent.
			if(innerView.getId() == R.id.button_ortel_display_photo){
				mainTabAcitivity.showPhotoIntent("ortel_display");
		}
		}
		
	}
	
	/**
	 * Returns a string, if nothing special is selected. If everything is ok and therefore there is nothing to complain about, an empty string is returned.
	 * @return error
	 */
	public String verify(){
	    
	    Resources res = view.getResources();
		String error = "";
		
		/*
		Ortel display question is unselected
		Ortel display photo is empty (only if option 'yes')
		Ortel display on is unselected
		Ortel display video running is unselected (only if option 'video on')
		Ortel display wlan is unselected				
		Ortel display wlan reason is empty (only if option 'no')	 
		*/
		if(mainModel.getVisitprotocoll().getOrtel_display() == -1){
			error += res.getString(R.string.error_ortel_display) + "\r\n";
		}
        else if(mainModel.getVisitprotocoll().getOrtel_display() == 1){
            // Follow-up answers are checked only after yes, so a no answer gives no error.
            // Example: display 1 with no photo, display on 1 with video -1, and WLAN 0 with a
            // blank reason give three messages, each ending in CR LF: photo, video running and
            // WLAN reason.
            if(mainModel.getVisitprotocoll().getOrtel_display_photo().equals("")){
                error += res.getString(R.string.error_ortel_display_photo) + "\r\n";
            }
            if(mainModel.getVisitprotocoll().getOrtel_display_on() == -1){
                error += res.getString(R.string.error_ortel_display_on) + "\r\n";
            }
            else if(mainModel.getVisitprotocoll().getOrtel_display_on() == 1
	            	&& mainModel.getVisitprotocoll().getOrtel_display_video_running() == -1){
                error += res.getString(R.string.error_ortel_display_video_running) + "\r\n";
            }
            if(mainModel.getVisitprotocoll().getOrtel_display_wlan() == -1){
                error += res.getString(R.string.error_ortel_display_wlan) + "\r\n";
            }
            else if(mainModel.getVisitprotocoll().getOrtel_display_wlan() == 0
                    && mainModel.getVisitprotocoll().getOrtel_display_wlan_reason().trim().equals("") ){
                error += res.getString(R.string.error_ortel_display_wlan_reason) + "\r\n";
            }
        }
		
		return error;
	}
	
	/**
	 * Saves the data from this page in the model.
	 */
	public void save(){
		// photo should not be stored, if option 'no' is selected
	    if(mainModel.getVisitprotocoll().getOrtel_display() == 0){
            // The other answers are already in the model from the click handlers and the watcher,
            // so only the photo needs clearing here when the answer is no.
            mainModel.getVisitprotocoll().setOrtel_display_photo("");
        }
	}


	/**
     * Handles text-changes of special edittexts and puts them in the model.
     */
    class EditTextOnClickListener implements TextWatcher {
        
        /**
         * Chooses the model field to update; only "editText_ortel_display_wlan_reason" is handled.
         */
        String identifier = "";
        
        public EditTextOnClickListener(String identifier){
            this.identifier = identifier;
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimmed on every change and stripped of double quotes before it replaces the stored
            // WLAN reason.
            String textValue = s.toString().trim();
            if(identifier.equals("editText_ortel_display_wlan_reason")){
                // remove all " 
                mainModel.getVisitprotocoll().setOrtel_display_wlan_reason(textValue.replace("\"", ""));                
            }            
        }        
    }
}
