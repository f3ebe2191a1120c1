/*
 * Lets the user either start the working day or record another daily status with an optional date
 * range and time range. The spinner lists status names from MainModel, and choosing one shows or
 * collapses the date and time tables according to that status's allow flags. The submit listener
 * treats the first spinner entry as a plain daily start; for any other entry it checks the picked
 * ranges before passing them to setDailyStatusOther and returning to Login. A separate start
 * button saves the daily start alone and is hidden once one is set.
 */
package de.brasatia.admforce.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.main.MainTabView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DailyStatus extends Activity{

	ArrayAdapter<String> adapter;
	
	MainModel mainModel;
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        mainModel = (MainModel) this.getApplicationContext();
        
        switch (0) {
 		   case 0: {
 			   setContentView(R.layout.dailystatus);
 			   break;
 		   }
 		   case 1: {
 			   setContentView(R.layout.dailystatussales);
 			   break;
 		   }
 	   }
        
        Button launch = (Button) findViewById(R.id.button_dailystatus);
        launch.setOnClickListener(new OnClickListener());
        
        Button launch1 = (Button) findViewById(R.id.button_dailystart);
        
        // The separate start button is offered only while no daily start has been recorded.
        if(mainModel.isDailyStartSet()){
        	launch1.setVisibility(View.INVISIBLE);
        }
        else{
        	launch1.setVisibility(View.VISIBLE);
        }
        
        launch1.setOnClickListener(new StartOnClickListener());
        
        Spinner spinner = (Spinner) findViewById(R.id.spinner_daily_status);

        // Spinner positions follow the order of getDailyStatusNameList, and the submit listener
        // handles position 0 as a daily start.
        adapter = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item, mainModel.getDailyStatusNameList());
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	spinner.setAdapter(adapter);
    	
    	TimePicker timePicker_daily_status_time_start = (TimePicker) findViewById(R.id.timePicker_daily_status_time_start);
	    // The 24-hour display matches the HH pattern used to build and parse the times on submit.
	    timePicker_daily_status_time_start.setIs24HourView(true);
	    
	    TimePicker timePicker_daily_status_time_end = (TimePicker) findViewById(R.id.timePicker_daily_status_time_end);
	    timePicker_daily_status_time_end.setIs24HourView(true);
	    
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            	
            	// A height of 0 collapses a table rather than removing it; its pickers keep their
            	// values and are read on submit only when the matching allow flag is 1.
            	de.brasatia.admforce.data.DailyStatus status = mainModel.getDailyStatusFromName(adapter.getItem(position));
            	if(status.getAllow_date() == 1){
            		TableLayout table = (TableLayout) findViewById(R.id.tableLayout_dailystatus_data);
            		table.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT));
            	}
            	else{
            		TableLayout table = (TableLayout) findViewById(R.id.tableLayout_dailystatus_data);
            		table.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , 0));
            	}
            	if(status.getAllow_time() == 1){
            		TableLayout table = (TableLayout) findViewById(R.id.tableLayout_dailystatus_data_2);
            		table.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT));
            	}
            	else{
            		TableLayout table = (TableLayout) findViewById(R.id.tableLayout_dailystatus_data_2);
            		table.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , 0));
            	}

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        
    }
	
	class OnClickListener implements View.OnClickListener {
		
		public void onClick(View viewParam){
			
			Spinner spinner = (Spinner) findViewById(R.id.spinner_daily_status);
			
			// For an ArrayAdapter the item id equals the position, so 0 means the first entry,
			// which is handled as a daily start.
			if(spinner.getSelectedItemId() == 0){
				// The daily start is saved only once; a repeated submit just navigates.
				if(!mainModel.isDailyStartSet()){
					mainModel.saveDailyStart();
			        Button launch = (Button) findViewById(R.id.button_dailystart);
			        launch.setVisibility(View.INVISIBLE);
				}
				if(mainModel.isOnline()){
					Intent myIntent = new Intent(DailyStatus.this , MainTabView.class);
					
			    	startActivity(myIntent);
				}
				else{
					Intent myIntent = new Intent(DailyStatus.this , UserType.class);
			        
			    	startActivity(myIntent);
				}
				finish();
			}
			else{
				
				de.brasatia.admforce.data.DailyStatus status = mainModel.getDailyStatusFromName(spinner.getSelectedItem().toString());
				
				String date_start = "";
				String date_end = "";
				// Without allow_date, both dates default to today in yyyy-MM-dd.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN);
			    Date today = Calendar.getInstance().getTime();
				date_start = df.format(today);
				date_end = df.format(today);
				
				String time_start = "";
				String time_end = "";
				
				boolean proceed = true;
				
				if(status.getAllow_date() == 1){
					DatePicker dpResult = (DatePicker) findViewById(R.id.dpResult_daily_status_date_start);
		        	// DatePicker months count from 0, hence the +1. The text is not zero-padded,
		        	// so month index 2 and day 5 give a "-3-5" ending, which SimpleDateFormat
		        	// still parses.
		        	int month = dpResult.getMonth() + 1;
		        	date_start = dpResult.getYear() + "-" + month + "-" + dpResult.getDayOfMonth();
		        	
		        	dpResult = (DatePicker) findViewById(R.id.dpResult_daily_status_date_end);
		        	month = dpResult.getMonth() + 1;
		        	date_end = dpResult.getYear() + "-" + month + "-" + dpResult.getDayOfMonth();
		        	
		        	DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN);
		            Calendar start_cal = Calendar.getInstance();
		            Calendar end_cal = Calendar.getInstance();
		            try {
		            	start_cal.setTime(format.parse(date_start));
		            	end_cal.setTime(format.parse(date_end));
		            	// A start after the end blocks saving; equal dates are allowed.
		            	if ( start_cal.after(end_cal))
		            	{
		            	    proceed = false;

		            	}
		            } catch (ParseException e) {
		            	proceed = false;
		            }
		        	
				}
				
				if(status.getAllow_time() == 1){
					TimePicker timePicker_calendar_time = (TimePicker) findViewById(R.id.timePicker_daily_status_time_start);
		        	int hour = timePicker_calendar_time.getCurrentHour();
		        	int minute = timePicker_calendar_time.getCurrentMinute();
		        	// Built as H:m:00 without padding, e.g. 9:5:00 for 09:05.
		        	time_start = hour + ":" + minute + ":00";
		        	
		        	timePicker_calendar_time = (TimePicker) findViewById(R.id.timePicker_daily_status_time_end);
		        	hour = timePicker_calendar_time.getCurrentHour();
		        	minute = timePicker_calendar_time.getCurrentMinute();
		        	time_end = hour + ":" + minute + ":00";
		        	
		        	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.GERMAN);
		            try {
		                Date d1 = sdf.parse(time_start);
		                Date d2 = sdf.parse(time_end);

		                // The end must be strictly later, so 9:30 to 9:30 blocks saving. 23:00 to
		                // 1:00 fails too, because both times parse onto the same day.
		                if(!d2.after(d1))
		                {
		                	proceed = false;
		                }

		            } catch (ParseException e) {
		            	proceed = false;
		            }
			        
				}
				
				// If the status setter throws, the error toast is shown, but the screen still
				// moves on to Login.
				if(proceed){
					try {
						mainModel.setDailyStatusOther(status, date_start, date_end, time_start, time_end);
					} catch (ParseException e) {
						Toast msg = Toast.makeText(DailyStatus.this, "Fehler beim Setzen des Status", Toast.LENGTH_LONG);
					    // Centers the toast, halving its default offsets.
					    msg.setGravity(Gravity.CENTER, (msg.getXOffset() / 2), (msg.getYOffset() / 2));
					    msg.show();
					}
					// When offline, the user is warned but is still returned to Login.
					if(!mainModel.isOnline()){
						Toast msg = Toast.makeText(DailyStatus.this, "Sie sind nicht online, der Status wird nicht gesetzt.", Toast.LENGTH_LONG);
					    msg.setGravity(Gravity.CENTER, (msg.getXOffset() / 2), (msg.getYOffset() / 2));
					    msg.show();
					}
					Intent myIntent = new Intent(DailyStatus.this , Login.class);
			        
			    	startActivity(myIntent);
					finish();
				}
				else{
					// When a check fails, the screen stays open so the user can correct the
					// pickers.
					Toast msg = Toast.makeText(DailyStatus.this, "Fehler beim Setzen des Status", Toast.LENGTH_LONG);
				    msg.setGravity(Gravity.CENTER, (msg.getXOffset() / 2), (msg.getYOffset() / 2));
				    msg.show();
				}
				
			}
		}
	}
	
	class StartOnClickListener implements View.OnClickListener {
		
		/**
		 * Records the daily start on its own, without any status, then returns to Login.
		 */
		public void onClick(View viewParam){
			
			mainModel.saveDailyStart();
	        Button launch = (Button) findViewById(R.id.button_dailystart);
	        launch.setVisibility(View.INVISIBLE);
				
			Intent myIntent = new Intent(DailyStatus.this , Login.class);
	        
	    	startActivity(myIntent);
			finish();
		}
	}
	
}
