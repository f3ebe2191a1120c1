/*
 * Starts the app: it prepares the shared application model, asks the launcher to add a home-screen
 * shortcut back to this activity, then opens the login screen and closes itself. The model comes
 * from the application context, so the app's application object must be a MainModel or the cast
 * fails at startup.
 */
package de.brasatia.admforce;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.util.Log;

import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.login.Login;

@SuppressLint("NewApi")
public class SahdiaAuthActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.main);
	    
	    // Above API 9 the thread policy is replaced by one that permits everything, so disk or
	    // network work done on the UI thread from here on is not stopped by StrictMode.
	    if (Build.VERSION.SDK_INT > 9) {
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	    }
	    MainModel mainModel = ((MainModel)getApplicationContext());
	    mainModel.init(this);
	    mainModel.resetAll();
		Log.i("SahdiaAussendienstActivity", "============================= Starting Version " + mainModel.getVersion() + " =============================");
		
		
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        // The shortcut targets this class, so tapping it runs this same start-up path again.
        shortcutIntent.setClassName(this, getClass().getName());
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        int icon;
        // DESIGN is "STANDARD", so this is false and only the else branch runs.
        if(MainModel.DESIGN.equals("RED")) {
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Ortel Sales");
            shortcutIntent.putExtra("de.brasatia.ortel.SahdiaAuthActivity", "Ortel Sales");
            icon = R.drawable.ic_launcher;
        } else {
        	intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "ADM Ortel");
            shortcutIntent.putExtra("de.brasatia.ortel.SahdiaAuthActivity", "Ortel ADM");
            icon = R.drawable.ic_launcher_sky;
        }
        // Asks the launcher not to add a second shortcut when one with the same name already
        // exists.
        intent.putExtra("duplicate", false);
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this,icon );
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");          
        sendBroadcast(intent);	    
	    
		Intent myIntent = new Intent(this, Login.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(myIntent);

        // Finishing here keeps this activity off the back stack, so pressing Back on the login
        // screen does not return to it.
        finish();
	}
}
