/*
 * Shows the daily start screen. When its button is pressed, it records the daily start through
 * MainModel and opens the main tab view when online or the user type screen when offline, then
 * finishes itself so that back does not return here.
 */
package de.brasatia.admforce.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.main.MainTabView;

public class DailyStart extends Activity{

	MainModel mainModel;
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // The application object is the shared MainModel, so the daily start saved here is seen by
        // the other screens.
        mainModel = (MainModel) this.getApplicationContext();
        
        switch (0) {
 		   case 0: {
 			   setContentView(R.layout.dailystart);
 			   break;
 		   }
 		   case 1: {
 			   setContentView(R.layout.dailystartsales);
 			   break;
 		   }
 	   }
        
        Button launch = (Button) findViewById(R.id.button_dailystart_new);
        launch.setOnClickListener(new OnClickListener());
        
    }
	
	class OnClickListener implements View.OnClickListener {
		
		public void onClick(View viewParam){
			
			mainModel.saveDailyStart();
			if(mainModel.isOnline()){
				Intent myIntent = new Intent(DailyStart.this , MainTabView.class);
								
		    	startActivity(myIntent);
			}
			else{
				Intent myIntent = new Intent(DailyStart.this , UserType.class);
		        
		    	startActivity(myIntent);
			}
			finish();
		}
	}
	
}
