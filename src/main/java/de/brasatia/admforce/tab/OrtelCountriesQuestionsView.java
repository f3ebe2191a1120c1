/*
 * Backs the country question page of a visit protocol: it binds eight fixed country check boxes
 * and an "other countries" box with a free-text field, fills them from the visit protocol in
 * MainModel, and writes the choices back. loadData must run after construction, once the widgets
 * are bound. Check-box clicks rebuild the standard country list right away, and a text watcher
 * copies every edit of the free text into the model as it happens. verify counts the choices on
 * screen and accepts one or two countries. save writes the list again and stores the trimmed free
 * text only when it is non-blank.
 */
package de.brasatia.admforce.tab;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.main.SahdiaTabActivity;

public class OrtelCountriesQuestionsView extends Activity{
	
	SahdiaTabActivity mainTabAcitivity = null;
	MainModel mainModel;
	
	// Fields with View-Elements
	View view;
	View ortel_countries;
	
	
	// normal checkboxes
	CheckBox romania = null;
	CheckBox bulgaria = null;
	CheckBox poland = null;
	CheckBox china = null;
	CheckBox russia = null;
	CheckBox greek = null;
	CheckBox pakistan = null;
	CheckBox ungarn = null;
    CheckBox other_countries = null;
    EditText other_countries_text = null;
	

	// Variables for setting layout
	String viewType = "";	
	float  scale;
	Integer visitrow_height_two;
	/**
	 * Height 0 collapses the free-text field; visitrow_height_two shows it at one 45 dp row.
	 */
	Integer element_height_off = 0;
	
	/**
	 * Constants
	 */
    public static final String RUMANIA = "Rumänien";
    public static final String BULGARIA = "Bulgarien";
    public static final String POLAND = "Polen";
    public static final String CHINA = "China";
    public static final String RUSSIA = "Russland";
    public static final String GREEK = "Griechenland";
    public static final String UNGARN = "Ungarn";
    public static final String PAKISTAN = "Pakistan";
    public static final String AFRICA = "Afrika";

	public OrtelCountriesQuestionsView(View innerView, MainModel  paramModel, SahdiaTabActivity mainTab){
		view = innerView;
		mainModel  = paramModel;
		mainTabAcitivity = mainTab;
		
		ortel_countries = view.findViewById(R.id.ortel_countries);
		
		// Prepare scale and sizes
		Resources r = view.getResources();
		scale =  r.getDisplayMetrics().density;
		// Converts 45 dp to pixels; on a screen of density 2.0 this gives 90.
		visitrow_height_two = (int) (45 * scale);
		
		// Prepare GUI elements
		romania = (CheckBox)view.findViewById(R.id.checkBox_romania);
		bulgaria =(CheckBox)view.findViewById(R.id.checkBox_bulgaria);
		poland = (CheckBox)view.findViewById(R.id.checkBox_poland);
		china = (CheckBox)view.findViewById(R.id.checkBox_china);
		russia = (CheckBox)view.findViewById(R.id.checkBox_russia);
		greek =  (CheckBox)view.findViewById(R.id.checkBox_greek);
		pakistan = (CheckBox)view.findViewById(R.id.checkBox_pakistan);
		ungarn = (CheckBox)view.findViewById(R.id.checkBox_ungarn);
		other_countries = (CheckBox)view.findViewById(R.id.checkBox_other_countries);
	    other_countries_text = (EditText)view.findViewById(R.id.editText_other_countries_text);
	    // The watcher writes the field's text to the model on each change, so the setText calls in
	    // loadData and onCheckBoxClicked also reach the model.
	    other_countries_text.addTextChangedListener(new CountriesEditTextOnClickListener("other_countries_text"));

	}
	
	
	/**
	 * Loads all GUI elements from data in mainModel.
	 */
	public void loadData(){
		// The German names are both the stored tokens and the search keys: a box is ticked when
		// the stored standard country list contains its name, so the order of names in that list
		// does not matter.
		romania.setChecked(mainModel.getVisitprotocoll().getStandard_countries().contains(RUMANIA));
		bulgaria.setChecked(mainModel.getVisitprotocoll().getStandard_countries().contains(BULGARIA));
		poland.setChecked(mainModel.getVisitprotocoll().getStandard_countries().contains(POLAND));
		china.setChecked(mainModel.getVisitprotocoll().getStandard_countries().contains(CHINA));
		russia.setChecked(mainModel.getVisitprotocoll().getStandard_countries().contains(RUSSIA));
		greek.setChecked(mainModel.getVisitprotocoll().getStandard_countries().contains(GREEK));
		pakistan.setChecked(mainModel.getVisitprotocoll().getStandard_countries().contains(PAKISTAN));
		ungarn.setChecked(mainModel.getVisitprotocoll().getStandard_countries().contains(UNGARN));
		
		// The box counts as chosen when the stored free text is non-blank. If the text is blank,
		// the temporary flag set by onCheckBoxClicked decides, so a box that was ticked before any
		// text was typed stays ticked.
		boolean chooseOtherCountries = (mainModel.getVisitprotocoll().getOther_countries().trim().equals("")) ? (mainModel.getVisitprotocoll().isOther_countries_tmp()) : true;
		other_countries.setChecked(chooseOtherCountries);
		if(chooseOtherCountries){
		    changeViewSize(other_countries_text, visitrow_height_two);
		}
		else{
		    changeViewSize(other_countries_text, element_height_off);
		}
		// Runs after the resize; setText fires the watcher, which writes the trimmed text back
		// with double quotes removed.
		other_countries_text.setText(mainModel.getVisitprotocoll().getOther_countries().trim());
	}
	
    /**
     * Listener for checkbox clicks. Updates the country selection in the model.
     * @param innerView
     */
    public void onCheckBoxClicked(View innerView) {
        // Only the other-countries box is handled on its own; any other id is taken as one of the
        // eight standard boxes.
        if(innerView.getId() == R.id.checkBox_other_countries){
            // Keeps the tick in the model even while the text is empty, because loadData cannot
            // infer it from the text in that case.
            mainModel.getVisitprotocoll().setOther_countries_tmp(other_countries.isChecked());
            
            if(other_countries.isChecked()){
                changeViewSize(other_countries_text, visitrow_height_two);
            }
            else{
                // Unticking discards the free text on screen and in the model, so it does not come
                // back on the next loadData.
                other_countries_text.setText("");
                mainModel.getVisitprotocoll().setOther_countries("");
                changeViewSize(other_countries_text, element_height_off);                
            }
        }
        else{
            // Rebuilds the whole list from all eight boxes, not just the clicked one. Each name
            // ends with a semicolon, so Romania and China give "Rumänien;China;", and no ticked
            // box gives an empty string.
            String listStandardCountries = "";
            if(romania.isChecked()){
                listStandardCountries += RUMANIA + ";";
            }
            if(bulgaria.isChecked()){
                listStandardCountries += BULGARIA + ";";
            }
            if(poland.isChecked()){
                listStandardCountries +=  POLAND + ";";
            }
            if(china.isChecked()){
                listStandardCountries += CHINA + ";";
            }
            if(russia.isChecked()){
                listStandardCountries += RUSSIA + ";";
            }
            if(greek.isChecked()){
                listStandardCountries += GREEK + ";";
            }
            if(ungarn.isChecked()){
                listStandardCountries += UNGARN + ";";
            }
            if(pakistan.isChecked()){
                listStandardCountries += PAKISTAN + ";";
            }
            mainModel.getVisitprotocoll().setStandard_countries(listStandardCountries);                
        }
    }	
	
	/**
	 * Helping function to change view size.
	 * @param innerView
	 * @param size
	 */
	private void changeViewSize(View innerView, int size){
	    // Changes the height in the view's present layout params, so the view must already have
	    // them; width and all other settings are kept.
	    ViewGroup.LayoutParams params = innerView.getLayoutParams(); 
	    params.height = size;
	    innerView.setLayoutParams(params);
	}
	
	/**
	 * Returns a string, if nothing special is selected. If everything is ok and therefore there is nothing to complain about, an empty string is returned.
	 * @return error
	 */
	public String verify(){
	    Resources res = view.getResources();
		String error = "";
		
		// Check if at least one country is selected
		int countOfCheckedCountries = 0;
		// Counts from the widgets, not from the model.
		if(romania.isChecked()){
		    ++countOfCheckedCountries;
        }
        if(bulgaria.isChecked()){
            ++countOfCheckedCountries;
         }
         if(poland.isChecked()){
             ++countOfCheckedCountries;
         }
         if(china.isChecked()){
             ++countOfCheckedCountries;
         }
         if(russia.isChecked()){
             ++countOfCheckedCountries;
         }
         if(greek.isChecked()){
             ++countOfCheckedCountries;
         }
         if(pakistan.isChecked()){
             ++countOfCheckedCountries;
         }
         if(ungarn.isChecked()){
             ++countOfCheckedCountries;
         }
         if(other_countries.isChecked()){
             // A ticked other-countries box with blank text adds its own error and is not counted.
             // With no other box ticked, both that error and the no-country error appear.
             if(other_countries_text.getText().toString().trim().equals("")){
                 error += res.getString(R.string.error_ortel_no_ther_country_text) + "\r\n";  
             }
             else{
                 ++countOfCheckedCountries;    
             }
         }

        // check if only one or two countries are selected
         if(countOfCheckedCountries <= 0 || countOfCheckedCountries > 2){
             // One or two countries are allowed; for example, three ticked boxes give the too-many
             // error. Every message ends with CR LF.
             if(countOfCheckedCountries > 2){
            	 error += res.getString(R.string.error_ortel_too_many_countries_selected) + "\r\n"; 
             }
             else{
            	 error += res.getString(R.string.error_ortel_no_country_selected) + "\r\n"; 
             }
         }
	
		return error;
	}
	
	
	/**
	 * Saves the data from this page in the model.
	 */
	public void save(){
	    // save standard countries
        String listStandardCountries = "";
        // Builds the same semicolon-terminated list as onCheckBoxClicked, in the same order.
        if(romania.isChecked()){
            listStandardCountries += RUMANIA + ";";
        }
        if(bulgaria.isChecked()){
            listStandardCountries += BULGARIA + ";";
        }
        if(poland.isChecked()){
            listStandardCountries +=  POLAND + ";";
        }
        if(china.isChecked()){
            listStandardCountries += CHINA + ";";
        }
        if(russia.isChecked()){
            listStandardCountries += RUSSIA + ";";
        }
        if(greek.isChecked()){
            listStandardCountries += GREEK + ";";
        }
        if(ungarn.isChecked()){
            listStandardCountries += UNGARN + ";";
        }
        if(pakistan.isChecked()){
            listStandardCountries += PAKISTAN + ";";
        }
        mainModel.getVisitprotocoll().setStandard_countries(listStandardCountries);
        
        // save other countries
		if(other_countries.isChecked() && !other_countries_text.getText().toString().trim().equals("")){
		    // Free text is written only when the box is ticked and the text is non-blank.
		    // Otherwise the model keeps whatever the watcher or onCheckBoxClicked last set.
		    mainModel.getVisitprotocoll().setOther_countries(other_countries_text.getText().toString().trim());
		}
	}
	
	/**
	 * Handles text-changes of special edittexts and puts them in the model.
	 */
	class CountriesEditTextOnClickListener implements TextWatcher {
		
		/**
		 * Chooses which model field onTextChanged updates; only "other_countries_text" is handled.
		 */
		String identifier = "";
		
		public CountriesEditTextOnClickListener(String identifier){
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
			// Runs on every change; the value is trimmed and stripped of double quotes before it
			// replaces the stored other-countries text.
			String textValue = s.toString().trim();
			if(identifier.equals("other_countries_text")){
				// remove all " 
				mainModel.getVisitprotocoll().setOther_countries(textValue.replace("\"", ""));
			}
		}
		
		
		
	}
	
	
	
}
