/*
 * Shows a calendar tab that either lists visit appointments or shows a form to create or edit one.
 * The choice is made on every onResume, from the addNew flag and any branch preset held by the
 * model. The list screen shows the model's new items, each with change and delete buttons,
 * followed by the stored calendar items. The form is filled from an edited new item or from
 * defaults. Button listeners change addNew and newEditPos and then call onResume directly, so each
 * switch rebuilds the whole content view. Saving checks the branch and the visit rhythm, writes a
 * device calendar entry through the model, then adds or replaces the item among the model's new
 * items.
 */
package de.brasatia.admforce.tab;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.Branche;
import de.brasatia.admforce.data.CalendarItem;
import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.main.SahdiaTabActivity;
import de.brasatia.core.Formats;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TabCalendar extends SahdiaTabActivity implements Runnable {
	

	/**
	 * Subject text is stored on the item as is and matched back by equals when an item is edited;
	 * a stored text matching no entry leaves the spinner at position 0.
	 */
	public final static String[] subject_items = new String[] {
		"Routine",
		"Promo-Aktion"
	};
	/**
	 * Positions 0 to 3 map to 15, 30, 60 and 1440 minutes in the save handler, and back again when
	 * an item is edited, so reordering or inserting entries must change both mappings.
	 */
	public final static String[] reminder_items = new String[] {
		"15 Minuten",
		"30 Minuten",
		"1 Stunde",
		"1 Tag"
	};
	/**
	 * Like subjects, the period is stored as text and found again by exact match when editing.
	 */
	public final static String[] period_items = new String[] {
		"vormittags",
		"mittags",
		"nachmittags"
	};


	private ProgressDialog pDialog;

	/**
	 * Index into the model's new items of the item being edited, or -1 when the form creates a new
	 * item; reset to -1 after a successful save, an abort or a delete.
	 */
	protected int newEditPos = -1;	

	/**
	 * True while the form should be shown instead of the list; onResume also sets it whenever a
	 * branch preset is present.
	 */
	boolean addNew = false;
	private DrawView drawView = null;

	protected int uploadPos = 0;

	boolean uploaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This layout is replaced in onResume, which calls setContentView again on every resume.
		this.setContentView(R.layout.tabcalendar);
		
		this.setTitle("Kalender");
		
		final LinearLayout l = (LinearLayout) findViewById(R.id.tabcalendarLayout);
		
		mainModel.scaleLayout(l);
	}

	@Override
	public void onResume() {
		super.onResume();

		// These model calls run on every resume, including the direct onResume calls made by the
		// button listeners after each click.
		this.mainModel.verifyStatus();
		this.mainModel.getMessanger().hasNewMessages();

		this.mainModel.getCalendar().syncOnline();

		// The branch-number warning appears only when online, with a verified user and at least
		// one new item, and it repeats on each rebuild.
		if (mainModel.isOnline() && mainModel.isUserVerified() && this.mainModel.getCalendar().getCalendarNewItems().size() > 0) {
			Toast msg = Toast.makeText(TabCalendar.this, "ACHTUNG !!!\n\nBitte "
					+ "pr\u00fcfen Sie die Filialnummern der neuen Termine!!", 
					Toast.LENGTH_LONG);
			// Halving the default offsets keeps the toast near the centre of the screen.
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
			msg.show();

		}

		// A non-empty preset number or name forces the form. The presets are cleared only by save
		// and abort, so until then each resume reopens the form.
		if (this.mainModel.getCalendarPresetBranche_number().equals("") == false 
			|| this.mainModel.getCalendarPresetBranche_name().equals("") == false) {
			addNew = true;
		}
		if (addNew) {

			this.setContentView(R.layout.tabcalendarnew);
			
			CalendarItem editItem = null;
			// The edited item is taken only when newEditPos is a valid index; otherwise the form
			// is filled as for a new item.
			if (newEditPos != -1) {
				if (this.mainModel.getCalendar().getCalendarNewItems().size() > newEditPos) {
					editItem = this.mainModel.getCalendar().getCalendarNewItems().get(newEditPos);
				}
			}
			
			//
			// Button
			//
			Button saveNewButton = (Button) findViewById(R.id.button_calendar_save);
			// Both form buttons use one listener class, told apart by the name string.
			saveNewButton.setOnClickListener(new CalendarButtonClickListener("save_new"));

			Button abortButton = (Button) findViewById(R.id.button_calendar_abort);
			abortButton.setOnClickListener(new CalendarButtonClickListener("abort"));

			
			//
			// Branche
			//
			String []brancheNames = mainModel.getBrancheNames();
			for(int i = 0; i < brancheNames.length; i++) {
				// Each " - " in a branch name becomes a line break, so a suggestion in the
				// dropdown spans two lines.
				brancheNames[i] = brancheNames[i].replace(" - ", " \n ");
		    }
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.dropdown, brancheNames);

			AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.edit_calendar_branche_name);
			textView.setAdapter(adapter);

			
			final EditText branche_number = (EditText) findViewById(R.id.edit_calendar_branche_number);
			// Preset and edited values are written before the TextWatcher below is attached, so
			// filling the form does not trigger the lookup that overwrites the name.
			branche_number.setText(this.mainModel.getCalendarPresetBranche_number());
			textView.setText(this.mainModel.getCalendarPresetBranche_name());
	
			if (editItem != null) {
				textView.setText(editItem.getVisit_branche());
			}
			if (editItem != null) {
				branche_number.setText(editItem.getVisit_branche_number());
			}
			
			// The rhythm is read once, from the number shown when the form is built; typing
			// another number later does not move the preset date.
			int rhytmus_visit_days = this.mainModel.getRhytmusVisitDaysFromBranche(String.valueOf(branche_number.getText()));
		
			
			branche_number.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) {

			    }

			    @Override
			    public void afterTextChanged(Editable s) {
			    	 final EditText branche_number = (EditText) findViewById(R.id.edit_calendar_branche_number);

			     	 AutoCompleteTextView textView = 
							 (AutoCompleteTextView) findViewById(R.id.edit_calendar_branche_name);
			    
			    	 // Every change to the number looks up the branch and replaces the name field
			    	 // with the model's display name for it, so a typed name is overwritten
			    	 // whenever the number changes.
			    	 Branche branche = mainModel.getBranche(branche_number.getText().toString());
			    	 
			    	 textView.setText(mainModel.getBrancheSelectedSpecialName(branche));
			    }
			});

			//
			// Anrede
			//
			final Spinner spinner = (Spinner) findViewById(R.id.spinner_calendar_anrede);
	    	ArrayAdapter<String> adapterAndrede = 
					new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, MainModel.anrede_items);
	    	adapterAndrede.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapterAndrede);
			
			// A salutation that matches no entry leaves the spinner at its default position.
			if (editItem != null) {
				for (int j = 0; j <  MainModel.anrede_items.length; j++) {
					if (MainModel.anrede_items[j].equals(editItem.getVisit_person_salutation()) == true) {
						spinner.setSelection(j);
					}
				}
			}
			//
			// Period
			//
			final Spinner spinner_period = (Spinner) findViewById(R.id.spinner_calendar_period_item);
	    	ArrayAdapter<String> adapterPeriod = 
					new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, period_items);
	    	adapterPeriod.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_period.setAdapter(adapterPeriod);
			
			if (editItem != null) {
				for (int j = 0; j <  period_items.length; j++) {
					if (period_items[j].equals(editItem.getVisit_period()) == true) {
						spinner_period.setSelection(j);
					}
				}
			}
			//
			// Subject
			//
			final Spinner spinner_subject = (Spinner) findViewById(R.id.spinner_calendar_subject_item);
	    	ArrayAdapter<String> adapterSubject = 
					new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, subject_items);
	    	adapterSubject.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_subject.setAdapter(adapterSubject);
			if (editItem != null) {
				for (int j = 0; j <  subject_items.length; j++) {
					if (subject_items[j].equals(editItem.getVisit_subject()) == true) {
						spinner_subject.setSelection(j);
					}
				}
			}
			//
			// time
			//
			final TimePicker timePicker_calendar_time = (TimePicker) findViewById(R.id.timePicker_calendar_time);
			timePicker_calendar_time.setIs24HourView(true); 
			// Only the hour is preset to the current hour; the minute keeps the picker's default.
			// For an edited item both are overwritten further down.
			timePicker_calendar_time.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
			
			
			//
			// reminder
			//
			final Spinner spinnerReminder = (Spinner) findViewById(R.id.spinner_calendar_reminder_item);
	    	ArrayAdapter<String> adapterReminder = 
					new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, reminder_items);
	    	adapterReminder.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerReminder.setAdapter(adapterReminder);
			
			
			// The same pattern parses the stored visit and reminder strings and formats the preset
			// date.
			SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
			DatePicker datePicker = (DatePicker) findViewById(R.id.dpResult_calendar_visit_date);
			Calendar c = Calendar.getInstance(); 
			try {
				if (editItem != null) {
					c.setTime(format.parse(editItem.getVisits_datetime()));
				} else {
					// The preset date is the edited visit's own date, or today plus the branch
					// rhythm. For example, a rhythm of 14 moves day 10 to day 24.
					c.add(Calendar.DATE, rhytmus_visit_days); 
				}
	 		    // The date part is split into year, month and day, and the month is reduced by one
	 		    // because DatePicker counts months from 0. If the stored visit date does not
	 		    // parse, the picker keeps its own default date.
	 		    String[] splittedDate = format.format(c.getTime()).split("[ ]")[0].split("[-]");  
  		          
	 		    datePicker.updateDate(Integer.valueOf(splittedDate[0]),  
		 		          Integer.valueOf(splittedDate[1])-1,   
		 		          Integer.valueOf(splittedDate[2])); 
			} catch (ParseException e) {	

			}
			
			if (editItem != null) {
				Date d1 = null;
				Date d2 = null;
				long reducingMinutes = 0;
				try {
					d1 = format.parse(editItem.getVisits_datetime());
					d2 = format.parse(editItem.getReminder_date());
					// If either string fails to parse, the time picker is not set from the item,
					// because those calls come after both parses.
					reducingMinutes = mainModel.getTimeDIffInMinutes(d1, d2);
					timePicker_calendar_time.setCurrentHour(d1.getHours());
					timePicker_calendar_time.setCurrentMinute(d1.getMinutes());
				} catch (ParseException e) {
					
				}
				// Only differences of exactly 15, 30, 60 or 1440 minutes select a reminder entry;
				// any other value, including 0 after a parse failure, keeps position 0.
				if (reducingMinutes == 15) {
					spinnerReminder.setSelection(0);
				}
				if (reducingMinutes == 30) {
					spinnerReminder.setSelection(1);
				}
				if (reducingMinutes == 60) {
					spinnerReminder.setSelection(2);
				}
				if (reducingMinutes == 1440) {
					spinnerReminder.setSelection(3);
				}
				
				
				
				final EditText calendar_name = (EditText) findViewById(R.id.editText_calendar_name);
				calendar_name.setText(editItem.getVisit_person());
				final EditText calendar_reson = (EditText) findViewById(R.id.editText_calendar_reson);
				calendar_reson.setText(editItem.getVisit_reason());
		
			}			
		} else {
			// The list screen re-inflates its layout and scales it again, as onCreate does.
			this.setContentView(R.layout.tabcalendar);	
			mainModel.scaleLayout((LinearLayout) findViewById(R.id.tabcalendarLayout));
			Button addNewButton = (Button) findViewById(R.id.button_calendar_add_new);
			addNewButton.setOnClickListener(new CalendarButtonClickListener("add_new"));

			TableLayout table = (TableLayout) findViewById(R.id.tableLayout_calendar_new);

			TextView textView_calendar_offline = (TextView) findViewById(R.id.textView_calendar_offline);

			// Removes every child after the first by repeatedly taking the child at index 1 until
			// none is left, so child 0 always stays.
			boolean proceed = true;
			int j = 1;
			while (proceed == true) {
				   TableRow row= (TableRow)table.getChildAt(j);
				    if(row != null){
				        ((ViewGroup)row.getParent()).removeView(row);
				    } else {
				    	proceed = false;
				    }
				
			}
	
			// The header row and the offline caption appear only when there are new items; with
			// none, both are hidden.
			if (this.mainModel.getCalendar().getCalendarNewItems().size() > 0) {
				// INVISIBLE hides the table but keeps its space in the layout.
				table.setVisibility(View.VISIBLE);
				textView_calendar_offline.setVisibility(View.VISIBLE);

				TableRow row = new TableRow(this);
				TextView textView = new TextView(this);
				textView.setSingleLine(false);
				textView.setTypeface(null, Typeface.BOLD);
				textView.setText("Datum");
				textView.setPadding(0, 10,0,0);
				row.addView(textView);
				TextView textView1 = new TextView(this);
				textView1.setSingleLine(false);
				textView1.setTypeface(null, Typeface.BOLD);
				textView1.setText("Person / Grund");
				textView1.setPadding(20, 10,0,0);
				row.addView(textView1);
				table.addView(row);
			} else {
				table.setVisibility(View.INVISIBLE);
				textView_calendar_offline.setVisibility(View.INVISIBLE);
			}

			// Odd rows get a grey background. Each row's buttons carry its index into the new
			// items, and because the list is rebuilt on every resume, indices stay in step after a
			// delete.
			for (int i =0; i < this.mainModel.getCalendar().getCalendarNewItems().size(); i++) {
				TableRow row = new TableRow(this);
				if (i % 2 == 1) {
					row.setBackgroundColor(Color.LTGRAY);
				}
				TextView textView = new TextView(this);
				textView.setSingleLine(false);
				textView.setPadding(0, 10,0,0);
				textView.setText(this.mainModel.getCalendar().getCalendarNewItems().get(i).getVisits_datetime());
				row.addView(textView);
				TextView textView1 = new TextView(this);
				textView1.setPadding(20, 10,0,0);
				textView1.setSingleLine(false);
				textView1.setText(this.mainModel.getCalendar().getCalendarNewItems().get(i).getVisit_branche_number() + "\n"
						+ this.mainModel.getCalendar().getCalendarNewItems().get(i).getVisit_branche() + "\n"
						+ this.mainModel.getCalendar().getCalendarNewItems().get(i).getVisit_person_salutation() + " " + 
						this.mainModel.getCalendar().getCalendarNewItems().get(i).getVisit_person() + "\n"
						+ this.mainModel.getCalendar().getCalendarNewItems().get(i).getVisit_subject() + "\n" +
						this.mainModel.getCalendar().getCalendarNewItems().get(i).getVisit_reason());
				row.addView(textView1);
				
				Button button = new Button(this);
				button.setText("\u00e4ndern");
				button.setWidth(150);
				button.setOnClickListener(new ChangeCalendarItemButtonClickListener("change", i ));
				row.addView(button);
				
				Button button1 = new Button(this);
				button1.setText("l\u00f6schen");
				button1.setWidth(150);
				button1.setOnClickListener(new ChangeCalendarItemButtonClickListener("delete", i ));
				row.addView(button1);
				
				table.addView(row);
			}

			// A thin red view closes the table.
			TextView line = new TextView(this);
			line.setBackgroundResource(android.R.color.holo_red_dark);
			line.setPadding(0, 20,0,20);
			line.setHeight(4);
			table.addView(line);

			// The second table lists the stored calendar items: visit date, entry date, branch
			// with person, and subject with reason.
			table = (TableLayout) findViewById(R.id.tableLayout_calendar);

			TableRow row = new TableRow(this);
			TextView textView = new TextView(this);
			textView.setSingleLine(false);
			textView.setTypeface(null, Typeface.BOLD);
			textView.setText("Termin");
			textView.setPadding(0, 10,0,0);
			row.addView(textView);
			TextView textView1 = new TextView(this);
			textView1.setSingleLine(false);
			textView1.setTypeface(null, Typeface.BOLD);
			textView1.setText("Erstellt");
			textView1.setPadding(0, 10,0,0);
			row.addView(textView1);
			TextView textView2 = new TextView(this);
			textView2.setSingleLine(false);
			textView2.setTypeface(null, Typeface.BOLD);
			textView2.setText("Filiale / Person\n/ Grund");
			textView2.setPadding(20, 10,0,0);
			row.addView(textView2);
			TextView textView3 = new TextView(this);
			textView3.setSingleLine(false);
			textView3.setTypeface(null, Typeface.BOLD);
			textView3.setText("Grund");
			textView3.setPadding(20, 10,0,0);
			row.addView(textView3);
			table.addView(row);

			for (int i =0; i < this.mainModel.getCalendar().getCalendarItems().size(); i++) {
				TableRow row1 = new TableRow(this);
				if (i % 2 == 1) {
					row1.setBackgroundColor(Color.LTGRAY);
				}
				TextView textView_t = new TextView(this);
				textView_t.setSingleLine(false);
				
				textView_t.setPadding(0, 10,0,0);
				
				// Replacing the space with a line break stacks the date above the time in the
				// cell.
				String date = Formats.getSqlDateTimeFormatted(this.mainModel.getCalendar().getCalendarItems().get(i).getVisits_datetime()).replace(" ", "\n");
			
				textView_t.setText(date);
				row1.addView(textView_t);
				
				TextView textView_c = new TextView(this);
				textView_c.setSingleLine(false);
				textView_c.setPadding(20, 10,0,0);
				textView_c.setText(Formats.getSqlDateTimeFormatted(this.mainModel.getCalendar().getCalendarItems().get(i).getEntry_date()).replace(" ", "\n"));
				row1.addView(textView_c);
				
				TextView textView1_c = new TextView(this);
				textView1_c.setPadding(20, 10,0,0);
				textView1_c.setSingleLine(false);
				textView1_c.setText(this.mainModel.getCalendar().getCalendarItems().get(i).getVisit_branche_number() + "\n"
						+ this.mainModel.getCalendar().getCalendarItems().get(i).getVisit_branche() + "\n"
						+ this.mainModel.getCalendar().getCalendarItems().get(i).getVisit_person_salutation() + "\n" 
						+ this.mainModel.getCalendar().getCalendarItems().get(i).getVisit_person());
				row1.addView(textView1_c);
				
				TextView textView2_c = new TextView(this);
				textView2_c.setPadding(20, 10,0,0);
				textView2_c.setSingleLine(false);
				textView2_c.setText(this.mainModel.getCalendar().getCalendarItems().get(i).getVisit_subject() + "\n"
						+ this.mainModel.getCalendar().getCalendarItems().get(i).getVisit_reason());
				row1.addView(textView2_c);
				
				table.addView(row1);
			}

			TextView line1 = new TextView(this);
			line1.setBackgroundResource(android.R.color.holo_red_dark);
			line1.setPadding(0, 20,0,20);
			line1.setHeight(4);
			table.addView(line1);
		}
	}

	/**
	 * The body is empty, so running this Runnable has no effect.
	 */
	@Override
	public void run() {
		
	}

	/**
	 * Dispatches on the name given at construction: add_new, save_new or abort; any other name
	 * does nothing.
	 */
	class CalendarButtonClickListener implements View.OnClickListener {

		String name = "";

		public CalendarButtonClickListener(String name) {
			super();
			this.name = name;
	      }

		@Override
		public void onClick(View viewParam) {

			if (name.equals("add_new") == true) {
				// newEditPos -1 opens an empty form for a new item.
				addNew = true;
				newEditPos = -1;
				onResume();
			} else if (name.equals("save_new") == true) {
				// Presets and addNew are reset before validation, so after a refused save the form
				// stays open only until the next rebuild, which then shows the list.
				mainModel.setCalendarPresetBranche_name("");
				mainModel.setCalendarPresetBranche_number("");

				addNew = false;
				boolean proceed = true;

				int brancheId = 0;
				final EditText branche_number = (EditText) findViewById(R.id.edit_calendar_branche_number);
				AutoCompleteTextView branche_name = 
						(AutoCompleteTextView) findViewById(R.id.edit_calendar_branche_name);
				 
				String brancheNumber = branche_number.getText().toString().trim();
				String brancheName = branche_name.getText().toString().trim();


				// With an empty number, the number is taken from the name field: the text before
				// the first "]", with "[ " removed and trimmed, so "[ 123 ] Shop" gives "123". An
				// empty result leaves brancheNumber null, which blocks the save.
				if (brancheNumber == null 
						|| brancheNumber.trim().equals("")) {
					
					 brancheNumber = brancheName.split("\\]")[0].replace("[ ", "").trim();
					 
					if (brancheNumber == null 
							|| brancheNumber.equals("")) {
						brancheNumber = null;
					} else {
						branche_number.setText(brancheNumber);
					}
				}

				// The rhythm stays 0 without a branch, but proceed is then false and no later step
				// sets it true, because the online check below needs a non-null number.
				int rhytmus_visit_days = 0;
				if (brancheNumber == null) {
					Toast msg = Toast.makeText(TabCalendar.this, "ACHTUNG !!!\n\nSpeichern "
							+ "nur mit Angabe einer Filiale m\u00f6glich!!", 
							Toast.LENGTH_LONG);
					msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
					msg.show();
					proceed = false;
					
				} else {
					 rhytmus_visit_days = mainModel.getRhytmusVisitDaysFromBranche(brancheNumber); 
				}
				
				
				// When editing a valid index, a new item takes the stored item's device event id and
				// replaces it only once stored, so a refused save leaves the stored item as it was.
				CalendarItem calendarItem = new CalendarItem(mainModel);
				
				if (newEditPos != -1) {
					if (mainModel.getCalendar().getCalendarNewItems().size() > newEditPos) {
						calendarItem.setTab_cal_id(mainModel.getCalendar().getCalendarNewItems().get(newEditPos).getTab_cal_id());
					}
				}
				
				
				// When online with a verified user, the branch must exist in the model with a
				// non-zero details id; its id and company name then replace the typed name.
				// Offline, the branch id stays 0 and the typed name is saved.
				if (mainModel.isOnline() && mainModel.isUserVerified() 
						&& brancheNumber != null && brancheNumber.equals("") == false) {
					 Branche branche = mainModel.getBranche(brancheNumber);
					 if (branche != null) {
						 if (branche.getBranchesDetailsId() != 0) {
							brancheId = branche.getBranchesDetailsId();
							brancheName = branche.getCompany();
							proceed = true;
						} else {
							Toast msg = Toast.makeText(TabCalendar.this, "ACHTUNG !!!\n\nBitte "
									+ "vergeben Sie eine korrekte Filialnummer!!", 
									Toast.LENGTH_LONG);
							msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
							msg.show();
							
							proceed = false;
						}
					 } else {
						Toast msg = Toast.makeText(TabCalendar.this, "ACHTUNG !!!\n\nBitte "
								+ "vergeben Sie eine Filialnummer!!", 
								Toast.LENGTH_LONG);
						msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
						msg.show();
						
						proceed = false;
					 }

				} 
				if (proceed) {
			
					calendarItem.setVisit_branche_id(brancheId);
					calendarItem.setVisit_branche_number(brancheNumber);
					calendarItem.setVisit_branche(brancheName);
					
					final TimePicker timePicker_calendar_time = 
							(TimePicker) findViewById(R.id.timePicker_calendar_time);
					DatePicker dpResult_calendar_visit_date = 
							(DatePicker) findViewById(R.id.dpResult_calendar_visit_date);
					// DatePicker months start at 0, hence the +1. The string has no zero padding:
					// month 3, day 5 at 9:07 gives "year-3-5 9:7:00".
					int month = dpResult_calendar_visit_date.getMonth()+1;
					String visit_date = dpResult_calendar_visit_date.getYear() + "-" + month + "-" + dpResult_calendar_visit_date.getDayOfMonth()
							+ " " + timePicker_calendar_time.getCurrentHour() + ":" + timePicker_calendar_time.getCurrentMinute() + ":00";
					
					calendarItem.setVisits_datetime(visit_date);
					int reminderPos = ((Spinner) findViewById(R.id.spinner_calendar_reminder_item)).getSelectedItemPosition();
					// Positions 0 to 3 give 15, 30, 60 or 1440 minutes, and any other position
					// keeps 15. The reminder is the visit time minus these minutes: a 10:00 visit
					// at position 2 gets a 9:00 reminder, and at position 3 one at 10:00 the day
					// before.
					int reducingMinutes = 15;
					if (reminderPos == 0) {
						reducingMinutes = 15;
					} else if (reminderPos == 1) {
						reducingMinutes = 30;
					} else if (reminderPos == 2) {
						reducingMinutes = 60;
					} else if (reminderPos == 3) {
						reducingMinutes = 1440;
					}
					 
					Calendar visitCal = Formats.getDateTimeFromSqlDatetime(visit_date);
					visitCal.add(Calendar.MINUTE, -1 * reducingMinutes);
					calendarItem.setReminder_date(Formats.getSqlDatetimeFromDate(visitCal));
				
					calendarItem.setVisit_subject(((Spinner) findViewById(R.id.spinner_calendar_subject_item)).getSelectedItem().toString());
					calendarItem.setVisit_person_salutation(((Spinner) findViewById(R.id.spinner_calendar_anrede)).getSelectedItem().toString());
					calendarItem.setVisit_period(((Spinner) findViewById(R.id.spinner_calendar_period_item)).getSelectedItem().toString());
					calendarItem.setVisit_person(((EditText) findViewById(R.id.editText_calendar_name)).getText().toString());
					calendarItem.setVisit_reason(((EditText) findViewById(R.id.editText_calendar_reson)).getText().toString());
					calendarItem.setUser_id(mainModel.getUser_2().getId());
					
				    // baseCal is now, plus the rhythm minus one day, at the current clock time.
				    // With rhythm 14 on day 10 at 15:00, baseCal is day 23 at 15:00, so a visit on
				    // day 23 at 16:00 passes and one at 14:00 does not.
				    Calendar baseCal = Calendar.getInstance();
					baseCal.add(Calendar.DATE, rhytmus_visit_days-1); 
				    
					Calendar startCal = Formats.getDateTimeFromSqlDatetime(visit_date);
					Calendar endCal = Formats.getDateTimeFromSqlDatetime(visit_date);
					// The device entry lasts 90 minutes from the visit time.
					endCal.add(Calendar.MINUTE, 90);
				
					// A visit on or before baseCal only shows the warning and leaves the form open
					// without storing the item or writing a device calendar entry.
					if (baseCal.before(startCal) == false) {
						Toast msg = Toast.makeText(TabCalendar.this, "ACHTUNG !!!\n\nBitte vergeben "
								+ "Sie Termine im Abstand von " + rhytmus_visit_days + " Tagen !!", 
								Toast.LENGTH_LONG);
						msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
						msg.show();
						
					} else {
						// The device calendar entry is written, and its id stored on the item, before
						// the item is stored.
						String eventId = mainModel.addAndoidCalendarEntry(
								startCal, 
								endCal, 
								calendarItem.getVisit_branche_number() + " - " + calendarItem.getVisit_branche() + " - " + calendarItem.getVisit_subject(),
								calendarItem.getVisit_person_salutation() + " " + calendarItem.getVisit_person() + " - " + 
							    calendarItem.getVisit_reason(),
								reducingMinutes,
								calendarItem.getTab_cal_id(),
								false); 
					    // The returned event id replaces the id that was passed in, so a later
					    // edit of this item hands the new id back to the model.
					    calendarItem.setTab_cal_id(eventId);
						// newEditPos chooses between replacing the item at that index and
						// appending a new one.
						if (newEditPos != -1) {
							mainModel.getCalendar().updateNewCalendarItem(calendarItem, newEditPos);
						} else {
							mainModel.getCalendar().addNewCalendarItem(calendarItem);
						}
						// Resetting newEditPos and rebuilding shows the list, since addNew was
						// cleared above.
						newEditPos = -1;
						onResume();
					}
				}
			} else if (name.equals("abort") == true) {
				// Abort discards the form: presets, addNew and newEditPos are reset, so the
				// rebuild shows the list.
				mainModel.setCalendarPresetBranche_name("");
				mainModel.setCalendarPresetBranche_number("");

				addNew = false;
				newEditPos = -1;
				onResume();
			}
		}
	}
	/**
	 * Handles the per-row buttons; pos is the row's index into the new items, captured when the
	 * list was built.
	 */
	class ChangeCalendarItemButtonClickListener implements View.OnClickListener {

		int pos = 0;
		String name = "";

		public ChangeCalendarItemButtonClickListener(String name, int pos) {
			super();
			this.pos = pos;
			this.name = name;
		}

		@Override
		public void onClick(View viewParam) {
			// Change reopens the form for that item; delete removes it by index and returns to the
			// list. Either way onResume rebuilds the screen, and any other name only rebuilds.
			if (name.equals("change") == true) {
				newEditPos = pos;
				addNew = true;
			} else if (name.equals("delete") == true) {
				mainModel.getCalendar().removeNewCalendarItem(pos);
				newEditPos = -1;
				addNew = false;
			}
			onResume();
		}
	}
}
