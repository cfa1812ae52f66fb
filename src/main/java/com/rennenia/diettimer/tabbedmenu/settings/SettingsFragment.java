/*
 * Settings screen that stores alarm options in the private preferences file PREFS_FILENAME and
 * edits meal names and day schedules through a DatabaseHelper. onCreateView inflates the layout,
 * binds the widgets and routes their clicks to onClick. onActivityCreated then creates the helper
 * and prefs, copies stored values into the widgets, builds the meal list and attaches keyboard and
 * text listeners, so it must run before any handler that uses helper or prefs. A submit button's
 * selected state marks its field as saved: edits clear it and successful saves set it. onResume
 * either removes the ad or loads one, and the reset button cancels the pending alarms for days 1
 * to 7 and writes empty schedules for them.
 */
package com.rennenia.diettimer.tabbedmenu.settings;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.rennenia.diettimer.R;
import com.rennenia.diettimer.alarmreceiver.AlarmReceiver;
import com.rennenia.diettimer.billing.BillingConfiguration;
import com.rennenia.diettimer.billing.BillingHelper;
import com.rennenia.diettimer.database.DatabaseHelper;
import com.rennenia.diettimer.database.DatabaseMapping;
import com.rennenia.diettimer.database.model.Day;
import com.rennenia.diettimer.tabbedmenu.scheduler.extended.Alarm;
import com.rennenia.diettimer.tabbedmenu.scheduler.extended.MealName;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class SettingsFragment extends SherlockFragment implements
		View.OnClickListener {

	/**
	 * Every key below is read from and written to this one private preferences file; the constants
	 * are public, so the same file and keys can be named outside this fragment.
	 */
	public static final String PREFS_FILENAME = "PREFS";

	public static final String SOUNDS = "SOUNDS";
	public static final String VIBRATIONS = "VIBRATIONS";
	public static final String ALARM_TITLE = "ALARM_TITLE";
	public static final String ALARM_MESSAGE = "ALARM_MESSAGE";
	public static final String ALARM_TIME = "ALARM_TIME";
	/**
	 * Stored as an int; 10 is used whenever the value is missing or not positive.
	 */
	public static final String RINGING_DURATION = "RINGING_DURATION";

	private DatabaseHelper helper;
	private View rootView;
	private CheckBox sound;
	private CheckBox vibrations;
	private EditText time;
	private EditText text;
	private Button submitTime;
	private Button submitText;
	private Button resetAlarmsButton;
	private LinearLayout mealsListLayout;
	private ListView mealsList;
	private SharedPreferences prefs;
	/**
	 * Rebuilt on every onResume, before removeAds reads it.
	 */
	private BillingHelper billingHelper;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.settings_fragment_layout,
				container, false);
		mealsListLayout = (LinearLayout) rootView
				.findViewById(R.id.notifications_meals_list);

		sound = (CheckBox) rootView.findViewById(R.id.settings_sounds);
		sound.setOnClickListener(this);
		vibrations = (CheckBox) rootView.findViewById(R.id.settings_vibrations);
		vibrations.setOnClickListener(this);
		text = (EditText) rootView.findViewById(R.id.settings_notifications_text_et);

		time = (EditText) rootView
				.findViewById(R.id.settings_notifications_time_et);
		time.setOnClickListener(this);

		submitText = (Button) rootView
				.findViewById(R.id.settings_submit_text_button);
		submitText.setOnClickListener(this);

		submitTime = (Button) rootView
				.findViewById(R.id.settings_submit_time_button);
		submitTime.setOnClickListener(this);
		
		resetAlarmsButton = (Button) rootView
				.findViewById(R.id.settings_reset_all_alarms_button);
		resetAlarmsButton.setOnClickListener(this);
		return rootView;
	}

	/**
	 * Appends one bold, clickable label per meal from the database to mealsListLayout without
	 * clearing it first, so a rebuild must call removeAllViews before this, as the edit dialog
	 * does; needs getView(), so it only works after onCreateView.
	 */
	private void getMealsList() {
		final ArrayList<MealName> array = helper.getMeals();
		for (final MealName mealName : array) {

			final TextView child = new TextView(getView().getContext());
			child.setText(mealName.getName());
			child.setClickable(true);
			child.setTextSize(18);
			child.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			child.setTextColor(getView().getResources().getColorStateList(
					R.color.extended_tabs_text_color_selector));

			child.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the meal id captured for this label and the label's current text,
					// which the dialog shows as the starting name.
					showMealEditDialog(mealName.getId(), child.getText()
							.toString());
				}
			});
			mealsListLayout.addView(child);
		}
	}

	/**
	 * Parses the entered ringing duration; unparsable input yields 0 so the
	 * default duration is stored instead.
	 */
	private int parseRingingDuration(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Created here rather than in onCreateView because getView() only returns the inflated
		// layout once onCreateView has finished.
		helper = new DatabaseHelper(getView().getContext(),
				DatabaseMapping.DB_NAME, null, DatabaseMapping.DB_VERSION);

		prefs = getView().getContext().getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);

		// The default is true, so sounds and vibrations count as on until the user unticks them.
		if (prefs.getBoolean(SOUNDS, true)) {
			sound.setChecked(true);
		} else {
			sound.setChecked(false);
		}

		if (prefs.getBoolean(VIBRATIONS, true)) {
			vibrations.setChecked(true);
		} else {
			vibrations.setChecked(false);
		}

		getMealsList();

		// A blank or missing message is not shown; only a non-blank stored message marks
		// submitText as saved, and the text is set before the watcher below exists, so loading it
		// does not clear that mark.
		if (prefs.getString(ALARM_MESSAGE, "").trim().length() > 0) {
			text.setText(prefs.getString(ALARM_MESSAGE, ""));
			submitText.setSelected(true);
		}

		// Saves the message from the keyboard the same way the submit button does, but leaves
		// submitText's selected state unchanged; a blank message stores nothing and returns false,
		// so the action is not consumed.
		text.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				// Other editor actions than Done, Go and Next are not handled, so false is returned
				// for them.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					SharedPreferences prefs = getView().getContext()
							.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
					if (text.getText().toString().trim().length() > 0) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(ALARM_MESSAGE, text.getText()
								.toString());
						editor.commit();
						result = true;
					}
				}
				return result;
			}
		});
		// Any edit clears the saved mark, so the button again shows that the field holds unsaved
		// text.
		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("DIET", "Text changed");
				submitText.setSelected(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		time.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("DIET", "Text changed");
				submitTime.setSelected(false);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		
		// This runs after the time watcher is attached, so setText clears submitTime's selection;
		// setSelected(true) must therefore come after it. A stored 0, for example, is shown as "0"
		// while 10 is written in its place.
		if (prefs.getInt(RINGING_DURATION, 10) > 0) {
			time.setText(prefs.getInt(RINGING_DURATION, 10) + "");
			submitTime.setSelected(true);
		} else {
			time.setText(prefs.getInt(RINGING_DURATION, 10) + "");
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(RINGING_DURATION, 10);
			editor.commit();
		}
		// Done, Go and Next always return true: a positive number is stored as it is, while input
		// such as "abc" or "-5" parses to 0 or below and 10 is stored instead.
		time.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					SharedPreferences prefs = getView().getContext()
							.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
					if (parseRingingDuration(time.getText().toString()) > 0) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt(RINGING_DURATION,
								parseRingingDuration(time.getText().toString()));
						editor.commit();
						result = true;
					} else {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt(RINGING_DURATION, 10);
						editor.commit();
						result = true;
					}
				}
				return result;
			}
		});
		// With no stored alarms the reset button starts selected, marking that there is nothing to
		// reset.
		ArrayList<Alarm> alarms = helper.getAlarms();
		if(alarms.size()==0){
			resetAlarmsButton.setSelected(true);
		}else{
			resetAlarmsButton.setSelected(false);
		}
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Opens an untitled single-line dialog prefilled with the current name; submitting stores the
	 * new name for id and rebuilds the meal list.
	 */
	private void showMealEditDialog(final int id, String string) {
		final Dialog dialog = new Dialog(getView().getContext());
		// A transparent window background, so only the dialog layout itself is drawn.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.edit_meal_name_dialog_layout);
		final EditText mealName = (EditText) dialog
				.findViewById(R.id.edit_meal_edit_text);
		mealName.setText(string);
		mealName.setSingleLine(true);
		Button submitButton = (Button) dialog
				.findViewById(R.id.edit_meal_button);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("DIET", "meal name: " + mealName.getText().toString());
				// Names are cut to their first 16 characters, so a 20-character entry is stored as
				// characters 0 to 15.
				if (mealName.getText().toString().length() > 16) {
					helper.updateMeal(id, mealName.getText().toString()
							.substring(0, 16));
				} else {
					helper.updateMeal(id, mealName.getText().toString());
				}
				// Cleared first because getMealsList only appends; without this every meal would
				// be listed twice.
				mealsListLayout.removeAllViews();
				getMealsList();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * A purchase hands the ad view to the billing helper; otherwise a fresh ad request is loaded
	 * into it.
	 */
	private void removeAds() {
		AdView advert = (AdView) rootView.findViewById(R.id.advert);
		if (billingHelper.checkIfAppPurchased()) {
			billingHelper.removeAds(advert);
		}else{
			AdRequest adRequest = new AdRequest.Builder().build();
			advert.loadAd(adRequest);
		}
	}

	@Override
	public void onResume() {
		// A new helper on each resume means the purchase state is checked again every time the
		// screen comes back.
		billingHelper = new BillingHelper(this.getView().getContext(), BillingConfiguration.getSkuRemoveAds(), BillingConfiguration.getMarketRequest(), BillingConfiguration.getPublicKey(), BillingConfiguration.getPrefFileName());
		removeAds();
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		SharedPreferences prefs = getView().getContext()
				.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		switch (v.getId()) {
		case R.id.settings_sounds:
			// The checkbox has already toggled when its click listener runs, so isChecked() gives
			// the new value to store.
			if (sound.isChecked()) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(SOUNDS, true);
				editor.commit();
			} else {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(SOUNDS, false);
				editor.commit();
			}
			break;
		case R.id.settings_vibrations:
			if (vibrations.isChecked()) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(VIBRATIONS, true);
				editor.commit();
			} else {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(VIBRATIONS, false);
				editor.commit();
			}

			break;
		// Tapping the duration field clears the saved mark before any text changes.
		case R.id.settings_notifications_time_et:
			submitTime.setSelected(false);
			break;
		case R.id.settings_submit_time_button:
			// Invalid or non-positive input stores 10 but leaves submitTime unselected, so the
			// field is not shown as saved.
			if (parseRingingDuration(time.getText().toString()) > 0) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(RINGING_DURATION,
						parseRingingDuration(time.getText().toString()));
				editor.commit();
				submitTime.setSelected(true);
			} else {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(RINGING_DURATION, 10);
				editor.commit();
			}
			break;
		case R.id.settings_notifications_text_et:
			submitText.setSelected(false);
			break;
		case R.id.settings_submit_text_button:
			if (text.getText().toString().trim().length() > 0) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(ALARM_MESSAGE, text.getText().toString());
				editor.commit();
				submitText.setSelected(true);
			}
			break;
		// Once every day is reset the button is marked selected, matching the no-alarms state set
		// in onActivityCreated.
		case R.id.settings_reset_all_alarms_button:
			resetAllAlarms();
			resetAlarmsButton.setSelected(true);
			break;
		default:
			break;
		}

	}

	/**
	 * For day numbers 1 through 7, cancels that day's alarms and then writes a Day built from the
	 * day number with every flag false and every count 0.
	 */
	private void resetAllAlarms() {
		for (int i = 1; i <= 7; i++) {
			cancelAllAlarms(i);
			Day day = new Day(i, i, false, false, false, false, 0 , 0 , 0 , 0 , 0 ,0);
			helper.insertDaySchedule(day);
		}
				
	}

	/**
	 * Rebuilds each matching alarm's PendingIntent with the same AlarmReceiver target and the
	 * alarm's code as request code, which is how AlarmManager identifies the pending alarm to
	 * cancel, then deletes that alarm's database row; the list is read once, so deletions do not
	 * shift the loop.
	 */
	private void cancelAllAlarms(int currentDay) {
		helper = new DatabaseHelper(getView().getContext(),
				DatabaseMapping.DB_NAME, null, DatabaseMapping.DB_VERSION);
		ArrayList<Alarm> alarms = helper.getAlarms();
		for (int i = 0; i < alarms.size(); i++) {
			if (alarms.get(i).getDayId() == currentDay) {
				Intent i1 = new Intent(getView().getContext(),
						AlarmReceiver.class);
				AlarmManager am = (AlarmManager) getView().getContext()
						.getSystemService(Context.ALARM_SERVICE);
				PendingIntent sender = PendingIntent.getBroadcast(getView().getContext(),
						alarms.get(i).getCode(), i1,
						PendingIntent.FLAG_UPDATE_CURRENT);
				am.cancel(sender);
				helper.deleteExistingAlarm(alarms.get(i).getCode(),
						alarms.get(i).getDayId());
			}
		}
	}
}
