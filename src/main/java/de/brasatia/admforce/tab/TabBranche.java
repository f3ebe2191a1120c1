/*
 * Activity tab where the user picks the branch for a visit, either by number or by a name chosen
 * from an autocomplete list. SetBrancheClickListener resolves the input through
 * mainModel.loadBranche: a known branch is shown with its address and last visit, and an unknown
 * one falls to setBrancheOffline. setBrancheOffline accepts the number only when the user is not
 * both online and verified. Fixing a branch locks the inputs and enables the abort button, whose
 * listener resets the whole model and unlocks them. onResume reloads the branch image and, while
 * no branch is fixed, rebuilds the name list.
 */
package de.brasatia.admforce.tab;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.main.SahdiaTabActivity;
import de.brasatia.core.Formats;

public class TabBranche  extends SahdiaTabActivity {
	

	/**
	 * Shows the brand image of the fixed branch, or about:blank; onResume, the set listener and
	 * abort all reload it.
	 */
	WebView ortel_image_brand_web;

	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.tabbranche);
	    
	    
		// Set Title
		this.setTitle("Filialen");
		TextView textview = (TextView)findViewById(R.id.txt_branche_verify_status);
		Button launch = (Button)findViewById(R.id.button_search_branche);
		String verify_text = "";
		// Online, verified users are asked to verify by search; otherwise a nonzero details id
		// means a branch record is already loaded. In any other case the label stays empty.
		if(this.mainModel.isOnline() && this.mainModel.isUserVerified())
		{
			verify_text = "Filiale bitte verifizieren!";
		}
		else if(this.mainModel.getBranche().getBranchesDetailsId() != 0)
		{
			verify_text = "Filiale verifiziert!";
		}
		
		textview.setText(verify_text);
		
		Button abortBrancheButton =  (Button)findViewById(R.id.button_abort_branche);
		// Abort starts disabled and is enabled only after a branch is fixed.
		abortBrancheButton.setEnabled(false);
		abortBrancheButton.setOnClickListener(new BrancheButtonClickListener("abort_branche"));

     	ortel_image_brand_web = (WebView)findViewById(R.id.ortel_branche_image_brand_web);
     	launch.setOnClickListener(new SetBrancheClickListener());
	    
	}

	@Override
	public void onResume() {
		super.onResume();

		
		// Syncs the calendar on every resume, before the branch state is read.
		mainModel.getCalendar().syncOnline();
	
		// The image URL is the base URL plus the branch number, used only when the model reports
		// an image for that number; otherwise the view is blanked.
		if(this.mainModel.isBrancheFixed())
 		{
			boolean hasImage =  mainModel.brancheImageUrlExists(mainModel.getBranche().getBranches_number());
			if(hasImage){
	
				ortel_image_brand_web.loadUrl(MainModel.IMAGE_BASE_URL + this.mainModel.getBranche().getBranches_number());
			}else{
				ortel_image_brand_web.loadUrl("about:blank");
			}
		}else{
	     	ortel_image_brand_web.loadUrl("about:blank");
		}
		if(!(this.mainModel.isBrancheFixed())){
		
			// RefreshList
			String branche_names[] = this.mainModel.getBrancheNames();
			// Breaks each entry at " - " for the two-line dropdown, so "A - B" shows as "A" and
			// "B" on separate lines.
			for(int i = 0; i < branche_names.length; i++){
		    	branche_names[i]  = branche_names[i].replace(" - "," \n ");
			}
		  
		  	ArrayAdapter<String> branche_name_adapter = new ArrayAdapter<String>(TabBranche.this, R.layout.dropdown, branche_names);
	
		    AutoCompleteTextView  edit_branche_name    = (AutoCompleteTextView)TabBranche.this.findViewById(R.id.edit_branche_name);
		    edit_branche_name.setAdapter(branche_name_adapter);
		    
		    // The name field needs names, an online model and a verified user; the check further
		    // below then enables it whenever names exist and the user is verified, even offline.
		    edit_branche_name.setEnabled((this.mainModel.getBrancheNames().length > 0 && mainModel.isOnline() && mainModel.isUserVerified()));
		    
	  		Button setBrancheButton =  (Button)TabBranche.this.findViewById(R.id.button_search_branche);
	  		setBrancheButton.setEnabled(true);
		    Button abortBrancheButton =  (Button)TabBranche.this.findViewById(R.id.button_abort_branche);
		    abortBrancheButton.setEnabled(false);
		    // Inputs are cleared and the status reset on every resume while no branch is fixed, so
		    // partly typed input is not kept.
		    edit_branche_name.setText("");
		
		    if(this.mainModel.getBrancheNames().length > 0 && this.mainModel.isUserVerified()){
		    	edit_branche_name.setEnabled(true);
		    }
		    EditText edit_branche_number    = (EditText)TabBranche.this.findViewById(R.id.edit_branche_number);
		    edit_branche_number.setText("");
		    edit_branche_number.setEnabled(true);
		    TextView textview = (TextView)TabBranche.this.findViewById(R.id.txt_branche_verify_status);
		    textview.setText("Filiale bitte verifizieren!");
 		} else {
			// With a branch already fixed, the model's finished flag triggers a warning that the
			// last visit report has not been saved.
			if (this.mainModel.isVisitprotocollFinished())
			{
				Toast msg = Toast.makeText(this, "ACHTUNG !!!\n\nIhr letzter Besuchsbericht wurde noch nicht gespeichert!!", Toast.LENGTH_LONG);
				// Center gravity with half the default offsets; each warning toast in this class
				// is placed the same way.
				msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);    	
				msg.show();
			}
		}
	}
	
	private void setBrancheOffline(){
		
		// For an online, verified user the unknown number is refused with a warning and nothing
		// changes; otherwise the typed number is accepted without a branch record.
		if (this.mainModel.isOnline() && this.mainModel.isUserVerified())
		{	
			Toast msg = Toast.makeText(this, "ACHTUNG !!!\n\nDie Filialnummer ist unbekannt.\nBitte korrigieren Sie die Filialnummer!!", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);    	
			msg.show();
		}
		else
		{

			TextView textview = (TextView)TabBranche.this.findViewById(R.id.txt_branche_verify_status);
			 
			Button launch = (Button)TabBranche.this.findViewById(R.id.button_search_branche);
			EditText edit_branche_number    = (EditText)TabBranche.this.findViewById(R.id.edit_branche_number);
			AutoCompleteTextView edit_branche_name    = (AutoCompleteTextView)TabBranche.this.findViewById(R.id.edit_branche_name);
			String branche_number = edit_branche_number.getText().toString();
			
			this.mainModel.setBrancheFixed(true);
			
			// The branch's own number is overwritten only when no details record is loaded (id 0);
			// the protocol and calendar presets always take the typed number.
			if(this.mainModel.getBranche().getBranchesDetailsId()==0){
 				this.mainModel.getBranche().setBranches_number(branche_number);
 			}
		 	this.mainModel.getVisitprotocoll().setBranche_number(branche_number);
 			this.mainModel.getVisitprotocoll().setBase_branche_number(branche_number);
 			this.mainModel.setCalendarPresetBranche_name(edit_branche_name.getText().toString().trim());
 			this.mainModel.setCalendarPresetBranche_number(branche_number);
 			launch.setEnabled(false);
		
			edit_branche_number.setEnabled(false);
			edit_branche_name.setEnabled(false);
			Button abortBrancheButton =  (Button)TabBranche.this.findViewById(R.id.button_abort_branche);
			abortBrancheButton.setEnabled(true);
			textview.setText("Filiale für Besuch gesetzt!");
			
		}
	}
	
	// Clickhandler for the abort button
	class BrancheButtonClickListener implements View.OnClickListener 
	{
		String name = "";
		public BrancheButtonClickListener(String name)
		{
			this.name = name;
		}
		
		public void onClick(View v) 
		{
			if(name.equals("abort_branche")){
				// resetAll clears the model, including the fixed branch, before the controls
				// reopen; the name field is re-enabled only when names exist and the user is
				// verified.
				TabBranche.this.mainModel.resetAll();
				
				 Button setBrancheButton =  (Button)TabBranche.this.findViewById(R.id.button_search_branche);
				 setBrancheButton.setEnabled(true);
				 
				 Button abortBrancheButton =  (Button)TabBranche.this.findViewById(R.id.button_abort_branche);
				 abortBrancheButton.setEnabled(false);
				 
				 AutoCompleteTextView branche_name_edit    = (AutoCompleteTextView)TabBranche.this.findViewById(R.id.edit_branche_name);
				 
				 branche_name_edit.setText("");
				 if(TabBranche.this.mainModel.getBrancheNames().length > 0 && TabBranche.this.mainModel.isUserVerified()){
					 branche_name_edit.setEnabled(true);
				    }
			    EditText branche_number_edit    = (EditText)TabBranche.this.findViewById(R.id.edit_branche_number);
			    branche_number_edit.setText("");
			    branche_number_edit.setEnabled(true);
			    TextView textview = (TextView)TabBranche.this.findViewById(R.id.txt_branche_verify_status);
			    textview.setText("Filiale bitte verifizieren!");
			
			    ortel_image_brand_web.loadUrl("about:blank");
				
			}
			else if(name.equals("manual_visit")){
		
			}
		}
	}	
	
	class SetBrancheClickListener implements View.OnClickListener 
	{
		public void onClick(View v) 
		{
			 TextView textview = (TextView)TabBranche.this.findViewById(R.id.txt_branche_verify_status);
			 Button launch = (Button)TabBranche.this.findViewById(R.id.button_search_branche);
			 EditText edit_branche_number    = (EditText)TabBranche.this.findViewById(R.id.edit_branche_number);
			 AutoCompleteTextView edit_branche_name    = (AutoCompleteTextView)TabBranche.this.findViewById(R.id.edit_branche_name);
			 
			 String branche_number = edit_branche_number.getText().toString().trim();
			 String branche_name = edit_branche_name.getText().toString().trim();
			
			 // With an empty number but a name, the number is taken from the text before the first
			 // "]" with "[ " removed. For example, "[ 123 ] Shop" splits to "[ 123 ", which gives
			 // "123". An empty result becomes null.
			 if((branche_number == null || branche_number.equals("") )&&(branche_name != null && !(branche_name.equals("") ))){
				 String [] branche_name_split = branche_name.split("\\]");
				  
				 branche_number  = branche_name_split[0].replace("[ ", "").trim();
				 if(branche_number==null || branche_number.equals(""))
				 {
					 branche_number = null;
				 }
				 else
				 {
					 edit_branche_number.setText(branche_number);
				 }
			 }
			 
			 // The presets are stored before any check, even when the number is null or empty.
			 TabBranche.this.mainModel.setCalendarPresetBranche_name(branche_name);
			 TabBranche.this.mainModel.setCalendarPresetBranche_number(branche_number);
			 if (branche_number != null && !branche_number.equals(""))
			 {
			 
				 // load branches
				 if (TabBranche.this.mainModel.loadBranche(branche_number)) // gibt es die Filiale, oder die filialnummer eindeutig ?
				 {
					 // loadBranche returned true, so getBranche now holds the loaded record; its
					 // fields build an HTML status text separated by <br>.
					 launch.setText("Speichern");
					 String branches_display = "";
					 branches_display += TabBranche.this.mainModel.getBranche().getCompany() + "<br>";
					 branches_display += TabBranche.this.mainModel.getBranche().getCompany_2() + "<br>";
					 branches_display += TabBranche.this.mainModel.getBranche().getStreet() + "<br>";
				   
					 branches_display += TabBranche.this.mainModel.getBranche().getPostcode() + " " + TabBranche.this.mainModel.getBranche().getCity()+ "<br>";
					 branches_display += TabBranche.this.mainModel.getBranche().getPhone() + "<br>";
				   
					 branches_display += "Filiale verifiziert!<br>";
					 branches_display += "Filiale für Besuch gesetzt!";

					 // The last visit is shown only when its first entry is non-empty and a second
					 // entry exists, as the formatted date followed by the second entry in
					 // parentheses.
					 String[] lastVisit = TabBranche.this.mainModel.getLastVisit(TabBranche.this.mainModel.getBranche().getBranchesDetailsId());

					 if( !(lastVisit[0].equals("")) && lastVisit.length>1){
						 branches_display += "<br><b>Letzter Besuch: "+ Formats.getSqlDateFormatted(lastVisit[0]) +" ("+ lastVisit[1] + ")" +"</b>";
					 }
					 textview.setText(Html.fromHtml(branches_display));
					 
					 // Fixing the branch and storing the base number here is what onResume and the
					 // question views read later.
					 TabBranche.this.mainModel.setBrancheFixed(true);
			 
					 TabBranche.this.mainModel.getVisitprotocoll().setBase_branche_number(branche_number);
				 
					 launch.setEnabled(false);
					 // Inputs are filled from the loaded company fields and locked, which leaves
					 // abort as the only way to change the branch.
					 edit_branche_name.setText(TabBranche.this.mainModel.getBranche().getCompany());
					 edit_branche_number.setText(TabBranche.this.mainModel.getBranche().getCompany_2());
					 edit_branche_number.setEnabled(false);
					 edit_branche_name.setEnabled(false);
					 Button abortBranche = (Button)TabBranche.this.findViewById(R.id.button_abort_branche);
					 abortBranche.setEnabled(true);
					 
				 
					 // Same image rule as in onResume, using the number of the loaded branch.
					 boolean hasImage =  TabBranche.this.mainModel.brancheImageUrlExists(TabBranche.this.mainModel.getBranche().getBranches_number());
					if(hasImage){
		
						 ortel_image_brand_web.loadUrl(MainModel.IMAGE_BASE_URL + TabBranche.this.mainModel.getBranche().getBranches_number());
					}else{
						ortel_image_brand_web.loadUrl("about:blank");
					}
				 }
				 else // Filiale nicht bekannt
				 {
					// Filiale offline setzen
					setBrancheOffline();
				 }
			 }
			 else
			 {
				 // Reached when neither field yields a number; nothing in the model is fixed.
				 Toast msg = Toast.makeText(TabBranche.this, "ACHTUNG !!!\n\nBitte vergeben Sie eine Filialnummer!!", Toast.LENGTH_LONG);
 				 msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);    	
				 msg.show();			 
			 }
		}
	}
	
}
