/*
 * Shows all messages from the shared messenger as a scrolling list, then marks them read and
 * resets this tab's title. Each message gets a bold line with its creation time and subject. Its
 * images follow, then its text and a red separator bar. The list is built again from scratch on
 * every resume.
 */
package de.brasatia.admforce.tab;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.data.Message;
import de.brasatia.admforce.main.MainTabView;
import de.brasatia.admforce.main.SahdiaTabActivity;
import de.brasatia.core.Formats;

import java.io.File;

public class TabMessanger extends SahdiaTabActivity  implements Runnable {
	private ProgressDialog pDialog;
	protected int uploadPos=0;
	boolean uploaded=false;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabmessanger);
        setTitle("Nachrichten");


        LinearLayout layout = (LinearLayout)findViewById(R.id.tabMessangerLayout);
       	mainModel.scaleLayout(layout);
       	
    }
    
	@Override
	public void onResume() {
		super.onResume();
		this.mainModel.verifyStatus();
	  	// Setting the layout again throws away the views from the last resume, so the list is
	  	// rebuilt without duplicates; the new layout is scaled as in onCreate.
	  	setContentView(R.layout.tabmessanger);	  	
	  	
	  	this.mainModel.getMessanger().hasNewMessages();
	    LinearLayout layout = (LinearLayout)findViewById(R.id.tabMessangerLayout);
	    mainModel.scaleLayout(layout);
		for(int i=0;i<this.mainModel.getMessanger().getMessages().size();i++)
		{
			
			// Header line reads "formatted creation time - subject".
			String text=Formats.getSqlDateTimeFormatted(this.mainModel.getMessanger().getMessages().get(i).getMessage_created())+ " - "+this.mainModel.getMessanger().getMessages().get(i).getMessage_subject();
			
			TextView textView = new TextView(this);
			textView.setSingleLine(false);
	        textView.setTypeface(null, Typeface.BOLD); //BOLD
			textView.setText(text);
			layout.addView(textView);
			// Each image name is a file inside the message image folder; the ImageView is added at
			// 300 by 300 even when the file is missing, leaving an empty box.
			for(int j=0;j<this.mainModel.getMessanger().getMessages().get(i).getImages().size();j++) {
				ImageView imageView = new ImageView(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(300, 300);
				imageView.setLayoutParams(layoutParams); 
				File image=new File(MainModel.PATH+MainModel.MESSAGE_IMAGES+"/"+this.mainModel.getMessanger().getMessages().get(i).getImages().get(j));
				if(image.exists()) {
					// The whole file is decoded at full size into the bitmap, with no scaling.
					Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
					imageView.setImageBitmap(bitmap);
				}
				layout.addView(imageView);
			}
			text=this.mainModel.getMessanger().getMessages().get(i).getMessage_text();
			
			TextView textView1 = new TextView(this);
			textView1.setText(text);
			textView1.setSingleLine(false);
			layout.addView(textView1);
			
			// add strich
			TextView strich = new TextView(this);
			strich.setBackgroundResource(android.R.color.holo_red_dark);
			// A 4-pixel high view with a red background acts as the line between messages.
			strich.setHeight(4);
			
			layout.addView(strich);
		}
		
		// All messages count as read once rendered, and its own tab's title is reset to drop any count.
		this.mainModel.getMessanger().setReadAllMessages();
		
		// The parent activity must be a MainTabView, or this cast throws.
		MainTabView parentActivity = (MainTabView) getParent();
        
        ((TextView)parentActivity.getTabHost().getCurrentTabView().findViewById(android.R.id.title)).setText("Nachrichten");					

	}
	@Override
	public void run() {		
	}

}
