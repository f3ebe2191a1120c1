/*
 * Stores the user type picked in a radio group as "vb" or "merchandiser" on mainModel.getUser_2(),
 * then opens MainTabView, which reads that value to choose the visit tab and whether to add the
 * signature tab.
 */
package de.brasatia.admforce.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.main.MainTabView;

public class UserType extends Activity
{
	MainModel mainModel;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mainModel = (MainModel) getApplicationContext();
		setContentView(R.layout.usertype);

		Button launch = (Button) findViewById(R.id.user_type_button);
		launch.setOnClickListener(new OnClickListener());

	}

	class OnClickListener implements View.OnClickListener {
		public void onClick(View viewParam) {
			RadioGroup rGroup = ((RadioGroup) findViewById(R.id.txt_usertype));

			// Any selection other than usertype_vb, including no selection at all, stores
			// "merchandiser".
			if (rGroup.getCheckedRadioButtonId() == R.id.usertype_vb)
				// vb
			{
				mainModel.getUser_2().setUser_type("vb");
			}
			else
			{
				// merchandiser

				mainModel.getUser_2().setUser_type("merchandiser");
			}
			Intent myIntent = new Intent(UserType.this, MainTabView.class);
			startActivity(myIntent);
			// Finishing here means Back from the tab view does not reopen this picker.
			finish();

		}
	}

}
