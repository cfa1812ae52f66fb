/*
 * Drives one weekday page of the scheduler: the user either picks a frequency (every N hours, or N
 * times, between a from hour and a to hour) or sets times for seven meals, and submitting stores
 * that choice and schedules weekly alarms for the day. The day comes from the "POSITION" argument,
 * 0 for Monday through 6 for Sunday. Its database day id is POSITION+1. onActivityCreated restores
 * the saved Day row into the views. The submit buttons start an AsyncTask that cancels the day's
 * old alarms through cancelAllAlarms, writes the Day and meal rows, and calls setAllAlarms or
 * setAlarm. The selected state of viewSwitchButtonLeft marks the meal page, mealsArray is shared
 * with TimePickerFragment, and hourFormatFrom/hourFormatTo carry the AM/PM choice from the picker
 * dialog to setAllAlarms.
 */
package com.rennenia.diettimer.tabbedmenu.scheduler.extended;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockFragment;
import com.rennenia.diettimer.R;
import com.rennenia.diettimer.alarmreceiver.AlarmReceiver;
import com.rennenia.diettimer.database.DatabaseHelper;
import com.rennenia.diettimer.database.DatabaseMapping;
import com.rennenia.diettimer.database.model.Day;
import com.rennenia.diettimer.numberpicker.NumberPicker;
import com.rennenia.diettimer.tabbedmenu.scheduler.basic.BasicFragment;

import java.util.ArrayList;
import java.util.Calendar;

public class DayFragment extends SherlockFragment implements View.OnClickListener {

	private View rootView;
	private TextView dayName;
	private String dayNameText;
	private CheckBox dayNameActivator;
	private ViewFlipper viewFlipper;
	private Button viewSwitchButtonLeft;
	private Button viewSwitchButtonRight;
	private ListView mealsListView;
	private Button submitButton, submitButtonMeals;
	private Button every, from, to, times;
	private CheckBox everyCheckBox, timesCheckBox;
	private TextView everyTitle, fromTitle, toTitle, timesTitle;
	/**
	 * Seven meals built by loadMeals, where index i holds meal id i+1; onActivityCreated replaces
	 * entries with saved rows, and TimePickerFragment writes picked times straight into it.
	 */
	private ArrayList<Meal> mealsArray;
	private MealsListAdapter adapter;

	/**
	 * Indexed by POSITION, Monday first, so dayNamesArray.get(POSITION) gives this page's title.
	 */
	private ArrayList<String> dayNamesArray;

	private DatabaseHelper dbHelper;

	/**
	 * Each holds "AM", "PM" or the initial empty string; the picker's OK button or
	 * BasicFragment.showHour sets them, and setAllAlarms and BasicFragment.hourOfDay read them;
	 * with neither AM nor PM, setAllAlarms leaves the matching fixed hour at 0 in 12-hour mode.
	 */
	private String hourFormatTo = "";
	private String hourFormatFrom = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Every button and checkbox reports to this fragment's onClick, which tells them apart by
		// view id.
		rootView = inflater.inflate(R.layout.day_fragment_layout, container, false);
		dayName = (TextView) rootView.findViewById(R.id.day_fragment_name);
		dayNameActivator = (CheckBox) rootView.findViewById(R.id.day_fragment_checkbox);
		dayNameActivator.setOnClickListener(this);
		viewFlipper = (ViewFlipper) rootView.findViewById(R.id.day_fragment_view_flipper);
		viewSwitchButtonLeft = (Button) rootView.findViewById(R.id.day_fragment_switch_button_left);
		viewSwitchButtonRight = (Button) rootView.findViewById(R.id.day_fragment_switch_button_right);
		mealsListView = (ListView) rootView.findViewById(R.id.day_fragment_lsit_view);
		viewSwitchButtonLeft.setOnClickListener(this);
		// Unselected switch buttons mean the frequency page (flipper child 0) is shown and
		// selected ones mean the meal page (child 1); the left and right buttons always carry the
		// same selected state, and bold marks the side in use.
		viewSwitchButtonLeft.setSelected(false);
		viewSwitchButtonLeft.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		viewSwitchButtonRight.setOnClickListener(this);
		viewSwitchButtonRight.setSelected(false);
		viewSwitchButtonRight.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		submitButton = (Button) rootView.findViewById(R.id.day_fragment_basic_submit_button);
		submitButton.setOnClickListener(this);
		submitButtonMeals = (Button) rootView.findViewById(R.id.day_fragment_basic_submit_button2);
		submitButtonMeals.setOnClickListener(this);
		every = (Button) rootView.findViewById(R.id.day_fragment_basic_every_et);
		everyCheckBox = (CheckBox) rootView.findViewById(R.id.day_fragment_basic_every_cb);
		everyTitle = (TextView) rootView.findViewById(R.id.day_fragment_basic_every_tv);
		times = (Button) rootView.findViewById(R.id.day_fragment_basic_times_et);
		timesCheckBox = (CheckBox) rootView.findViewById(R.id.day_fragment_basic_times_cb);
		timesTitle = (TextView) rootView.findViewById(R.id.day_fragment_basic_times_tv);
		from = (Button) rootView.findViewById(R.id.day_fragment_basic_from_et);
		fromTitle = (TextView) rootView.findViewById(R.id.day_fragment_basic_from_tv);
		to = (Button) rootView.findViewById(R.id.day_fragment_basic_to_et);
		toTitle = (TextView) rootView.findViewById(R.id.day_fragment_basic_to_tv);
		every.setOnClickListener(this);
		everyCheckBox.setOnClickListener(this);
		times.setOnClickListener(this);
		timesCheckBox.setOnClickListener(this);
		from.setOnClickListener(this);
		to.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// A missing "POSITION" argument makes getInt return 0, which this page treats as Monday.
		Bundle b = getArguments();
		// The helper must exist before loadMeals, which reads the meal names from the database.
		dbHelper = new DatabaseHelper(getView().getContext(),	DatabaseMapping.DB_NAME, null, DatabaseMapping.DB_VERSION);
		loadMeals();
		loadDayNames();
		dayName.setText(dayNamesArray.get(b.getInt("POSITION")));

		// The adapter wraps the same mealsArray list, so changes made to its entries appear after
		// notifyDataSetChanged.
		adapter = new MealsListAdapter(getView().getContext(), R.layout.extended_list_item_layout, mealsArray);
		mealsListView.setAdapter(adapter);

		mealsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				submitButtonMeals.setSelected(false);
				Log.d("DIET", "meal no "+position+" clicked");

				// Clicking a meal toggles it: an unset meal opens the time picker, and a set meal
				// is cleared back to hours and minutes of -1 and unset, as loadMeals first builds
				// it.
				if(!mealsArray.get(position).isSet()){
					// The target fragment is how onTimeSet reaches this fragment's mealsArray and
					// adapter.
					DialogFragment newFragment = new TimePickerFragment(position);
					newFragment.setTargetFragment(DayFragment.this, 0);

					newFragment.show(getFragmentManager(), "timePickerDialog");
					// Picking any value marks the day active, so the user does not also have to
					// tick the day checkbox before submitting.
					dayNameActivator.setChecked(true);
					dayName.setTextColor(Color.parseColor("#00b2ee"));
				}else{
					mealsArray.get(position).setMinutes(-1);
					mealsArray.get(position).setHours(-1);
					mealsArray.get(position).setSet(false);
					adapter.notifyDataSetChanged();
				}
			}
		});

		// The returned list is indexed like POSITION, so it must hold at least POSITION+1 days.
		ArrayList<Day> days = dbHelper.getDays();



		// The saved schedule is restored only for a day that is not basic and is active; in every
		// other case the day checkbox is cleared and the name is drawn grey.
		if(!days.get(b.getInt("POSITION")).isBasic()){
			if(days.get(b.getInt("POSITION")).isActive()){
				dayNameActivator.setChecked(true);
				dayName.setTextColor(Color.parseColor("#00b2ee"));
				// The tasks write the left switch button's selected state into the Day row, so a
				// false isFreq() restores the frequency page and a true one restores the meal
				// page.
				if(!days.get(b.getInt("POSITION")).isFreq()){
					//freq

					viewFlipper.setDisplayedChild(0);
					// A stored every of 0 means the times option was chosen instead, so the every
					// button is disabled and greyed.
					every.setText(days.get(b.getInt("POSITION")).getEvery()+"");
					if(days.get(b.getInt("POSITION")).getEvery()==0){
						every.setSelected(false);
						everyCheckBox.setChecked(false);
						every.setEnabled(false);
						every.setTextColor(Color.parseColor("#7e7e7e"));
						everyTitle.setTextColor(Color.parseColor("#7e7e7e"));
					}else{
						everyCheckBox.setChecked(true);
						every.setSelected(true);
						every.setTextColor(Color.parseColor("#FFFFFF"));
						everyTitle.setTextColor(Color.parseColor("#000000"));

					}

					// Mirrors the every handling: a stored times of 0 means every was chosen, and
					// the times controls are disabled.
					times.setText(days.get(b.getInt("POSITION")).getTimes()+"");
					if(days.get(b.getInt("POSITION")).getTimes()==0){
						times.setSelected(false);
						timesCheckBox.setChecked(false);
						times.setEnabled(false);
						times.setTextColor(Color.parseColor("#7e7e7e"));
						timesTitle.setTextColor(Color.parseColor("#7e7e7e"));
					}else{
						timesCheckBox.setChecked(true);
						times.setSelected(true);
						times.setTextColor(Color.parseColor("#FFFFFF"));
						timesTitle.setTextColor(Color.parseColor("#000000"));
					}

					// showHour writes the stored hour into the button and returns its AM/PM
					// marker, which is kept so a later submit converts the hour the same way.
					hourFormatFrom = BasicFragment.showHour(getView().getContext(), from, days.get(b.getInt("POSITION")).getFrom());
					from.setSelected(true);
					fromTitle.setTextColor(Color.parseColor("#000000"));
					from.setTextColor(Color.parseColor("#FFFFFF"));

					hourFormatTo = BasicFragment.showHour(getView().getContext(), to, days.get(b.getInt("POSITION")).getTo());
					to.setTextColor(Color.parseColor("#FFFFFF"));
					toTitle.setTextColor(Color.parseColor("#000000"));
					to.setSelected(true);
					// A selected submit button shows that the views match what is stored; each
					// edit deselects it and the finished task selects it again.
					submitButton.setSelected(true);
				}else{
					//sch

					viewFlipper.setDisplayedChild(1);

					// Rows from every day are read; only set rows for this day id are kept, each
					// at index mealId-1. For POSITION 2 (Wednesday) the day id is 3, and a row
					// with mealId 4 replaces mealsArray[3].
					ArrayList<Meal> temp = dbHelper.getMealSchedule();
					Log.d("DIET", "temp size: "+temp.size());
					for(int i=0; i<temp.size(); i++){
						if(temp.get(i).getDayId()==b.getInt("POSITION")+1 && temp.get(i).isSet()){
							Log.d("DIET", " inside "+temp.get(i).toString());
							mealsArray.set(temp.get(i).getMealId()-1, temp.get(i));
						}else{
							Log.d("DIET", " outside "+temp.get(i).toString());
						}
					}

					// Selecting both switch buttons records the meal page, which
					// SetAlarmsMealsTask checks before writing anything.
					viewSwitchButtonLeft.setSelected(true);
					viewSwitchButtonRight.setSelected(true);
					submitButtonMeals.setSelected(true);
					adapter.notifyDataSetChanged();

				}


			}else{
				dayNameActivator.setChecked(false);
				dayName.setTextColor(Color.parseColor("#cccccc"));

			}

		}else{
			dayNameActivator.setChecked(false);
			dayName.setTextColor(Color.parseColor("#cccccc"));
		}

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The Monday-to-Sunday order must match POSITION numbering and the weekday mapping in
	 * setAlarm.
	 */
	private void loadDayNames() {
		dayNamesArray = new ArrayList<String>();
		dayNamesArray.add(getString(R.string.monday));
		dayNamesArray.add(getString(R.string.tuesday));
		dayNamesArray.add(getString(R.string.wednesday));
		dayNamesArray.add(getString(R.string.thursday));
		dayNamesArray.add(getString(R.string.friday));
		dayNamesArray.add(getString(R.string.saturday));
		dayNamesArray.add(getString(R.string.sunday));

	}

	/**
	 * Builds the seven meals with ids 1 to 7, each unset with hours and minutes of -1, named from
	 * the first seven meal names read from the database, which must hold at least seven.
	 */
	private void loadMeals() {
		ArrayList<MealName> mealNames = dbHelper.getMeals();
		mealsArray = new ArrayList<Meal>();
		mealsArray.add(new Meal(1, 0, 0, -1, -1, false, mealNames.get(0).getName()));
		mealsArray.add(new Meal(2, 0, 0, -1, -1, false, mealNames.get(1).getName()));
		mealsArray.add(new Meal(3, 0, 0, -1, -1, false, mealNames.get(2).getName()));
		mealsArray.add(new Meal(4, 0, 0, -1, -1, false, mealNames.get(3).getName()));
		mealsArray.add(new Meal(5, 0, 0, -1, -1, false, mealNames.get(4).getName()));
		mealsArray.add(new Meal(6, 0, 0, -1, -1, false, mealNames.get(5).getName()));
		mealsArray.add(new Meal(7, 0, 0, -1, -1, false, mealNames.get(6).getName()));

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

	}

	public String getDayNameText() {
		return dayNameText;
	}

	public void setDayNameText(String dayNameText) {
		this.dayNameText = dayNameText;
	}

	/**
	 * Dispatches on the id of the clicked view; each picker or checkbox change deselects the
	 * submit button to show unsaved edits.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.day_fragment_checkbox: {
			// The checkbox only recolours the name here; its checked state is read when a submit
			// button is pressed.
			if(dayNameActivator.isChecked()){
				dayName.setTextColor(Color.parseColor("#00b2ee"));
			}else{
				dayName.setTextColor(Color.parseColor("#cccccc"));
			}
		}break;
		case R.id.day_fragment_switch_button_left : {
			// The left and right cases are the same, so either button flips between the pages:
			// selected buttons move to the meal page, unselected ones back to the frequency page.
			if(viewSwitchButtonLeft.isSelected()){
				viewSwitchButtonLeft.setSelected(false);
				viewSwitchButtonLeft.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				viewSwitchButtonRight.setSelected(false);
				viewSwitchButtonRight.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				viewFlipper.setDisplayedChild(0);
			}else{
				viewSwitchButtonLeft.setSelected(true);
				viewSwitchButtonLeft.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				viewSwitchButtonRight.setSelected(true);
				viewSwitchButtonRight.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				viewFlipper.setDisplayedChild(1);
			}
		} break;
		case R.id.day_fragment_switch_button_right : {
			if(viewSwitchButtonRight.isSelected()){
				viewSwitchButtonLeft.setSelected(false);
				viewSwitchButtonLeft.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				viewSwitchButtonRight.setSelected(false);
				viewSwitchButtonRight.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				viewFlipper.setDisplayedChild(0);
			}else{
				viewSwitchButtonLeft.setSelected(true);
				viewSwitchButtonLeft.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				viewSwitchButtonRight.setSelected(true);
				viewSwitchButtonRight.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				viewFlipper.setDisplayedChild(1);
			}
		} break;
		case R.id.day_fragment_basic_every_cb: {
			// The every and times checkboxes exclude each other: after any click on either,
			// exactly one is checked and only its button is enabled.
			if(everyCheckBox.isChecked()){
				submitButton.setSelected(false);
				every.setEnabled(true);
				every.setSelected(true);
				every.setTextColor(Color.parseColor("#FFFFFF"));
				everyTitle.setTextColor(Color.parseColor("#000000"));
				times.setEnabled(false);
				times.setSelected(false);
				times.setTextColor(Color.parseColor("#7e7e7e"));
				timesTitle.setTextColor(Color.parseColor("#7e7e7e"));
				timesCheckBox.setChecked(false);
			}else{
				submitButton.setSelected(false);
				times.setEnabled(true);
				times.setSelected(true);
				every.setTextColor(Color.parseColor("#7e7e7e"));
				timesTitle.setTextColor(Color.parseColor("#000000"));
				times.setTextColor(Color.parseColor("#FFFFFF"));
				every.setEnabled(false);
				every.setSelected(false);
				everyTitle.setTextColor(Color.parseColor("#7e7e7e"));
				timesCheckBox.setChecked(true);
			}
		}
		break;
		// Opening a picker marks the day active, as choosing a meal time does.
		case R.id.day_fragment_basic_every_et: {
			submitButton.setSelected(false);
			dayNameActivator.setChecked(true);
			dayName.setTextColor(Color.parseColor("#00b2ee"));
			showPickerDialog(BasicFragment.DIALOG_MODE.EVERY);
		}break;
		case R.id.day_fragment_basic_times_cb: {
			if(timesCheckBox.isChecked()){
				submitButton.setSelected(false);
				times.setEnabled(true);
				every.setEnabled(false);
				every.setTextColor(Color.parseColor("#7e7e7e"));
				everyTitle.setTextColor(Color.parseColor("#7e7e7e"));
				timesTitle.setTextColor(Color.parseColor("#000000"));
				times.setSelected(true);
				times.setTextColor(Color.parseColor("#FFFFFF"));
				every.setSelected(false);
				everyCheckBox.setChecked(false);
			}else{
				submitButton.setSelected(false);
				every.setEnabled(true);
				times.setEnabled(false);
				every.setSelected(true);
				every.setTextColor(Color.parseColor("#FFFFFF"));
				everyTitle.setTextColor(Color.parseColor("#000000"));
				timesTitle.setTextColor(Color.parseColor("#7e7e7e"));
				times.setTextColor(Color.parseColor("#7e7e7e"));
				times.setSelected(false);
				everyCheckBox.setChecked(true);
			}
		}
		break;
		case R.id.day_fragment_basic_times_et: {
			submitButton.setSelected(false);
			dayNameActivator.setChecked(true);
			dayName.setTextColor(Color.parseColor("#00b2ee"));
			showPickerDialog(BasicFragment.DIALOG_MODE.TIMES);
		}break;
		case R.id.day_fragment_basic_from_et: {
			submitButton.setSelected(false);
			dayNameActivator.setChecked(true);
			dayName.setTextColor(Color.parseColor("#00b2ee"));
			showPickerDialog(BasicFragment.DIALOG_MODE.FROM);
		}break;
		case R.id.day_fragment_basic_to_et: {
			submitButton.setSelected(false);
			dayNameActivator.setChecked(true);
			dayName.setTextColor(Color.parseColor("#00b2ee"));
			showPickerDialog(BasicFragment.DIALOG_MODE.TO);
		}break;
		case R.id.day_fragment_basic_submit_button: {
			// When the first stored day is basic, all seven days have their alarms cancelled and
			// are rewritten as inactive before this day's schedule is stored.
			ArrayList<Day> days = dbHelper.getDays();
			if(days.get(0).isBasic()){
				resetAllAlarms();
			}
			// Validation runs on the button texts. A zero from or to is rejected, as is a zero in
			// the checked one of every and times.
			if(!everyCheckBox.isChecked() && !timesCheckBox.isChecked()){
				Toast.makeText(getView().getContext(), getString(R.string.nothing_check), Toast.LENGTH_SHORT).show();
			}else if((Integer.parseInt(from.getText().toString()) == 0) 
					|| (Integer.parseInt(to.getText().toString()) == 0) 
					|| (Integer.parseInt((everyCheckBox.isChecked() ? every : times).getText().toString()) == 0)){
				Toast.makeText(getView().getContext(), getString(R.string.incorrect_data), Toast.LENGTH_SHORT).show();
			}else{
				// Valid input is still ignored unless the day checkbox is checked.
				if(dayNameActivator.isChecked()){
					SetAlarmsFreqTask task = new SetAlarmsFreqTask();
					task.execute("param1", "param2");
				}else{
					Toast.makeText(getView().getContext(), getString(R.string.day_not_checked), Toast.LENGTH_SHORT).show();
				}
			}
		}break;
		case R.id.day_fragment_basic_submit_button2: {
			// The meal submit does no validation; with no meal set it still writes the Day row and
			// seven unset meal rows.
			ArrayList<Day> days = dbHelper.getDays();
			if(days.get(0).isBasic()){
				resetAllAlarms();
			}
			if(dayNameActivator.isChecked()){
				SetAlarmsMealsTask task = new SetAlarmsMealsTask();
				task.execute("param1", "param2");
			}else{
				Toast.makeText(getView().getContext(), getString(R.string.day_not_checked), Toast.LENGTH_SHORT).show();
			}
		}break;

		}

	}

	/**
	 * Shows a number dialog for one of the four fields; its range is 1 to 24 in 24-hour mode and 1
	 * to 12 otherwise, and the AM/PM toggle is shown only for FROM and TO in 12-hour mode. OK
	 * copies the chosen number into the matching button.
	 */
	private void showPickerDialog(BasicFragment.DIALOG_MODE mode) {

		AlertDialog.Builder builder;
		View layout;
		NumberPicker picker;
		TextView amSwitch;
		TextView pmSwitch;
		TextView divider;
		LinearLayout layoutChild;

		builder = new AlertDialog.Builder(getView().getContext());
		layout = View.inflate(getView().getContext(),
				R.layout.number_picker_dialog_layout, null);

		picker = new NumberPicker(getView().getContext());
		amSwitch = new TextView(getView().getContext());
		pmSwitch = new TextView(getView().getContext());
		divider = new TextView(getView().getContext());
		layoutChild = new LinearLayout(getView().getContext());

		amSwitch.setText("AM");
		amSwitch.setTextSize(20);
		amSwitch.setClickable(true);
		amSwitch.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		amSwitch.setTextColor(getView().getResources().getColorStateList(R.color.am_pm_color_selector));

		pmSwitch.setText("PM");
		pmSwitch.setTextSize(20);
		pmSwitch.setClickable(true);
		pmSwitch.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		pmSwitch.setTextColor(getView().getResources().getColorStateList(R.color.am_pm_color_selector));

		divider.setText(" / ");
		divider.setTextSize(20);
		divider.setClickable(false);
		divider.setTextColor(Color.parseColor("#cccccc"));

		picker.setGravity(Gravity.CENTER_HORIZONTAL);

		if(mode==BasicFragment.DIALOG_MODE.FROM || mode==BasicFragment.DIALOG_MODE.TO){

			if(DateFormat.is24HourFormat(getView().getContext())){
				picker.setRange(1, 24);
				amSwitch.setVisibility(View.GONE);
				pmSwitch.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
			}else{
				picker.setRange(1, 12);	
				amSwitch.setVisibility(View.VISIBLE);
				// AM starts selected, so pressing OK without touching the toggle records AM.
				amSwitch.setSelected(true);
				pmSwitch.setVisibility(View.VISIBLE);
			}

		}else{
			// For EVERY and TIMES the toggle is hidden, and its state is ignored because only the
			// FROM and TO cases read it.
			amSwitch.setVisibility(View.GONE);
			pmSwitch.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			if(DateFormat.is24HourFormat(getView().getContext())){
				picker.setRange(1, 24);
			}else{
				picker.setRange(1, 12);
			}
		}

		// The two toggles act as a pair: clicking either flips both, so one of them is always
		// selected in 12-hour mode.
		amSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(amSwitch.isSelected()){
					amSwitch.setSelected(false);
					pmSwitch.setSelected(true);
				}else{
					amSwitch.setSelected(true);
					pmSwitch.setSelected(false);
				}

			}
		});

		pmSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(pmSwitch.isSelected()){
					pmSwitch.setSelected(false);
					amSwitch.setSelected(true);
				}else{
					pmSwitch.setSelected(true);
					amSwitch.setSelected(false);
				}

			}
		});

		layoutChild.addView(amSwitch);
		layoutChild.addView(divider);
		layoutChild.addView(pmSwitch);
		layoutChild.setGravity(Gravity.CENTER_HORIZONTAL);
		layoutChild.setOrientation(LinearLayout.HORIZONTAL);

		((LinearLayout)layout).addView(layoutChild);
		((LinearLayout)layout).addView(picker);

		builder.setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (mode) {
				case EVERY: {
					// The chosen value is read as the text of the picker's child at index 1 cast
					// to EditText, so the picker must keep its text field at that index.
					every.setText(((EditText)picker.getChildAt(1)).getText()+"");
					every.setTextColor(Color.parseColor("#FFFFFF"));
					every.setSelected(true);
				}break;
				case TIMES: {
					times.setText(((EditText)picker.getChildAt(1)).getText()+"");
					times.setTextColor(Color.parseColor("#FFFFFF"));
					times.setSelected(true);
				}break;
				case FROM: {
					from.setText(((EditText)picker.getChildAt(1)).getText()+"");
					from.setTextColor(Color.parseColor("#FFFFFF"));
					from.setSelected(true);
					// In 24-hour mode neither toggle is selected, so the stored marker keeps its
					// earlier value.
					if(amSwitch.isSelected()){
						hourFormatFrom = amSwitch.getText().toString();
					}else{
						if(pmSwitch.isSelected()){
							hourFormatFrom = pmSwitch.getText().toString();
						}
					}
				}break;
				case TO: {
					to.setText(((EditText)picker.getChildAt(1)).getText()+"");
					to.setTextColor(Color.parseColor("#FFFFFF"));
					to.setSelected(true);
					if(amSwitch.isSelected()){
						hourFormatTo = amSwitch.getText().toString();
					}else{
						if(pmSwitch.isSelected()){
							hourFormatTo = pmSwitch.getText().toString();
						}
					}
				}break;
				default:
					break;
				}



				// The dialog is closed only after the chosen value has been copied into the
				// button.
				dialog.cancel();
			}
		});

		builder.setView(layout);

		builder.show();

	}


	/**
	 * Writes the meal schedule off the UI thread. It first cancels the day's alarms, then, only
	 * while the meal page is selected, writes the Day row and one row per meal and sets an alarm
	 * for each set meal. The progress dialog cannot be cancelled, so it blocks input until
	 * onPostExecute dismisses it and reselects the meal submit button.
	 */
	class SetAlarmsMealsTask extends AsyncTask<Object, Object, Object> {

		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {

			progress = new ProgressDialog(getView().getContext());

			progress.setMessage(getString(R.string.setting_alarms));
			progress.setCancelable(false);

			progress.show();

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Object result) {
			
			submitButtonMeals.setSelected(true);
			progress.dismiss();
			super.onPostExecute(result);

		}

		private int lock = 2;

		@Override
		protected Object doInBackground(Object... params) {

			ArrayList<Alarm> alarms = dbHelper.getAlarms();
			Log.d("DIET", "alarms size pre: "+alarms.size());
			for(int i=0; i<alarms.size(); i++){
				Log.d("DIET", "alarm code pre: " + alarms.get(i).getCode());
			}
			Bundle b = getArguments();
			// The day id is 1-based, Monday 1 through Sunday 7, matching the dayId that
			// cancelAllAlarms and setAlarm store.
			int position = b.getInt("POSITION")+1;
			cancelAllAlarms(b.getInt("POSITION")+1);

			alarms = dbHelper.getAlarms();
			Log.d("DIET", "alarms size post: "+alarms.size());
			for(int i=0; i<alarms.size(); i++){
				Log.d("DIET", "alarm code post: " + alarms.get(i).getCode());
			}

			if(viewSwitchButtonLeft.isSelected()){

				// In meal mode the frequency fields of the Day row are all written as zero.
				Day day = new Day(position, position, dayNameActivator.isChecked(), false, viewSwitchButtonLeft.isSelected(), false, 0, 0, 0, 0, 0, 0);
				dbHelper.insertDaySchedule(day);

				
				for(int i=0; i<mealsArray.size(); i++){
					if(mealsArray.get(i).isSet()){
						int hour;
						
						// Ids come from the list index, so each row is keyed by its day and meal
						// slot whatever the entry held before.
						mealsArray.get(i).setMealId(i+1);
						mealsArray.get(i).setDayId(position);

						
						// TimePickerFragment stores 12-hour times as 1 to 12 with a PM flag, and
						// this adds 12 back: a meal picked at 15:30 is stored as 3 with PM and
						// becomes hour 15 again; 12:xx is stored without PM and stays 12.
						if(!DateFormat.is24HourFormat(getView().getContext())){
							if(mealsArray.get(i).isPM()){
								hour = mealsArray.get(i).getHours()+12;
							}else{
								hour = mealsArray.get(i).getHours();
							}
						}else{
							hour = mealsArray.get(i).getHours();
						}
						
						// The meal's name becomes the alarm title shown by AlarmReceiver.
						setAlarm(hour, mealsArray.get(i).getMinutes(), mealsArray.get(i).getName());
						Log.d("DIET", "meal timer no:"+i+" was set and will be inserted! "+mealsArray.get(i).isSet());
						dbHelper.insertMealSchedule(mealsArray.get(i));
					}else{
						mealsArray.get(i).setSet(false);
						mealsArray.get(i).setMealId(i+1);
						mealsArray.get(i).setDayId(position);
						Log.d("DIET", "meal timer no:"+i+" going to be inserted! "+mealsArray.get(i).isSet());
						dbHelper.insertMealSchedule(mealsArray.get(i));
					}
				}

			}

			alarms = dbHelper.getAlarms();
			Log.d("DIET", "alarms size post: "+alarms.size());
			for(int i=0; i<alarms.size(); i++){
				Log.d("DIET", "alarm code post: " + alarms.get(i).getCode());
			}

			return null;
		}

	}

	/**
	 * Writes the frequency schedule off the UI thread. It cancels the day's alarms and, only while
	 * the frequency page is shown, checks the values again, stores a Day row holding either every
	 * or times together with from and to converted by BasicFragment.hourOfDay, and schedules the
	 * alarms through setAllAlarms.
	 */
	class SetAlarmsFreqTask extends AsyncTask<Object, Object, Object> {

		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {

			progress = new ProgressDialog(getView().getContext());

			progress.setMessage(getString(R.string.setting_alarms));
			progress.setCancelable(false);

			progress.show();

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Object result) {
			
			submitButton.setSelected(true);
			progress.dismiss();
			super.onPostExecute(result);

		}

		private int lock = 2;

		@Override
		protected Object doInBackground(Object... params) {

			ArrayList<Alarm> alarms = dbHelper.getAlarms();
			Log.d("DIET", "alarms size pre: "+alarms.size());
			for(int i=0; i<alarms.size(); i++){
				Log.d("DIET", "alarm code pre: " + alarms.get(i).getCode());
			}
			Bundle b = getArguments();
			int position = b.getInt("POSITION")+1;
			cancelAllAlarms(b.getInt("POSITION")+1);

			alarms = dbHelper.getAlarms();
			Log.d("DIET", "alarms size post: "+alarms.size());
			for(int i=0; i<alarms.size(); i++){
				Log.d("DIET", "alarm code post: " + alarms.get(i).getCode());
			}

			if(!viewSwitchButtonLeft.isSelected()){



				if(	(Integer.parseInt(from.getText().toString()) == 0) 
						|| (Integer.parseInt(to.getText().toString()) == 0) 
						|| (Integer.parseInt((everyCheckBox.isChecked() ? every : times).getText().toString()) == 0)){
					Toast.makeText(getView().getContext(), getString(R.string.incorrect_data), Toast.LENGTH_SHORT).show();
				}else{
					cancelAllAlarms(position);
					if(everyCheckBox.isChecked()){
						// Only the chosen option is stored nonzero: every here and times in the
						// other branch. That is how onActivityCreated knows which checkbox to
						// restore.
						Day day = new Day(position, position,
								dayNameActivator.isChecked(), false,
								viewSwitchButtonLeft.isSelected(),
								false, 0, 0,
								Integer.parseInt(every.getText().toString()), 0,
								BasicFragment.hourOfDay(getView().getContext(), from, hourFormatFrom),
								BasicFragment.hourOfDay(getView().getContext(), to, hourFormatTo));

						dbHelper.insertDaySchedule(day);
						Log.d("DIET", "position inserted " + position);
						// setAllAlarms gets the raw picker numbers for from and to and does the
						// 12-hour conversion itself with hourFormatFrom and hourFormatTo.
						setAllAlarms(BasicFragment.MODE.HOUR_MODE, Integer.parseInt(every.getText().toString()),
								Integer.parseInt(from.getText().toString()),
								Integer.parseInt(to.getText().toString()));

					}else if(timesCheckBox.isChecked()){
						Day day = new Day(position, position,
								dayNameActivator.isChecked(), false,
								viewSwitchButtonLeft.isSelected(),
								false, 0, 0, 0,
								Integer.parseInt(times.getText()
										.toString()),
										BasicFragment.hourOfDay(getView().getContext(), from, hourFormatFrom),
										BasicFragment.hourOfDay(getView().getContext(), to, hourFormatTo));

						dbHelper.insertDaySchedule(day);

						Log.d("DIET", "position inserted " + position);
						setAllAlarms(BasicFragment.MODE.TIME_MODE, Integer.parseInt(times.getText().toString()),
								Integer.parseInt(from.getText().toString()),
								Integer.parseInt(to.getText().toString()));
					}
				}


			}

			alarms = dbHelper.getAlarms();
			Log.d("DIET", "alarms size post: "+alarms.size());
			for(int i=0; i<alarms.size(); i++){
				Log.d("DIET", "alarm code post: " + alarms.get(i).getCode());
			}

			return null;
		}

	}



	/**
	 * Lint is suppressed because this fragment takes a constructor argument. It keeps the meal's
	 * position in its arguments and reaches the day page's meal list and adapter as its target
	 * fragment, so the framework can re-create it, as after a rotation.
	 */
	@SuppressLint("ValidFragment")
	public static class TimePickerFragment extends DialogFragment	implements TimePickerDialog.OnTimeSetListener {

		public TimePickerFragment(){
		}

		public TimePickerFragment(int position){
			Bundle args = new Bundle();
			args.putInt("MEAL_POSITION", position);
			setArguments(args);
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			Log.e("IMPORT", "is24hourFormat? "+ DateFormat.is24HourFormat(getActivity()));
			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute,
					DateFormat.is24HourFormat(getActivity()));
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			int position = getArguments().getInt("MEAL_POSITION");
			ArrayList<Meal> mealsArray = ((DayFragment) getTargetFragment()).mealsArray;
			// In 12-hour mode an hour past 12 is stored as 1 to 11 with the PM flag, so 15 becomes
			// 3 PM; 12 stays 12 without PM and 0 stays 0. SetAlarmsMealsTask reverses this when it
			// sets the alarm.
			if(!DateFormat.is24HourFormat(getActivity()) && hourOfDay > 12){
				hourOfDay -= 12;
				mealsArray.get(position).setPM(true);
			}else{
				mealsArray.get(position).setPM(false);
			}
			mealsArray.get(position).setHours(hourOfDay);
			mealsArray.get(position).setMinutes(minute);
			mealsArray.get(position).setSet(true);
			
			((DayFragment) getTargetFragment()).adapter.notifyDataSetChanged();
		}

	}

	/**
	 * For day ids 1 to 7, cancels each day's alarms and writes a Day row with every flag false and
	 * every number zero.
	 */
	private void resetAllAlarms(){
		for(int i=1; i<=7; i++){
			cancelAllAlarms(i);
			Day day = new Day(i, i, false, false, false, false, 0, 0, 0, 0, 0, 0);
			dbHelper.insertDaySchedule(day);

		}

	}

	/**
	 * Rebuilds each stored alarm's PendingIntent with the same receiver class and request code
	 * that setAlarm used; PendingIntent matching ignores extras, so the cancel works without them.
	 * The list is read once before any row is deleted, so deletes do not shift the loop.
	 */
	private void cancelAllAlarms(int id) {
		ArrayList<Alarm> alarms = dbHelper.getAlarms();

		for(int i=0; i<alarms.size(); i++){
			if(alarms.get(i).getDayId()==id){
				Intent intent = new Intent(getView().getContext(), AlarmReceiver.class);
				AlarmManager am = (AlarmManager) getView().getContext().getSystemService(Context.ALARM_SERVICE);
				PendingIntent sender = PendingIntent.getBroadcast(getView().getContext(), alarms.get(i).getCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				am.cancel(sender);

				dbHelper.deleteExistingAlarm(alarms.get(i).getCode(), alarms.get(i).getDayId());


			}
		}

	}

	/**
	 * timeStamp is the gap in hours in HOUR_MODE and the number of alarms in TIME_MODE; submit
	 * rejects a zero value, so the division in TIME_MODE never gets a zero.
	 */
	private void setAllAlarms(BasicFragment.MODE mode, int timeStamp, int from, int to){
		int period;
		int toFixed = 0;
		int fromFixed = 0;

		if(DateFormat.is24HourFormat(getView().getContext())){
			toFixed = to;
			fromFixed = from;
		}else{
			// In 12-hour mode, PM adds 12, so 3 PM becomes 15; 12 AM is 0 and 12 PM is 12. The
			// AM/PM comes from the picker, or from showHour when a saved schedule is shown.
			if(hourFormatTo.equalsIgnoreCase("AM")){
				toFixed = to%12;
			}else if(hourFormatTo.equalsIgnoreCase("PM")){
				toFixed = to%12+12;
			}

			if(hourFormatFrom.equalsIgnoreCase("AM")){
				fromFixed = from%12;
			}else if(hourFormatFrom.equalsIgnoreCase("PM")){
				fromFixed = from%12+12;
			}
		}

		// The window length in hours; it is negative when the to hour is earlier than the from
		// hour.
		period = toFixed - fromFixed;

		ArrayList<Integer> alarmTimes = new ArrayList<Integer>();

		switch(mode){
		// From 8, to 20, every 4 gives 8, 12, 16, 20: the loop stops once 24 passes toFixed. When
		// to is before from, only the from hour is added.
		case HOUR_MODE: {
			Log.d("DIET", "every few hours");
			//every few hours 
			alarmTimes.add(fromFixed);
			int temp = fromFixed+timeStamp;
			while(temp<=toFixed){
				alarmTimes.add(temp);
				temp += timeStamp;
			}
		}break;
		// From 8, to 20, three times gives a gap of 4 and alarms at 12, 16, 20, so none falls on
		// the from hour. From 9 to 10, four times: the period of 1 is below 4, so the gap becomes
		// 60/4 = 15 minutes and the values are 15, 30, 45, 60.
		case TIME_MODE: {
			Log.d("DIET", "few times per period");
			//few times per period
			int timeGap = period / timeStamp;
			int temp = fromFixed + timeGap;
			if(period < timeStamp){
				timeGap = ((period*60) / timeStamp);
				temp = timeGap;
			}
			for(int i=0; i<timeStamp; i++){
				alarmTimes.add(temp);
				temp = temp + timeGap;
			}
		}break;
		default:break;
		}

		Bundle b = getArguments();
		int pos = b.getInt("POSITION");

		for(int i=0; i<alarmTimes.size(); i++){
			Log.d("DIET", "dayId: " + pos + " alarm no: " + i + " alarm time: " + alarmTimes.get(i)+"");
			// In TIME_MODE, when the window is shorter than the count, alarmTimes holds minute
			// offsets from fromFixed. Otherwise it holds whole hours at minute 0.
			if(mode == BasicFragment.MODE.TIME_MODE && period < timeStamp)	{
				Log.d("DIET", "timestamp > period");
				setAlarm(fromFixed, alarmTimes.get(i), getString(R.string.app_name));
			}else{
				Log.d("DIET", "timestamp < period");
				setAlarm(alarmTimes.get(i), 0, getString(R.string.app_name));
			}
		}

	}

	/**
	 * Finds the minutes from now until hour:minute on this page's weekday and adds a week if that
	 * time has passed. It stores that offset with the day id and uses it as the PendingIntent
	 * request code, then schedules an RTC_WAKEUP alarm that repeats every seven days.
	 */
	private void setAlarm(int hour, int minute, String name){
		//get instance of calendar
		Calendar cal = Calendar.getInstance();
		Bundle b = getArguments();
		//get current day
		int currentDay = cal.get(Calendar.DAY_OF_WEEK);
		int currentHour = cal.get(Calendar.HOUR_OF_DAY);
		int currentMinute = cal.get(Calendar.MINUTE);
		
		Log.d("DIET", "current day submit: "+currentDay);
		// fragment positions start at Monday, Calendar.DAY_OF_WEEK starts at Sunday
		int setDay; 
		// POSITION 0 (Monday) maps to 2, Calendar.MONDAY, and POSITION 6 (Sunday) maps to 1,
		// Calendar.SUNDAY.
		if(b.getInt("POSITION") == 6){
			setDay = 1;
		}else{
			setDay = b.getInt("POSITION") + 2;
		}
		int hourDiff = hour - currentHour;
		int minuteDiff = minute - currentMinute;
		int dayDiff = 0;
		// The day gap always wraps forward into 0 to 6 days: from Friday (6) to Monday (2) gives 7
		// - 6 + 2 = 3.
		if(currentDay<=setDay){
			dayDiff = setDay - currentDay;
		}else{
			dayDiff = 7 - currentDay + setDay;
		}

		// On the same day, an alarm at 8:00 set at 10:30 gives 0 + (-2)*60 - 30 = -150, so the
		// branch below uses 10080 - 150 = 9930 minutes, next week's 8:00.
		int differenceInMinutes = dayDiff*24*60 + hourDiff*60 + minuteDiff;
		
		Log.d("DIET", "diff day: "+ dayDiff);
		Log.d("DIET", "diff hour: "+ hourDiff);
		Log.d("DIET", "diff minutes: "+ minuteDiff);
		Log.d("DIET", "diff total calculated minutes: "+ differenceInMinutes);
		
		SharedPreferences pref = getView().getContext().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		int seconds = cal.get(Calendar.SECOND);
		Log.d("DIET", "current seconds: "+ seconds);
		Intent intent = new Intent(getView().getContext(), AlarmReceiver.class);
		// The message comes from the "PREFS" preferences and is empty if never saved; ALARM_TIME
		// is zero-padded, so hour 7 minute 5 gives "07:05".
		intent.putExtra("ALARM_MESSAGE", pref.getString("ALARM_MESSAGE", ""));
		intent.putExtra("ALARM_TITLE", name);
		String hourString, minuteString;
		if(hour<10){
			hourString = "0"+hour;
		}else{
			hourString = ""+hour;
		}
		if(minute<10){
			minuteString = "0"+minute;
		}else{
			minuteString = ""+minute;
		}
		intent.putExtra("ALARM_TIME", hourString+":"+minuteString);
		PendingIntent sender;
		
		if(differenceInMinutes<0){
			// time already passed this week, move to the same time next week
			int temp = 7*24*60 + differenceInMinutes;
			Log.d("DIET", "temp time minus: ");
			cal.add(Calendar.MINUTE, temp);
			// The request code is the minute offset from the moment of submitting; the database
			// row keeps it, which is the only way cancelAllAlarms can rebuild the PendingIntent
			// later. Two alarms at the same offset share one PendingIntent, and the later
			// setRepeating replaces the earlier one.
			dbHelper.insertNewAlarm(temp, b.getInt("POSITION")+1);
			sender = PendingIntent.getBroadcast(getView().getContext(), temp, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}else{
			cal.add(Calendar.MINUTE, differenceInMinutes);
			dbHelper.insertNewAlarm(differenceInMinutes, b.getInt("POSITION")+1);
			sender = PendingIntent.getBroadcast(getView().getContext(), differenceInMinutes, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// Removing the current seconds moves the trigger to second 0 of the target minute;
		// milliseconds are left as they are.
		cal.add(Calendar.SECOND, -seconds);
		
		AlarmManager am = (AlarmManager) getView().getContext().getSystemService(Context.ALARM_SERVICE);
		// INTERVAL_DAY*7 makes the alarm repeat weekly on the same weekday and time.
		am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY*7, sender);
	}
}
