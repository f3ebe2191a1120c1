/*
 * Shows the user's orders as colored text lines under a bold header, rebuilt from the model on
 * every resume. Each order shows its branch number and company, then the time it was last updated.
 * The send time is added when the order has one. Sent orders are shown in dark green and unsent
 * ones in red.
 */
package de.brasatia.admforce.tab;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.UsersOrder;
import de.brasatia.admforce.main.SahdiaTabActivity;
import de.brasatia.core.Formats;

import java.util.LinkedList;

public class TabOrders extends SahdiaTabActivity  implements Runnable {
	private ProgressDialog pDialog;
	protected int uploadPos=0;
	boolean uploaded=false;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taborders);
        setTitle("Bestellungen");


        LinearLayout layout = (LinearLayout)findViewById(R.id.tabOrdersLayout);
       	mainModel.scaleLayout(layout);
       	
    }
    
	@Override
	public void onResume() {
		super.onResume();
		this.mainModel.verifyStatus();
	  	// Setting the layout again on each resume discards the old rows before the list is
	  	// rebuilt; the new layout is scaled as in onCreate.
	  	setContentView(R.layout.taborders);	  	
	  	LinkedList<UsersOrder> orders=this.mainModel.getUsersOrders();
	    LinearLayout layout = (LinearLayout)findViewById(R.id.tabOrdersLayout);
	    mainModel.scaleLayout(layout);
	    
	    // The header names the columns of the lines below: branch and number first, then order
	    // time and send time.
	    String message="Filiale (Filialnummer)\nUhrzeit Bestellung - Uhrzeit \u00dcbertragung";
	    message=message+"\n";
    	TextView textView = new TextView(this);
    	textView.setSingleLine(false);
        textView.setTypeface(null, Typeface.BOLD); //BOLD
    	textView.setText(message);
    	layout.addView(textView);
	    for(int i=0;i<orders.size();i++) {
	    	// For example "123 - Shop" on the first line, then the formatted update time on the
	    	// second.
	    	message=orders.get(i).getBranche_number()+" - "+orders.get(i).getCompany()+"\n"+Formats.getSqlDateTimeFormatted(orders.get(i).getUpdate_date());
	    	// An empty send date and the all-zero SQL datetime both count as not sent, so no send
	    	// time is shown.
	    	if(!orders.get(i).getSend_date().equals("") && !orders.get(i).getSend_date().equals("0000-00-00 00:00:00")) {
	    		message=message+" - "+Formats.getSqlDateTimeFormatted(orders.get(i).getSend_date());
	    	}
	    	message=message+"\n";
        	textView = new TextView(this);
        	textView.setSingleLine(false);
        	// The same not-sent test picks the color: dark green (#006400) for sent orders, red
        	// for the rest.
        	if(!orders.get(i).getSend_date().equals("") && !orders.get(i).getSend_date().equals("0000-00-00 00:00:00")) {
        		textView.setTextColor(Color.parseColor("#006400"));
        	} else {
        		textView.setTextColor(Color.RED);
        	}
        	textView.setText(message);
        	layout.addView(textView);
	    	
	    }
	}
	@Override
	public void run() {		
	}
}
