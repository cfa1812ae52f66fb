/*
 * Lets the user set one alarm schedule for either all seven days or the five working days, stores
 * it per day through DatabaseHelper and registers weekly repeating AlarmManager broadcasts to
 * AlarmReceiver for it. On start, onActivityCreated reads the stored days and, when they form a
 * whole basic schedule, fills the form back in, with showHour turning stored 24-hour values into
 * the clock format in use. Edits go through onClick and showPickerDialog, which write the chosen
 * numbers into button texts and the AM or PM into hourFormatFrom and hourFormatTo. Submit
 * validates and starts SetAlarmsFreqTask, which for each day 1 to 7 writes a Day row, cancels that
 * day's old alarms and calls setAllAlarms. setAllAlarms works out the alarm times and hands each
 * to setAlarm, which computes a minute offset, stores it and schedules it weekly.
 */
package com.rennenia.diettimer.tabbedmenu.scheduler.basic;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.rennenia.diettimer.R;
import com.rennenia.diettimer.alarmreceiver.AlarmReceiver;
import com.rennenia.diettimer.billing.BillingHelper;
import com.rennenia.diettimer.database.DatabaseHelper;
import com.rennenia.diettimer.database.DatabaseMapping;
import com.rennenia.diettimer.database.model.Day;
import com.rennenia.diettimer.numberpicker.NumberPicker;
import com.rennenia.diettimer.tabbedmenu.scheduler.extended.Alarm;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every clickable view in the layout points back here, and onClick switches on the view id. Views
 * exist only after onCreateView, and dbHelper only after onActivityCreated, so nothing that
 * touches the database may run earlier.
 */
public class BasicFragment extends SherlockFragment implements View.OnClickListener {

    // views
    private View rootView;
    /**
     * Each option has a title, a button whose text is the value submit reads and, for every and
     * times, a checkbox that says which of the two is in use.
     */
    private TextView everyTitle;
    private Button every;
    private CheckBox everyCheckBox;
    private TextView timesTitle;
    private Button times;
    private CheckBox timesCheckBox;
    private TextView fromTitle;
    private Button from;
    private TextView toTitle;
    private Button to;
    /**
     * The selected state of submitButton means the form matches what was last saved; the selected
     * states of everydayButton and workingDaysButton pick the day set.
     */
    private Button submitButton;
    private Button everydayButton;
    private Button workingDaysButton;
    private AdView advert;
    /**
     * Used by the save task, cancelAllAlarms and setAlarm to read and write day and alarm rows.
     */
    private DatabaseHelper dbHelper;
    /**
     * Holds "AM" or "PM" as picked, or as restored, for the from or to hour on a 12-hour clock;
     * empty until then.
     */
    private String hourFormatFrom = "";
    private String hourFormatTo = "";
    private BillingHelper billingHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DietTimer", "Basic fragment create");
        // Views are looked up once and kept in fields; later code reads their text and their
        // selected or checked state as the form's data.
        rootView = inflater.inflate(R.layout.basic_fragment_layout, container, false);
        everydayButton = (Button) rootView.findViewById(R.id.tab2_basic_everyday_tv);
        everydayButton.setOnClickListener(this);
        workingDaysButton = (Button) rootView.findViewById(R.id.tab2_basic_workingday_tv);
        workingDaysButton.setOnClickListener(this);
        submitButton = (Button) rootView.findViewById(R.id.basic_submit_button);
        submitButton.setOnClickListener(this);
        // "every" views
        everyTitle = (TextView) rootView.findViewById(R.id.tab2_basic_every_tv);
        every = (Button) rootView.findViewById(R.id.tab2_basic_every_et);
        every.setOnClickListener(this);
        everyCheckBox = (CheckBox) rootView.findViewById(R.id.tab2_basic_every_cb);
        everyCheckBox.setOnClickListener(this);
        // "times" view
        timesTitle = (TextView) rootView.findViewById(R.id.tab2_basic_times_tv);
        times = (Button) rootView.findViewById(R.id.tab2_basic_times_et);
        times.setOnClickListener(this);
        timesCheckBox = (CheckBox) rootView.findViewById(R.id.tab2_basic_times_cb);
        timesCheckBox.setOnClickListener(this);
        // from views
        fromTitle = (TextView) rootView.findViewById(R.id.tab2_basic_from_tv);
        from = (Button) rootView.findViewById(R.id.tab2_basic_from_et);
        from.setOnClickListener(this);
        // to views
        toTitle = (TextView) rootView.findViewById(R.id.tab2_basic_to_tv);
        to = (Button) rootView.findViewById(R.id.tab2_basic_to_et);
        to.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // dbHelper is created here, so it is null until this callback has run.
        dbHelper = new DatabaseHelper(getView().getContext(),
                DatabaseMapping.DB_NAME, null, DatabaseMapping.DB_VERSION);
        ArrayList<Day> days = dbHelper.getDays();
        int count = 0;
        // With no stored days nothing is restored and the form keeps the layout's defaults. A
        // whole everyday schedule means all seven rows are basic and the first says everyday; a
        // working-day one means exactly five basic rows and a first row that is not everyday. Any
        // other mix restores nothing, and only the first row's values are read.
        if (days.size() > 0) {

            // count the days that use the basic schedule
            for (int i = 0; i < days.size(); i++)
                if (days.get(i).isBasic())
                    count++;

            // everyday
            if (count == 7 && days.get(0).isEveryday()) {
                // When the first row is not basic, only Everyday is preselected and the rest of
                // the form stays as laid out.
                if (days.get(0).isBasic()) {
                    // every
                    every.setText("" + days.get(0).getEvery());
                    // A stored count of 0 means this option was not in use: its checkbox is
                    // cleared and its button disabled and greyed. Grey #7e7e7e marks inactive
                    // views, and white button text with a black title marks active ones,
                    // throughout the fragment.
                    if (days.get(0).getEvery() == 0) {// it's disabled
                        every.setSelected(false);
                        everyCheckBox.setChecked(false);
                        every.setEnabled(false);
                        every.setTextColor(Color.parseColor("#7e7e7e"));
                        everyTitle.setTextColor(Color.parseColor("#7e7e7e"));
                    } else {
                        everyCheckBox.setChecked(true);
                        every.setSelected(true);
                        every.setTextColor(Color.parseColor("#FFFFFF"));
                        everyTitle.setTextColor(Color.parseColor("#000000"));
                    }
                    // times
                    times.setText("" + days.get(0).getTimes());
                    // Same rule as for every, applied to the times count.
                    if (days.get(0).getTimes() == 0) // it's disabled
                    {
                        times.setSelected(false);
                        timesCheckBox.setChecked(false);
                        times.setEnabled(false);
                        times.setTextColor(Color.parseColor("#7e7e7e"));
                        timesTitle.setTextColor(Color.parseColor("#7e7e7e"));
                    } else {
                        timesCheckBox.setChecked(true);
                        times.setSelected(true);
                        times.setTextColor(Color.parseColor("#FFFFFF"));
                        timesTitle.setTextColor(Color.parseColor("#000000"));
                    }
                    // from
                    hourFormatFrom = showHour(getView().getContext(), from, days.get(0).getFrom());
                    from.setSelected(true);
                    fromTitle.setTextColor(Color.parseColor("#000000"));
                    from.setTextColor(Color.parseColor("#FFFFFF"));
                    // to
                    hourFormatTo = showHour(getView().getContext(), to, days.get(0).getTo());
                    to.setTextColor(Color.parseColor("#FFFFFF"));
                    toTitle.setTextColor(Color.parseColor("#000000"));
                    to.setSelected(true);

                    // top views
                    if (days.get(0).isEveryday()) {
                        workingDaysButton.setSelected(false);
                        everydayButton.setSelected(true);
                    } else {
                        everydayButton.setSelected(false);
                        workingDaysButton.setSelected(true);
                    }
                    // Selected submit marks the restored form as matching the database.
                    submitButton.setSelected(true);
                } else {
                    everydayButton.setSelected(true);
                    workingDaysButton.setSelected(false);
                }
            } else {
                // The working-day case repeats the restore steps of the everyday branch, reading
                // the first row's values.
                if (count == 5 && !days.get(0).isEveryday()) {

                    if (days.get(0).isBasic()) {

                        // every
                        every.setText("" + days.get(0).getEvery());
                        if (days.get(0).getEvery() == 0) {// it's disabled
                            every.setSelected(false);
                            everyCheckBox.setChecked(false);
                            every.setEnabled(false);
                            every.setTextColor(Color.parseColor("#7e7e7e"));
                            everyTitle.setTextColor(Color.parseColor("#7e7e7e"));
                        } else {
                            everyCheckBox.setChecked(true);
                            every.setSelected(true);
                            every.setTextColor(Color.parseColor("#FFFFFF"));
                            everyTitle.setTextColor(Color.parseColor("#000000"));
                        }
                        // times
                        times.setText("" + days.get(0).getTimes());
                        if (days.get(0).getTimes() == 0) // it's disabled
                        {
                            times.setSelected(false);
                            timesCheckBox.setChecked(false);
                            times.setEnabled(false);
                            times.setTextColor(Color.parseColor("#7e7e7e"));
                            timesTitle.setTextColor(Color.parseColor("#7e7e7e"));
                        } else {
                            timesCheckBox.setChecked(true);
                            times.setSelected(true);
                            times.setTextColor(Color.parseColor("#FFFFFF"));
                            timesTitle.setTextColor(Color.parseColor("#000000"));
                        }
                        // from
                        hourFormatFrom = showHour(getView().getContext(), from, days.get(0).getFrom());
                        from.setSelected(true);
                        fromTitle.setTextColor(Color.parseColor("#000000"));
                        from.setTextColor(Color.parseColor("#FFFFFF"));
                        // to
                        hourFormatTo = showHour(getView().getContext(), to, days.get(0).getTo());
                        to.setTextColor(Color.parseColor("#FFFFFF"));
                        toTitle.setTextColor(Color.parseColor("#000000"));
                        to.setSelected(true);

                        // top views
                        if (days.get(0).isEveryday()) {
                            workingDaysButton.setSelected(false);
                            everydayButton.setSelected(true);
                        } else {
                            everydayButton.setSelected(false);
                            workingDaysButton.setSelected(true);
                        }
                        submitButton.setSelected(true);
                    } else {
                        everydayButton.setSelected(true);
                        workingDaysButton.setSelected(false);
                    }
                }
            }
        }

        // debug data
        count = 0;
        // Logs each stored day with its index; count is reused only as that index.
        for (Day day : days) {
            Log.d("DIET", "day " + count + ": " + day.toString());
            count++;
        }

        dbHelper.getDayNames();
        dbHelper.getMeals();

        removeAds();

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds and shows a dialog with a NumberPicker and, for the from and to hours on a 12-hour
     * clock, an AM / PM toggle. Nothing is saved here: OK writes the picked number into the button
     * that matches mode and, for FROM and TO, the AM or PM into hourFormatFrom or hourFormatTo,
     * which submit reads later.
     */
    private void showPickerDialog(final DIALOG_MODE mode) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(
                getView().getContext());
        final View layout = View.inflate(getView().getContext(),
                R.layout.number_picker_dialog_layout, null);
        final NumberPicker picker = new NumberPicker(getView().getContext());

        final TextView amSwitch = new TextView(getView().getContext());
        final TextView pmSwitch = new TextView(getView().getContext());
        final TextView divider = new TextView(getView().getContext());
        LinearLayout layoutChild = new LinearLayout(getView().getContext());

        amSwitch.setText("AM");
        amSwitch.setTextSize(20);
        amSwitch.setClickable(true);
        amSwitch.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        amSwitch.setTextColor(getView().getResources().getColorStateList(
                R.color.am_pm_color_selector));
        pmSwitch.setText("PM");
        pmSwitch.setTextSize(20);
        pmSwitch.setClickable(true);
        pmSwitch.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        pmSwitch.setTextColor(getView().getResources().getColorStateList(
                R.color.am_pm_color_selector));
        divider.setText(" / ");
        divider.setTextSize(20);
        divider.setClickable(false);
        divider.setTextColor(Color.parseColor("#cccccc"));
        picker.setGravity(Gravity.CENTER_HORIZONTAL);

        // Hours use 1 to 24 on a 24-hour clock, and 1 to 12 with the AM / PM row on a 12-hour
        // clock. The dialog always opens with AM selected, whatever was picked for that hour
        // before.
        if (mode == DIALOG_MODE.FROM || mode == DIALOG_MODE.TO) {
            if (DateFormat.is24HourFormat(getView().getContext())) {
                picker.setRange(1, 24);

                amSwitch.setVisibility(View.GONE);
                pmSwitch.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                picker.setRange(1, 12);

                amSwitch.setVisibility(View.VISIBLE);
                amSwitch.setSelected(true);
                pmSwitch.setVisibility(View.VISIBLE);
            }

        } else {
            // EVERY and TIMES never show AM / PM, but their range still follows the clock format:
            // 1 to 24 or 1 to 12.
            amSwitch.setVisibility(View.GONE);
            pmSwitch.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);

            if (DateFormat.is24HourFormat(getView().getContext()))
                picker.setRange(1, 24);
            else
                picker.setRange(1, 12);
        }
        // Clicking either label flips both, so on a 12-hour clock exactly one of AM and PM is
        // selected at any time, starting from AM.
        amSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (amSwitch.isSelected()) {
                    amSwitch.setSelected(false);
                    pmSwitch.setSelected(true);
                } else {
                    amSwitch.setSelected(true);
                    pmSwitch.setSelected(false);
                }

            }
        });

        pmSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pmSwitch.isSelected()) {
                    pmSwitch.setSelected(false);
                    amSwitch.setSelected(true);
                } else {
                    pmSwitch.setSelected(true);
                    amSwitch.setSelected(false);
                }
            }
        });

        // The AM / PM row goes above the picker in the inflated layout, whose root must be a
        // LinearLayout for the casts below to work.
        layoutChild.addView(amSwitch);
        layoutChild.addView(divider);
        layoutChild.addView(pmSwitch);

        layoutChild.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutChild.setOrientation(LinearLayout.HORIZONTAL);

        ((LinearLayout) layout).addView(layoutChild);
        ((LinearLayout) layout).addView(picker);

        // OK copies the picker's value into the target button, read as text from the picker's
        // second child cast to EditText.
        dialog.setPositiveButton(getString(R.string.ok_label),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (mode) {
                            case EVERY:
                                every.setText(((EditText) picker.getChildAt(1))
                                        .getText().toString());
                                every.setTextColor(Color.parseColor("#FFFFFF"));
                                every.setSelected(true);
                                break;
                            case TIMES:
                                times.setText(((EditText) picker.getChildAt(1))
                                        .getText().toString());
                                times.setTextColor(Color.parseColor("#FFFFFF"));
                                times.setSelected(true);
                                break;
                            case FROM:
                                from.setText(((EditText) picker.getChildAt(1))
                                        .getText().toString());
                                from.setTextColor(Color.parseColor("#FFFFFF"));
                                from.setSelected(true);

                                // On a 24-hour clock neither label is selected, so hourFormatFrom
                                // keeps its previous value; neither setAllAlarms nor hourOfDay
                                // reads it in that format.
                                if (amSwitch.isSelected())
                                    hourFormatFrom = amSwitch.getText()
                                            .toString();
                                else if (pmSwitch.isSelected())
                                    hourFormatFrom = pmSwitch.getText()
                                            .toString();

                                break;
                            case TO:
                                to.setText(((EditText) picker.getChildAt(1))
                                        .getText().toString());
                                to.setTextColor(Color.parseColor("#FFFFFF"));
                                to.setSelected(true);

                                if (amSwitch.isSelected())
                                    hourFormatTo = amSwitch.getText().toString();
                                else if (pmSwitch.isSelected())
                                    hourFormatTo = pmSwitch.getText()
                                            .toString();

                                break;
                        }
                        dialog.cancel();
                    }
                });
        dialog.setView(layout);
        dialog.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        // Every branch that changes the form first clears submitButton's selected state, so it
        // shows unsaved changes until the next save finishes.
        switch (v.getId()) {
            case R.id.tab2_basic_everyday_tv:
                // Everyday and Working days act as a pair: clicking either one flips both, so
                // after any click exactly one of them is selected.
                if (everydayButton.isSelected()) {
                    submitButton.setSelected(false);
                    everydayButton.setSelected(false);
                    workingDaysButton.setSelected(true);
                } else {
                    submitButton.setSelected(false);
                    everydayButton.setSelected(true);
                    workingDaysButton.setSelected(false);
                }
                break;

            case R.id.tab2_basic_workingday_tv:
                if (workingDaysButton.isSelected()) {
                    submitButton.setSelected(false);
                    workingDaysButton.setSelected(false);
                    everydayButton.setSelected(true);
                } else {
                    submitButton.setSelected(false);
                    workingDaysButton.setSelected(true);
                    everydayButton.setSelected(false);
                }
                break;
            case R.id.tab2_basic_every_cb:
                // The every and times checkboxes are kept exclusive: checking one enables and
                // selects its button and unchecks and disables the other, while unchecking one
                // switches to the other. A disabled button does not receive clicks, so only the
                // active count can be picked.
                if (everyCheckBox.isChecked()) {
                    // enable "every"
                    submitButton.setSelected(false);
                    every.setEnabled(true);
                    every.setSelected(true);
                    every.setTextColor(Color.parseColor("#FFFFFF"));
                    everyTitle.setTextColor(Color.parseColor("#000000"));

                    // disable "times"
                    times.setEnabled(false);
                    times.setSelected(false);
                    times.setTextColor(Color.parseColor("#7e7e7e"));
                    timesTitle.setTextColor(Color.parseColor("#7e7e7e"));
                    timesCheckBox.setChecked(false);
                } else {
                    submitButton.setSelected(false);
                    // enable "times"
                    times.setEnabled(true);
                    times.setSelected(true);

                    every.setTextColor(Color.parseColor("#7e7e7e"));
                    timesTitle.setTextColor(Color.parseColor("#000000"));
                    times.setTextColor(Color.parseColor("#FFFFFF"));

                    // disable "every"
                    every.setEnabled(false);
                    every.setSelected(false);
                    everyTitle.setTextColor(Color.parseColor("#7e7e7e"));
                    timesCheckBox.setChecked(true);
                }
                break;

            // Count and hour buttons only open the picker; the value lands in the button when OK
            // is pressed.
            case R.id.tab2_basic_every_et:
                submitButton.setSelected(false);
                showPickerDialog(DIALOG_MODE.EVERY);
                break;
            case R.id.tab2_basic_times_cb:
                if (timesCheckBox.isChecked()) {
                    submitButton.setSelected(false);
                    // enable "times"
                    times.setEnabled(true);

                    // disable "every"
                    every.setEnabled(false);
                    every.setTextColor(Color.parseColor("#7e7e7e"));
                    everyTitle.setTextColor(Color.parseColor("#7e7e7e"));
                    timesTitle.setTextColor(Color.parseColor("#000000"));

                    times.setSelected(true);
                    times.setTextColor(Color.parseColor("#FFFFFF"));
                    every.setSelected(false);
                    everyCheckBox.setChecked(false);
                } else {
                    submitButton.setSelected(false);
                    // enable "every"
                    every.setEnabled(true);

                    // disable "times"
                    times.setEnabled(false);

                    every.setSelected(true);
                    every.setTextColor(Color.parseColor("#FFFFFF"));
                    everyTitle.setTextColor(Color.parseColor("#000000"));
                    timesTitle.setTextColor(Color.parseColor("#7e7e7e"));
                    times.setTextColor(Color.parseColor("#7e7e7e"));
                    times.setSelected(false);
                    everyCheckBox.setChecked(true);
                }

                break;
            case R.id.tab2_basic_times_et:
                submitButton.setSelected(false);
                showPickerDialog(DIALOG_MODE.TIMES);
                break;
            case R.id.tab2_basic_from_et:
                submitButton.setSelected(false);
                showPickerDialog(DIALOG_MODE.FROM);
                break;
            case R.id.tab2_basic_to_et:
                submitButton.setSelected(false);
                showPickerDialog(DIALOG_MODE.TO);
                break;
            // Submit checks in order: a day set chosen, a mode chosen, then nonzero from, to and
            // active count, with a toast for each failure. The button texts must parse as integers
            // here. The nonzero count also keeps setAllAlarms from dividing by zero in TIME_MODE.
            case R.id.basic_submit_button:
                // schedule setAllAlarms
                if (everydayButton.isSelected() || workingDaysButton.isSelected()) {
                    if (everyCheckBox.isChecked() || timesCheckBox.isChecked()) {
                        if (Integer.parseInt(from.getText().toString()) != 0
                                && Integer.parseInt(to.getText().toString()) != 0
                                && Integer.parseInt((timesCheckBox.isChecked() ? times : every)
                                .getText().toString()) != 0) {

                            // INSERT IN DB
                            SetAlarmsFreqTask task = new SetAlarmsFreqTask();
                            // Saving runs in SetAlarmsFreqTask, which shows a progress dialog
                            // until it finishes.
                            task.execute("param1", "param2");

                        } else
                            Toast.makeText(getView().getContext(),
                                    getString(R.string.incorrect_data),
                                    Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getView().getContext(),
                                getString(R.string.nothing_check),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getView().getContext(),
                            getString(R.string.nothing_selected),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * Shows a progress dialog, writes the schedule and alarms, then marks submit as saved. It is a
     * raw AsyncTask, so its parameters and result are plain Objects; it reads no parameters and
     * returns null.
     */
    class SetAlarmsFreqTask extends AsyncTask {

        private ProgressDialog progress;
        private int lock = 2;

        @Override
        protected void onPreExecute() {
            // The user cannot cancel this dialog; onPostExecute is where it is dismissed.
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

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // doInBackground only posts this Runnable to the UI thread and returns; the
                // validation, database writes and alarm calls all run inside it on the UI thread,
                // where the views it reads can be touched.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Repeats submit's check on the values as they stand when this runs; on
                        // failure it shows the same toast and writes nothing.
                        if (Integer.parseInt(from.getText().toString()) != 0
                                && Integer.parseInt(to.getText().toString()) != 0
                                && Integer.parseInt((timesCheckBox.isChecked() ? times : every)
                                .getText().toString()) != 0) {
                            // Day ids run from 1 to 7, and setAlarm's mapping makes 1 to 5 Monday
                            // to Friday, 6 Saturday and 7 Sunday. For each day the row is written
                            // first, then old alarms are cancelled, then new ones set; cancelling
                            // after setting would remove the alarms and rows just created.
                            if (everydayButton.isSelected()) {
                                for (int i = 1; i <= 7; i++) {
                                    Day day;
                                    // Times mode hands the times count to setAllAlarms as
                                    // TIME_MODE and every mode hands the hour step as HOUR_MODE;
                                    // the count not in use is passed to Day as 0.
                                    if (timesCheckBox.isChecked()) {
                                        // times mode
                                        day = new Day(i, i, true, true, true, true, 0, 0, 0, Integer.parseInt(times.getText().toString()),
                                                hourOfDay(getView().getContext(), from, hourFormatFrom),
                                                hourOfDay(getView().getContext(), to, hourFormatTo));

                                        dbHelper.insertDaySchedule(day);

                                        cancelAllAlarms(i);
                                        // setAllAlarms takes the button numbers as shown and
                                        // applies hourFormatFrom and hourFormatTo itself, while
                                        // the stored row gets them already in 24-hour form from
                                        // hourOfDay.
                                        setAllAlarms(MODE.TIME_MODE,
                                                Integer.parseInt(times.getText().toString()),
                                                Integer.parseInt(from.getText().toString()),
                                                Integer.parseInt(to.getText().toString()), i);
                                    } else if (everyCheckBox.isChecked()) {
                                        // every mode
                                        day = new Day(i, i, true, true, true, true, 0, 0,
                                                Integer.parseInt(every.getText().toString()), 0,
                                                hourOfDay(getView().getContext(), from, hourFormatFrom),
                                                hourOfDay(getView().getContext(), to, hourFormatTo));
                                        dbHelper.insertDaySchedule(day);
                                        cancelAllAlarms(i);

                                        setAllAlarms(MODE.HOUR_MODE,
                                                Integer.parseInt(every.getText().toString()),
                                                Integer.parseInt(from.getText().toString()),
                                                Integer.parseInt(to.getText().toString()), i);

                                    }

                                }
                            } else {
                                // Working days run the same steps as the everyday loop for days 1
                                // to 5.
                                for (int i = 1; i <= 7; i++) {
                                    // Days 6 and 7 (Saturday and Sunday by setAlarm's mapping) get
                                    // an all-false, all-zero row, and their alarms are cancelled.
                                    if (i == 6 || i == 7) {
                                        // weekend days get an empty schedule
                                        Day day = new Day(i, i, false, false, false, false, 0, 0, 0, 0, 0, 0);
                                        // Writing an empty row and cancelling, with no new alarms,
                                        // clears any weekend schedule left from an earlier
                                        // everyday save.
                                        dbHelper.insertDaySchedule(day);
                                        cancelAllAlarms(i);
                                    } else {
                                        Day day;
                                        if (timesCheckBox.isChecked()) {
                                            // times mode
                                            day = new Day(i, i, true, true, true, false, 0, 0, 0, Integer.parseInt(times.getText().toString()), hourOfDay(getView().getContext(), from, hourFormatFrom),
                                                    hourOfDay(getView().getContext(), to, hourFormatTo));
                                            dbHelper.insertDaySchedule(day);
                                            cancelAllAlarms(i);

                                            setAllAlarms(MODE.TIME_MODE, Integer.parseInt(times.getText().toString()),
                                                    Integer.parseInt(from.getText().toString()),
                                                    Integer.parseInt(to.getText().toString()), i);
                                        } else if (everyCheckBox.isChecked()) {
                                            // every mode
                                            day = new Day(i, i, true, true, true, false, 0, 0,
                                                    Integer.parseInt(every.getText().toString()), 0,
                                                    hourOfDay(getView().getContext(), from, hourFormatFrom),
                                                    hourOfDay(getView().getContext(), to, hourFormatTo));
                                            dbHelper.insertDaySchedule(day);
                                            cancelAllAlarms(i);

                                            setAllAlarms(MODE.HOUR_MODE,
                                                    Integer.parseInt(every.getText().toString()),
                                                    Integer.parseInt(from.getText().toString()),
                                                    Integer.parseInt(to.getText().toString()), i);
                                        }
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(getView().getContext(),
                                    getString(R.string.incorrect_data),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (Exception exc) {
                // Only failures while posting the Runnable reach here; exceptions thrown inside
                // the Runnable run later on the UI thread, outside this try. They are printed and
                // the task still finishes.
                exc.printStackTrace();

            }

            // Returning lets onPostExecute run, which selects submit and dismisses the progress
            // dialog.
            return null;
        }
    }

    /**
     * Finds every stored alarm with this day id (1 to 7), cancels its AlarmManager broadcast and
     * deletes its row. The PendingIntent is rebuilt with the same receiver class and the stored
     * code as request code; Android matches PendingIntents by request code and intent without
     * extras, so it matches the one setAlarm made.
     */
    private void cancelAllAlarms(int dayId) {
        ArrayList<Alarm> alarms = dbHelper.getAlarms();
        for (int i = 0; i < alarms.size(); i++) {
            if (alarms.get(i).getDayId() == dayId) {
                Intent intent = new Intent(getView().getContext(),
                        AlarmReceiver.class);
                AlarmManager am = (AlarmManager) getView().getContext()
                        .getSystemService(Context.ALARM_SERVICE);

                PendingIntent sender = PendingIntent.getBroadcast(getView()
                                .getContext(), alarms.get(i).getCode(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                am.cancel(sender);
                dbHelper.deleteExistingAlarm(alarms.get(i).getCode(),
                        alarms.get(i).getDayId());
            }

        }
    }


    /**
     * Turns one day's settings into alarm times and schedules each through setAlarm. timeStamp is
     * the hour step in HOUR_MODE and the number of alarms in TIME_MODE; from and to are the button
     * numbers as shown, and dayId is 1 to 7.
     */
    private void setAllAlarms(MODE mode, int timeStamp, int from, int to,
                              int dayId) {

        // In 12-hour mode PM adds 12, so 3 PM becomes 15; 12 AM is 0 and 12 PM is 12. The AM or PM
        // comes from the picker, or from showHour when a saved schedule is shown.
        int toFixed = 0, fromFixed = 0;

        // On a 12-hour clock, a format string that is neither AM nor PM leaves that hour at 0.
        if (DateFormat.is24HourFormat(getView().getContext())) {
            // 24-hour clock: hours are used as they are
            toFixed = to;
            fromFixed = from;
        } else {
            // 12-hour clock: convert "to" to 24-hour form
            if (hourFormatTo.equalsIgnoreCase("AM"))
                toFixed = to % 12;
            else if (hourFormatTo.equalsIgnoreCase("PM"))
                toFixed = to % 12 + 12;

            // 12-hour clock: convert "from" to 24-hour form
            if (hourFormatFrom.equalsIgnoreCase("AM"))
                fromFixed = from % 12;
            else if (hourFormatFrom.equalsIgnoreCase("PM"))
                fromFixed = from % 12 + 12;
        }

        // period is the span in whole hours; a to at or before from makes it zero or negative.
        int period = toFixed - fromFixed;
        ArrayList<Integer> alarmTimes = new ArrayList<Integer>();

        switch (mode) {
            // HOUR_MODE always adds fromFixed, then one entry every timeStamp hours while still
            // before toFixed. Example: from 8 to 20 with a step of 3 gives 8, 11, 14 and 17,
            // leaving 20 out. With to at or before from, only fromFixed is set.
            case HOUR_MODE:
                // every few hours
                Log.d("DIET", "every few hours");
                int temp1 = fromFixed;
                alarmTimes.add(temp1);
                temp1 = temp1 + timeStamp;
                while (temp1 < toFixed) {
                    alarmTimes.add(temp1);
                    temp1 = temp1 + timeStamp;
                }
                break;
            // TIME_MODE spreads timeStamp alarms over the period, the first one gap after from.
            // Example: 8 to 20 with 4 alarms gives a gap of 3 and hours 11, 14, 17 and 20. If
            // period is shorter than the count, the gap is in minutes and entries start from 0: 8
            // to 10 with 4 alarms gives 30, 60, 90 and 120.
            case TIME_MODE:
                // few times per period
                Log.d("DIET", "few times per period");
                int timeGap = period / timeStamp;
                int temp2 = fromFixed + timeGap;
                if (period < timeStamp) {
                    timeGap = (period * 60) / timeStamp;
                    temp2 = timeGap;
                }
                for (int i = 0; i < timeStamp; i++) {
                    alarmTimes.add(temp2);
                    temp2 += timeGap;
                }
                break;
        }

        getArguments();
        // The same period < timeStamp test as in TIME_MODE decides what each entry means. When it
        // is true there, an entry is minutes past fromFixed. Otherwise, and always in HOUR_MODE,
        // it is a whole hour at minute 0.
        for (int i = 0; i < alarmTimes.size(); i++)
            if (mode == MODE.TIME_MODE && period < timeStamp) {
                Log.d("DIET", "timestamp > period");
                // Minute entries go out with fromFixed as the hour; setAlarm adds minutes past 59
                // into its offset, so hour 8 with 90 fires at 9:30. dayId - 1 is the 0-to-6 index
                // setAlarm expects.
                setAlarm(fromFixed, alarmTimes.get(i),
                        getString(R.string.app_name), (dayId - 1));
            } else {
                Log.d("DIET", "timestamp < period");
                setAlarm(alarmTimes.get(i), 0,
                        getString(R.string.app_name), (dayId - 1));
            }

    }

    /**
     * Schedules one weekly alarm for the given hour and minute on day index dayId (0 Monday to 6
     * Sunday) and stores it. It measures the minutes from now to the next such moment, uses that
     * count both as the stored alarm value and as the PendingIntent request code, and starts the
     * repeat at now plus that offset.
     */
    private void setAlarm(int hour, int minute, String name, int dayId) {
        // get current time
        Calendar cal = Calendar.getInstance();

        int currentDay = cal.get(Calendar.DAY_OF_WEEK);
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        int currentMinute = cal.get(Calendar.MINUTE);

        int setDay;
        // Maps the 0-to-6 index to Calendar's DAY_OF_WEEK, where Sunday is 1 and Monday 2: index 6
        // becomes 1 and the others add 2, so 0 is Monday (2) and 5 Saturday (7).
        if (dayId == 6)
            setDay = 1;
        else
            setDay = dayId + 2;

        int hourDiff = hour - currentHour;
        int minuteDiff = minute - currentMinute;
        int dayDiff;

        // Days forward to setDay, wrapping past Saturday. Example: Friday (6) to Monday (2) is (7
        // - 6) + 2 = 3. A later weekday never wraps, so dayDiff is 0 only for today.
        if (currentDay <= setDay) {
            dayDiff = setDay - currentDay;
        } else {
            dayDiff = (7 - currentDay) + setDay;
        }

        // Hour and minute differences may be negative and are simply added. Example: Wednesday
        // 14:45 to Thursday 9:00 is 1440 - 300 - 45 = 1095 minutes. The total is negative only
        // when the day is today and the time has already gone.
        int differenceInMinutes = (dayDiff * 24 * 60) + (hourDiff * 60) + minuteDiff;

        Log.d("DIET", "diff day: " + dayDiff);
        Log.d("DIET", "diff hour: " + hourDiff);
        Log.d("DIET", "diff minutes: " + minuteDiff);
        Log.d("DIET", "diff total calculated minutes: " + differenceInMinutes);

        SharedPreferences pref = getView().getContext().getSharedPreferences(
                "PREFS", Context.MODE_PRIVATE);

        // The message comes from the PREFS shared preferences, empty if none is stored; the title
        // is the name passed in and the time is sent as zero-padded hour and minute.
        Intent intent = new Intent(getView().getContext(), AlarmReceiver.class);
        intent.putExtra("ALARM_MESSAGE",
                pref.getString("ALARM_MESSAGE", ""));
        intent.putExtra("ALARM_TITLE", name);
        String hourString, minuteString;

        if (hour < 10)
            hourString = "0" + hour;
        else
            hourString = "" + hour;
        if (minute < 10)
            minuteString = "0" + minute;
        else
            minuteString = "" + minute;

        intent.putExtra("ALARM_TIME", hourString + ":" + minuteString);

        PendingIntent sender;

        // Example: on Monday at 10:30, a Monday 8:00 alarm gives -150, so the offset becomes 10080
        // - 150 = 9930 minutes.
        if (differenceInMinutes < 0) {
            // time already passed this week, schedule it for next week
            int temp = ((7 * 24 * 60) + differenceInMinutes);
            Log.d("DIET", "temp time minus: ");
            cal.add(Calendar.MINUTE, temp);
            // dayId + 1 stores the same 1-to-7 id that cancelAllAlarms searches for.
            dbHelper.insertNewAlarm(temp, (dayId + 1));
            sender = PendingIntent.getBroadcast(getView().getContext(),
                    temp, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // In both branches the stored minute offset is also the PendingIntent request code.
            // cancelAllAlarms rebuilds the broadcast from the stored code, so the two must stay
            // equal for the cancel to find it.
            cal.add(Calendar.MINUTE, differenceInMinutes);
            dbHelper.insertNewAlarm(differenceInMinutes, (dayId + 1));
            sender = PendingIntent.getBroadcast(getView().getContext(),
                    differenceInMinutes, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Adding the offset to the current time keeps its seconds; subtracting them starts the
        // alarm at the top of its minute.
        int seconds = cal.get(Calendar.SECOND);
        Log.d("DIET", "current seconds: " + seconds);
        cal.add(Calendar.SECOND, -seconds);

        AlarmManager am = (AlarmManager) getView().getContext()
                .getSystemService(Context.ALARM_SERVICE);

        // Repeats every seven days from that first time; RTC_WAKEUP uses wall-clock time and wakes
        // the device.
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                (AlarmManager.INTERVAL_DAY * 7), sender);

    }

    /**
     * The hour that a from or to button shows, in 24-hour form, as the schedule is stored: on a
     * 12-hour clock the AM or PM picked with it applies, so 12 AM is 0 and 8 PM is 20.
     */
    public static int hourOfDay(Context context, TextView button, String hourFormat) {
        // The button text must parse as an integer; on a 12-hour clock any format other than PM
        // counts as AM.
        int hour = Integer.parseInt(button.getText().toString());
        if (DateFormat.is24HourFormat(context))
            return hour;
        return hour % 12 + (hourFormat.equalsIgnoreCase("PM") ? 12 : 0);
    }

    /**
     * Shows a stored 24-hour hour on a from or to button, as 1 to 12 on a 12-hour clock, and
     * returns its AM or PM for setAllAlarms ("" on a 24-hour clock, where none is read).
     */
    public static String showHour(Context context, TextView button, int hour) {
        // On a 12-hour clock 0 and 12 both show as 12; 0 to 11 are AM and 12 upward PM. Example: 0
        // shows 12 AM and 13 shows 1 PM.
        if (DateFormat.is24HourFormat(context)) {
            button.setText("" + hour);
            return "";
        }
        button.setText("" + (hour % 12 == 0 ? 12 : hour % 12));
        return hour < 12 ? "AM" : "PM";
    }

    /**
     * Which button a picker dialog fills when OK is pressed.
     */
    public enum DIALOG_MODE {EVERY, TIMES, FROM, TO}

    /**
     * How setAllAlarms reads its count: HOUR_MODE as hours between alarms, TIME_MODE as the number
     * of alarms in the period.
     */
    public enum MODE {HOUR_MODE, TIME_MODE}

    private void removeAds() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
