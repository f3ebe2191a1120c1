/*
 * Shows and records the brand image questions of a visit protocol inside a view that belongs to
 * another tab activity. The constructor binds the image area and the comment field, then
 * initializeView decides whether the fixed branch has an image. That flag both shows or collapses
 * the image area and decides whether verify checks anything. loadData copies protocol values into
 * three radio groups and the comment, while onRadioButtonClicked and the text watcher write user
 * edits back into the same protocol object held by mainModel.
 */
package de.brasatia.admforce.tab;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.main.SahdiaTabActivity;

public class OrtelImageQuestionsView extends Activity {
	
	// Declare Variables
    MainModel mainModel;
    View view;
    LinearLayout image_questions;
 
    View ortel_image_brand_layout;
    WebView ortel_image_brand_web;
    EditText ortel_image_brand_comment;
    
 
    SahdiaTabActivity mainTabAcitivity=null; 
    String viewType ="";
    /**
     * Height in pixels given to the image layout when there is no image; 0 collapses the block
     * while it stays in the layout.
     */
    Integer element_height_off = 0;

    /**
     * Set only in initializeView and stays false while no branch is fixed, so the image block is
     * collapsed and verify reports nothing.
     */
    boolean hasImage = false;
    
	// Constructor
    public OrtelImageQuestionsView(View view, MainModel mainModel, SahdiaTabActivity mainTabAcitivity)
    { 
        this.view = view;
        this.mainModel= mainModel;
   
        this.mainTabAcitivity = mainTabAcitivity;

    	ortel_image_brand_layout = view.findViewById(R.id.ortel_image_brand_layout);
    	ortel_image_brand_comment = (EditText)view.findViewById(R.id.editText_image_brand_comment);

    	// The watcher is attached once here, and the setText in loadData fires it too, so a loaded
    	// comment is written straight back to the protocol, trimmed and without double quotes.
    	ortel_image_brand_comment.addTextChangedListener(new EditTextOnClickListener("editText_image_brand_comment"));
        
    	initializeView();
    }

    private void initializeView(){

		if(mainModel.isBrancheFixed()){
			// Asks the model whether an image exists for the fixed branch number; the answer is
			// kept in hasImage until initializeView runs again.
			hasImage =  mainModel.brancheImageUrlExists(mainModel.getBranche().getBranches_number());
		}
        
		ortel_image_brand_web = (WebView)view.findViewById(R.id.ortel_image_brand_web);
        ortel_image_brand_comment = (EditText)view.findViewById(R.id.editText_image_brand_comment);
		if(hasImage){
			
	        // WRAP_CONTENT lets the block grow to the loaded image and undoes a collapse from an
	        // earlier call.
	        ortel_image_brand_layout.setLayoutParams(new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.MATCH_PARENT, 
	        		LinearLayout.LayoutParams.WRAP_CONTENT));               
	        
	
	        
		    ortel_image_brand_web.loadUrl(MainModel.IMAGE_BASE_URL + mainModel.getBranche().getBranches_number());
		}else{
	        ortel_image_brand_web.loadUrl("about:blank");
			// The WebView is blanked first so an earlier branch's image does not stay loaded, then
			// the block gets height element_height_off (0).
			ortel_image_brand_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, element_height_off));
		}

    }
    // Load data
    public void loadData() {
		
		// Runs again so the image state follows a branch that was fixed or cleared since
		// construction.
		this.initializeView();
	      
        RadioGroup rg =null;
   
		// RadioButton image brand exists
        rg =  (RadioGroup)view.findViewById(R.id.radio_image_brand_exists);
		// Protocol answers are tri-state: 1 selects yes, 0 selects no, and any other value (verify
		// treats -1 as unanswered) passes 0 to check.
		if (mainModel.getVisitprotocoll().getImage_brand_exists()==1)
		{
			rg.check(R.id.radio_image_brand_exists_yes);
		}
		else if (mainModel.getVisitprotocoll().getImage_brand_exists()==0)
		{
			rg.check(R.id.radio_image_brand_exists_no);
		}
		else {
				rg.check(0);
		}
		// RadioButton image brand changed
        rg =  (RadioGroup)view.findViewById(R.id.radio_image_brand_changed);
		if (mainModel.getVisitprotocoll().getImage_brand_changed()==1)
		{
			rg.check(R.id.radio_image_brand_changed_yes);
		}
		else if (mainModel.getVisitprotocoll().getImage_brand_changed()==0)
		{
			rg.check(R.id.radio_image_brand_changed_no);
		}
		else {
				rg.check(0);
		}
		// RadioButton image brand remake
        rg =  (RadioGroup)view.findViewById(R.id.radio_image_brand_remake);
		if (mainModel.getVisitprotocoll().getImage_brand_remake()==1)
		{
			rg.check(R.id.radio_image_brand_remake_yes);
		}
		else if (mainModel.getVisitprotocoll().getImage_brand_remake()==0)
		{
			rg.check(R.id.radio_image_brand_remake_no);
		}
		else {
				rg.check(0);
		}
		
        ortel_image_brand_comment.setText(mainModel.getVisitprotocoll().getImage_brand_comment());
    }
		
	// Check Data
	public String verify() {

		// Collects one localized message per unanswered question, each ending in CRLF; an empty
		// result means the tab is valid. Without an image, no question is required.
		String verifystr = "";
		Resources res = view.getResources();
		
		if (hasImage){
			
			if(mainModel.getVisitprotocoll().getImage_brand_exists() == -1){
				verifystr += res.getString(R.string.error_ortel_image_brand_exists) + "\r\n";
			}
			if(mainModel.getVisitprotocoll().getImage_brand_changed() == -1){
				verifystr += res.getString(R.string.error_ortel_image_brand_changed) + "\r\n";
			}
			if(mainModel.getVisitprotocoll().getImage_brand_remake() == -1){
				verifystr += res.getString(R.string.error_ortel_image_brand_remake) + "\r\n";
			}
		}
		
		return verifystr;

	}
	
	// Save datas
	public void save() {
 
		// Clears the display photo when the ortel display flag is 0; the brand answers need no
		// saving here because they are written to the protocol as the user edits.
		if(mainModel.getVisitprotocoll().getOrtel_display() == 0)
		{
			mainModel.getVisitprotocoll().setOrtel_display_photo("");
		}
		
	}
	public void onRadioButtonClicked(View view) {
        
        // Each yes or no button writes 1 or 0 to its protocol field; ids not listed leave the
        // protocol unchanged.
        if (view.getId()==R.id.radio_image_brand_exists_yes)
		{
			mainModel.getVisitprotocoll().setImage_brand_exists(1);
 
		}
		else if (view.getId()==R.id.radio_image_brand_exists_no)
		{
			mainModel.getVisitprotocoll().setImage_brand_exists(0);
		}
        else if (view.getId()==R.id.radio_image_brand_changed_yes)
		{
			mainModel.getVisitprotocoll().setImage_brand_changed(1);
 
		}
		else if (view.getId()==R.id.radio_image_brand_changed_no)
		{
			mainModel.getVisitprotocoll().setImage_brand_changed(0);
		}
        else if (view.getId()==R.id.radio_image_brand_remake_yes)
		{
			mainModel.getVisitprotocoll().setImage_brand_remake(1);
 
		}
		else if (view.getId()==R.id.radio_image_brand_remake_no)
		{
			mainModel.getVisitprotocoll().setImage_brand_remake(0);
		}
     
	}
	
	/**
	 * TextWatcher whose identifier string selects which protocol field receives the text; only the
	 * brand comment identifier is handled.
	 */
	class EditTextOnClickListener implements TextWatcher {
		 
		public EditTextOnClickListener(String identifier){
			this.identifier=identifier;
		}
		String identifier="";
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
 
        }
 
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        	
        	// Runs on every change and stores the whole current text, trimmed and stripped of
        	// double quotes, so the stored value can differ from what is on screen.
        	String value = s.toString().trim();
        	if(identifier.equals("editText_image_brand_comment"))
        	{
        		mainModel.getVisitprotocoll().setImage_brand_comment(value.replace("\"",""));
        	}
        	
        }
 
        @Override
        public void afterTextChanged(Editable s) {
 
        }
    }
}
