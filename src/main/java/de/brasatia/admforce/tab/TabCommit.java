/*
 * Lists the visit protocols still waiting to be sent, one table row each, and uploads a chosen one
 * once it is tied to a confirmed branch. A tap on a row's send button goes to
 * SubmitOnClickListener, which looks up a branch from the stored number or company name. It then
 * either asks for confirmation in a dialog or swaps the row for a branch search field through
 * resetBranche. On confirmation, upload starts a worker thread that runs run(). The handler then
 * calls uploadFinished back on the UI thread. Table row i+1 always stands for list entry i,
 * because row 0 is the header.
 */
package de.brasatia.admforce.tab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.Branche;
import de.brasatia.admforce.data.Visitprotocoll;
import de.brasatia.admforce.main.MainTabView;
import de.brasatia.admforce.main.SahdiaTabActivity;

public class TabCommit extends SahdiaTabActivity  implements Runnable {
	private ProgressDialog pDialog;
	/**
	 * Index of the visit being sent; upload sets it before the thread starts, and run and
	 * uploadFinished both read it.
	 */
	protected int uploadPos=0;
	/**
	 * Written by the worker thread in run and read by uploadFinished once the handler message
	 * arrives.
	 */
	boolean uploaded=false;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabcommit);
        setTitle("\u00fcbertragen");


        LinearLayout layout = (LinearLayout)findViewById(R.id.tabCommitLayout);
       	mainModel.scaleLayout(layout);
       	
    }
    
	@Override
	public void onResume() {
		super.onResume();
		this.mainModel.verifyStatus();

		TableLayout table = (TableLayout) findViewById(R.id.tableLayout_commit);
		boolean proceed=true;
		int j=1;
		// j stays 1: each removal moves the next row up to index 1, so the loop ends when only the
		// header at index 0 is left.
		while(proceed) {
			TableRow row = (TableRow)table.getChildAt(j);
			// remove all rows below the header row
			if (row!=null) { 
				table.removeView(row); 
			} else {
				proceed=false;
			}
		}
		
		// Row order follows the list order, so row i+1 belongs to entry i; resetBranche and
		// uploadFinished find rows by that offset.
		for(int i=0;i<this.mainModel.getOpenVisitprotocollList().size();i++)
		{
			TableRow row = new TableRow(this);
			// Datum
			TextView textViewDate = new TextView(this);
			// The space between date and time becomes a line break, so the date shows above the
			// time.
			textViewDate.setText(this.mainModel.getOpenVisitprotocollList().get(i).getVisit_start().replace(" ", "\r\n"));
			row.addView(textViewDate);
			
			// Branche
			TextView textViewBranche = new TextView(this);
			String company=this.mainModel.getOpenVisitprotocollList().get(i).getCompany();
			// Only names longer than 22 characters are cut: a 30-character name keeps its first 19
			// characters plus "...", 22 in all.
			if(company.length()>22) {
				company = company.substring(0,19)+"...";
			}
			String text=company+"\r\n("+this.mainModel.getOpenVisitprotocollList().get(i).getBranche_number()+")";
			textViewBranche.setText(text);
			row.addView(textViewBranche);
			
			// Senden Knopf
			if(this.mainModel.isOnline() && this.mainModel.isUserVerified()) { 
				ImageButton button = new ImageButton(this);
				button.setImageResource(R.drawable.cloud);
				button.setBackgroundColor(0x00000000);				
				// false makes the listener work from the data stored in the protocol, not from a
				// search field.
				button.setOnClickListener(new SubmitOnClickListener(i,false));
				row.addView(button);
			} else {
				row.addView(new TextView(this));
			}
			table.addView(row);
		}
	}
	/**
	 * Replaces the row of entry pos with a date cell, an autocomplete field of branch names and a
	 * send button, so the user can pick the branch by hand.
	 */
	private void resetBranche(int pos) {
		TableLayout table = (TableLayout) findViewById(R.id.tableLayout_commit);
		// pos+1 skips the header row; the new row goes back into the same place at the end.
		table.removeViewAt(pos+1);
		TableRow row = new TableRow(this);
		// Datum
		TextView textViewDate = new TextView(this);
		String text=this.mainModel.getOpenVisitprotocollList().get(pos).getVisit_date();
		// The known branch number is shown under the date only when it is not empty.
		if(!this.mainModel.getOpenVisitprotocollList().get(pos).getBranche_number().equals("")) {
			text = text + "\nFiliale: "+this.mainModel.getOpenVisitprotocollList().get(pos).getBranche_number();
		}
		textViewDate.setText(text);
		row.addView(textViewDate);
		
		AutoCompleteTextView newBranche = new AutoCompleteTextView(this);
		String[] names = this.mainModel.getBrancheNames();
		// Each entry of the returned array is changed in place, with " - " turned into a line
		// break so long names wrap in the dropdown.
		for(int i=0;i<names.length;i++) {
			names[i]=names[i].replace(" - ", " \n ");
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.dropdown,names);
		newBranche.setAdapter(adapter);
		// The view id is the list position, which lets SubmitOnClickListener find this field again
		// with findViewById(pos).
		newBranche.setId(pos);
		newBranche.setWidth(400);
		
		
		row.addView(newBranche);

		// Senden Knopf
		if(this.mainModel.isOnline() && this.mainModel.isUserVerified()) { 
			Button button = new Button(this);
			button.setText("\u00fcbertragen");				
			button.setOnClickListener(new SubmitOnClickListener(pos,true));
			row.addView(button);
		}
		table.addView(row,pos+1);
	}
	/**
	 * Handles the send button of one row; newBranche tells whether the branch comes from the
	 * search field or from the stored protocol.
	 */
	class SubmitOnClickListener implements View.OnClickListener {
		int pos;
		boolean newBranche=false;
		public SubmitOnClickListener(int pos,boolean newBranche) {
			this.pos=pos;
			this.newBranche=newBranche;
		}		
		public void onClick(View view) {
			Visitprotocoll visitprotocoll=mainModel.getOpenVisitprotocollList().get(pos);
			if(this.newBranche) {
				AutoCompleteTextView newBranche = (AutoCompleteTextView) findViewById(pos);
				// Takes the text before the first "]" and strips "[ ": the text "[ 123 ] Shop"
				// gives "[ 123 ", then "123 ", then "123".
				String branche_number = newBranche.getText().toString().split("\\]")[0].replace("[ ", "").trim();
				Branche branche = mainModel.getBranche(branche_number);
				// A details id of 0 counts as no branch found, so the search row is shown again.
				if(branche.getBranchesDetailsId()!=0) {
					requestBrancheConfirmation(branche,pos);
				} else {
					resetBranche(pos);
				}
			} else {
				// A branch id of 0 means the visit is not yet linked; the stored branch number is
				// tried first, then the company name.
				if(visitprotocoll.getBranche_id()==0) {
					if(!visitprotocoll.getBranche_number().equals("")) {
						Branche branche = mainModel.getBranche(visitprotocoll.getBranche_number());
						if(branche.getBranchesDetailsId()!=0) {
							requestBrancheConfirmation(branche,pos);
						} else {
							resetBranche(pos);
						}
					} else {
						if(!visitprotocoll.getCompany().equals("")) {
							// "Shop - Main St 5" splits into "Shop" and the street "Main St 5"; a
							// name without " - " is looked up with an empty street.
							String[] splittedName = visitprotocoll.getCompany().split(" - ");
							String branche_number = "";
							if(splittedName.length>1) {
								String street = visitprotocoll.getCompany().replace(splittedName[0]+" - ","");
								branche_number = mainModel.getBrancheCompany_2(splittedName[0],street);
							} else {
								branche_number = mainModel.getBrancheCompany_2(splittedName[0],"");
							}
							if(!branche_number.equals("")) { 
								Branche branche = mainModel.getBranche(branche_number);
								requestBrancheConfirmation(branche,pos) ;
							} else {
								resetBranche(pos);
							}
						} else {
							resetBranche(pos);
						}
						
					}
				} else {
					// An already linked visit goes straight to confirmation with the branch looked
					// up by its number.
					Branche branche = mainModel.getBranche(visitprotocoll.getBranche_number());
					requestBrancheConfirmation(branche,pos);
				}
			}
		}
	}
	/**
	 * Answers the confirmation dialog for one list position, holding the branch that was shown in
	 * it.
	 */
	class RequestOnClickListener implements DialogInterface.OnClickListener {
		int pos;
		Branche branche;
		public RequestOnClickListener(Branche branche,int pos) {
			this.pos=pos;
			this.branche=branche;
		}
		public void onClick(DialogInterface dialog, int which) {
			Visitprotocoll visitprotocoll=mainModel.getOpenVisitprotocollList().get(pos);

			switch (which){
			case DialogInterface.BUTTON_POSITIVE:
				//Yes button clicked
		        visitprotocoll.setBranche_id(branche.getBranchesDetailsId());
		        visitprotocoll.setCompany(branche.getCompany());
		        // The branch's company_2 value is stored as the visit's branch number.
		        visitprotocoll.setBranche_number(branche.getCompany_2());
		        // The table is rebuilt before the upload thread starts, which may remove the entry.
		        onResume();
		        upload(pos);
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				// The negative button is labelled "Filiale Suchen" and opens the manual branch
				// search for this row.
				resetBranche(pos);
				break;

			}
		}
	} // end:request onclick listener
	/**
	 * Both dialog buttons share one listener, which tells them apart by the which argument.
	 */
	protected void requestBrancheConfirmation(Branche branche,int pos) {		
		DialogInterface.OnClickListener dialogClickListener = new RequestOnClickListener(branche,pos);
		String text="Filialdaten best\u00e4tigen:\n\n";
		text=text+branche.getCompany()+"\n";
		text=text+branche.getCompany_2()+"\n";
		text=text+branche.getStreet()+"\n";
		text=text+branche.getPostcode()+" "+branche.getCity()+"\n";
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text)
    	.setPositiveButton("\u00fcbertragen", dialogClickListener)
    	.setNegativeButton("Filiale Suchen", dialogClickListener).show();
	}
	
	/**
	 * Sets the commit tab title with the open count, such as "übertragen (3)" for three entries,
	 * or no count when the list is empty.
	 */
	public void setNewCommitCount()
	{
     	MainTabView parentActivity = (MainTabView) getParent();
     	String number="";
     	if(this.mainModel.getOpenVisitprotocollList().size()>0) {
     		number=" ("+this.mainModel.getOpenVisitprotocollList().size()+")";
     	}
        ((TextView)parentActivity.getTabHost().getTabWidget().getChildAt(MainTabView.TAB_COMMIT_INDEX).findViewById(android.R.id.title)).setText("\u00fcbertragen"+number);			
	}

	@Override
	public void run() {
		// Runs on the worker thread; the current user's id and name are written into the visit
		// before it is sent.
		this.mainModel.getOpenVisitprotocollList().get(this.uploadPos).setUser_id(this.mainModel.getUser_2().getId());
		this.mainModel.getOpenVisitprotocollList().get(this.uploadPos).setUsername(this.mainModel.getUser_2().getUsername());
		
		this.uploaded = this.mainModel.uploadVisit(this.uploadPos);
		// The result is passed to the UI thread through the handler, as views may only be changed
		// there.
		handler.sendEmptyMessage(0);
	}
	
    /**
     * Created during field initialisation, so messages are handled on the thread that builds the
     * activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is closed before the table is changed. A screen destroyed
            // meanwhile lost it with its window; the upload is still finished, as it writes visits.xml.
            if (!isDestroyed()) {
                pDialog.dismiss();
            }
            uploadFinished();
        }
    };
    
    /**
     * Runs on the UI thread after an upload; a failed upload leaves the table and the saved visits
     * as they were.
     */
    public void uploadFinished() 
	{
    	if(this.uploaded) {
			// delete openfile
    		mainModel.saveVisits(false);
    		// delete row
    		TableLayout table = (TableLayout) findViewById(R.id.tableLayout_commit);
    		// uploadPos+1 skips the header row; onResume below then rebuilds the whole table from
    		// the list anyway.
    		table.removeViewAt(this.uploadPos+1);
		
    	}
    	this.setNewCommitCount();
		onResume();
	}
    /**
     * Stores the position in the shared field before the thread starts, so run reads the right
     * entry.
     */
    private void upload(int pos) {
    	this.uploadPos=pos;
        // The dialog is indeterminate and cannot be cancelled, which blocks further taps until the
        // handler dismisses it.
        pDialog = ProgressDialog.show(this, "Daten werden \u00fcbertragen...", "Bitte warten", true,false);
        Thread thread = new Thread (this);
        thread.start();        
    }

    
}
