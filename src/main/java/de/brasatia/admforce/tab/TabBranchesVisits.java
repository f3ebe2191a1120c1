package de.brasatia.admforce.tab;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.UsersVisit;
import de.brasatia.admforce.main.SahdiaTabActivity;
import de.brasatia.core.Formats;

import java.util.LinkedList;

/**
 * Diese Klasse stellt alle Methoden für den Tab "Besuche" zur Verfügung.
 * 
 */
public class TabBranchesVisits extends SahdiaTabActivity {
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabbranchesvisits);
		this.setTitle("Besuche");
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.tab_brance_visits);
		mainModel.scaleLayout(layout);

	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    mainModel.verifyStatus();

	    // Re-inflating the layout on each resume drops the rows added on the previous resume, so
	    // the list is not duplicated; the new layout is scaled as in onCreate.
	    setContentView(R.layout.tabbranchesvisits);

	    LinkedList<UsersVisit> visits = mainModel.getUsersVisits();
	    
	    LinearLayout layout = (LinearLayout) findViewById(R.id.tab_brance_visits);
	    mainModel.scaleLayout(layout);
	    
	    // The header mirrors each row below: number and company, then transmission, next visit and
	    // the RL flag.
	    String message = "Filiale (Filialnummer)\n";
	    message += "Übermittlung - Besuch - Besuch mit RL";
	    message += "\n";
	    TextView textView = new TextView(this);
	    textView.setSingleLine(false);
	    textView.setTypeface(null, Typeface.BOLD);
	    textView.setText(message);
	    layout.addView(textView);
	    
	    // Erstellen je Besuch einen Eintrag
	    for(int i = 0; i < visits.size(); i++) {
	    	
	    	String next_date = Formats.getSqlDateTimeFormatted(visits.get(i).getNext_visit());
	    	// A next visit that formats to all zeros is shown as empty.
	    	if(next_date.equals("00.00.0000 00:00"))
	    		next_date = "";
	    	
	    	// Erstellen des Textes zur Beschreibung
	    	message = visits.get(i).getBranche_number() + " - " + visits.get(i).getCompany();
	    	message += "\n";
	    	message += Formats.getSqlDateTimeFormatted(visits.get(i).getTransmitted()) + " - " + next_date;
	    	if(visits.get(i).isVisit_with_rl() == true) {
	    		message += " RL: J ";
	    	}
	    	else {
	    		message += " RL: N ";
	    	}
	    	message += "\n";
	    	
	    	TextView textView1 = new TextView(this);
	    	textView1.setSingleLine(false);
	    	// Visits with RL are shown in yellow, all others in black.
	    	if(visits.get(i).isVisit_with_rl() == true)
	    		textView1.setTextColor(Color.YELLOW);
	    	else
	    		textView1.setTextColor(Color.BLACK);
	    	textView1.setText(message);
	    	layout.addView(textView1);
	    }

	}

}
