/*
 * Main screen with an action bar of four tabs (home, scheduler, sounds, settings), each driven by
 * a listener that attaches its fragment class under a tag. Before the tabs are added, onCreate
 * opens the database, seeds or renames the meal and day tables through fillBaseTable, and logs
 * every stored alarm. The selected tab index survives recreation through the saved bundle. A
 * billing helper is rebuilt on each resume, results from child screens can finish this activity,
 * and destroying it ends the whole process.
 */
package com.rennenia.diettimer.tabbedmenu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rennenia.diettimer.HomeFragment;
import com.rennenia.diettimer.R;
import com.rennenia.diettimer.billing.BillingConfiguration;
import com.rennenia.diettimer.billing.BillingHelper;
import com.rennenia.diettimer.database.DatabaseHelper;
import com.rennenia.diettimer.database.DatabaseMapping;
import com.rennenia.diettimer.database.model.Day;
import com.rennenia.diettimer.tabbedmenu.scheduler.SchedulerFragment;
import com.rennenia.diettimer.tabbedmenu.scheduler.SchedulerFragmentListener;
import com.rennenia.diettimer.tabbedmenu.scheduler.extended.Alarm;
import com.rennenia.diettimer.tabbedmenu.settings.SettingsFragment;
import com.rennenia.diettimer.tabbedmenu.settings.SettingsFragmentListener;
import com.rennenia.diettimer.tabbedmenu.sounds.SoundsFragment;
import com.rennenia.diettimer.tabbedmenu.sounds.SoundsFragmentListener;

import java.util.ArrayList;
import java.util.Locale;

public class TabbedMenuActivity extends SherlockFragmentActivity {

    public static final String PREF_FILE_NAME = "PrefFile";
    /**
     * Used for both the request and the response: a child screen that returns 2 for request 2
     * finishes this activity.
     */
    private static final int CLOSE_APP_CODE = 2;
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    private static int RATE_POPUP_CODE = 2;
    private DatabaseHelper dbHelper;
    private ActionBar actionBar;
    private SharedPreferences preferences;
    /**
     * Set when request 2 comes back with response 5.
     */
    private boolean showOtherAppsAgain = false;
    private BillingHelper billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setIcon(R.drawable.logo);
        actionBar.setTitle(R.string.app_name);

        dbHelper = new DatabaseHelper(getApplicationContext(),
                DatabaseMapping.DB_NAME, null, DatabaseMapping.DB_VERSION);
        dbHelper.createDatabase(null);
        // Clearing empties the tables only before the first launch, when fillBaseTable inserts
        // their rows; later runs keep them and just rename meals.
        dbHelper.clearMealsAndDaysTables();
        // Must run after createDatabase, since fillBaseTable inserts and updates rows through
        // dbHelper.
        fillBaseTable();

        // Debug output only: writes each alarm's text to the error log.
        logOutAlarms();

        // Home Tab
        ActionBar.Tab homeTab = actionBar.newTab();
        homeTab.setText(getString(R.string.home_label));
        homeTab.setTabListener(new SchedulerFragmentListener(this,
                "home_tab", HomeFragment.class));
        actionBar.addTab(homeTab);

        // Scheduler Tab
        ActionBar.Tab schedulerTab = actionBar.newTab();
        schedulerTab.setText(getString(R.string.scheduler_label));
        schedulerTab.setTabListener(new SchedulerFragmentListener(this,
                "scheduler_tab", SchedulerFragment.class));
        actionBar.addTab(schedulerTab);

        // Sounds Tab
        ActionBar.Tab soundsTab = actionBar.newTab();
        soundsTab.setText(getString(R.string.sounds_label));
        soundsTab.setTabListener(new SoundsFragmentListener(this,
                "sounds_tab", SoundsFragment.class));
        actionBar.addTab(soundsTab);

        // Settings Tab
        ActionBar.Tab settingsTab = actionBar.newTab();
        settingsTab.setText(getString(R.string.settings_label));
        settingsTab.setTabListener(new SettingsFragmentListener(this,
                "settings_tab", SettingsFragment.class));
        actionBar.addTab(settingsTab);

        actionBar.show();

        // A saved index restores the tab that was showing. The tabs must already be added, because
        // the index refers to their order.
        if (savedInstanceState != null) {
            int index = savedInstanceState.getInt("SELECTED_TAB_INDEX");
            actionBar.setSelectedNavigationItem(index);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the selected tab's position, 0 to 3 in the order the tabs were added, which
        // onCreate reads back.
        outState.putInt("SELECTED_TAB_INDEX", getSupportActionBar()
                .getSelectedTab().getPosition());
    }

    /**
     * Keeps meal and day names in the device language, using the separate "PREFS" file. The stored
     * display language is compared with the current one and overwritten at once when they differ.
     * On first launch seven meals and seven day names come from string resources, plus one
     * schedule row per day, and first_launch is cleared. On later runs a changed language rewrites
     * meals 1 to 7; day names are not rewritten.
     */
    private void fillBaseTable() {
        boolean langDiffers = false;
        SharedPreferences prefs = getSharedPreferences(
                "PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // With nothing stored, the fallback "default" is compared; the current language is saved
        // whenever the two strings differ.
        if (!prefs.getString("APP_LANGUAGE", "default").equals(
                Locale.getDefault().getDisplayLanguage())) {
            langDiffers = true;
            editor.putString("APP_LANGUAGE", Locale.getDefault()
                    .getDisplayLanguage());
            editor.commit();
        }

        if (prefs.getBoolean("first_launch", true)) {
            Log.d("IMPORT", "first launch");
            dbHelper.insertNewMeal(getString(R.string.breakfast));
            dbHelper.insertNewMeal(getString(R.string.second_breakfast));
            dbHelper.insertNewMeal(getString(R.string.brunch));
            dbHelper.insertNewMeal(getString(R.string.lunch));
            dbHelper.insertNewMeal(getString(R.string.dinner));
            dbHelper.insertNewMeal(getString(R.string.tea));
            dbHelper.insertNewMeal(getString(R.string.supper));

            dbHelper.insertNewDayName(getString(R.string.monday));
            dbHelper.insertNewDayName(getString(R.string.tuesday));
            dbHelper.insertNewDayName(getString(R.string.wednesday));
            dbHelper.insertNewDayName(getString(R.string.thursday));
            dbHelper.insertNewDayName(getString(R.string.friday));
            dbHelper.insertNewDayName(getString(R.string.saturday));
            dbHelper.insertNewDayName(getString(R.string.sunday));

            // Days 1 to 7 each get a schedule row built from i twice, with all flags false and all
            // numbers 0.
            for (int i = 1; i <= 7; i++) {
                Day day = new Day(i, i, false, false, false, false, 0, 0, 0, 0,
                        0, 0);
                dbHelper.insertDaySchedule(day);
            }
            editor.putBoolean("first_launch", false);
            editor.commit();
        } else if (langDiffers) {
            Log.d("IMPORT", "lang different");
            // Maps ids 1 to 7 onto names in the same order as the first-launch inserts, breakfast
            // first and supper last.
            dbHelper.updateMeal(1, getString(R.string.breakfast));
            dbHelper.updateMeal(2, getString(R.string.second_breakfast));
            dbHelper.updateMeal(3, getString(R.string.brunch));
            dbHelper.updateMeal(4, getString(R.string.lunch));
            dbHelper.updateMeal(5, getString(R.string.dinner));
            dbHelper.updateMeal(6, getString(R.string.tea));
            dbHelper.updateMeal(7, getString(R.string.supper));
        } else {
            Log.d("IMPORT", "lang not different");
        }

    }

    private void logOutAlarms() {

        ArrayList<Alarm> alarms = dbHelper.getAlarms();
        for (Alarm alarm : alarms) {
            Log.e("DIET", alarm.toString());
        }

    }

    @Override
    protected void onResume() {

        // A new helper replaces any earlier one on every resume. It is only constructed here, from
        // the BillingConfiguration values for the remove-ads item, market request, key and
        // preference file name.
        billingHelper = new BillingHelper(this,
                BillingConfiguration.getSkuRemoveAds(),
                BillingConfiguration.getMarketRequest(),
                BillingConfiguration.getPublicKey(),
                BillingConfiguration.getPrefFileName());

        super.onResume();
    }

    /**
     * Repeats the onCreate setup behind a progress dialog that cannot be cancelled. The dialog is
     * shown in onPreExecute and dismissed in onPostExecute after doInBackground returns.
     */
    class TabLoaderTask extends AsyncTask<Object, Object, Object> {

        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(TabbedMenuActivity.this);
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

            progress.dismiss();

            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object... params) {
            dbHelper = new DatabaseHelper(getApplicationContext(),
                    DatabaseMapping.DB_NAME, null, DatabaseMapping.DB_VERSION);
            dbHelper.createDatabase(null);
            dbHelper.clearMealsAndDaysTables();
            fillBaseTable();

            logOutAlarms();

            // Home Tab
            ActionBar.Tab homeTab = actionBar.newTab();
            // Tab labels here are fixed English text rather than the string resources used in
            // onCreate.
            homeTab.setText("Home");
            homeTab.setTabListener(new SchedulerFragmentListener(
                    TabbedMenuActivity.this, "home_tab",
                    HomeFragment.class));
            actionBar.addTab(homeTab);

            // Scheduler Tab
            ActionBar.Tab schedulerTab = actionBar.newTab();
            schedulerTab.setText("Scheduler");
            schedulerTab.setTabListener(new SchedulerFragmentListener(
                    TabbedMenuActivity.this, "scheduler_tab",
                    SchedulerFragment.class));
            actionBar.addTab(schedulerTab);

            // Sounds Tab
            ActionBar.Tab soundsTab = actionBar.newTab();
            soundsTab.setText("Sounds");
            soundsTab.setTabListener(new SoundsFragmentListener(
                    TabbedMenuActivity.this, "sounds_tab",
                    SoundsFragment.class));
            actionBar.addTab(soundsTab);

            // Settings Tab
            ActionBar.Tab settingsTab = actionBar.newTab();
            settingsTab.setText("Settings");
            settingsTab.setTabListener(new SettingsFragmentListener(
                    TabbedMenuActivity.this, "settings_tab",
                    SettingsFragment.class));
            actionBar.addTab(settingsTab);

            actionBar.show();

            return null;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.main_activity_layout, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.menu_settings:
                // Index 3 is the settings tab, the fourth one added in onCreate.
                actionBar.setSelectedNavigationItem(3);
                result = true;
                break;
            default:
                result = super.onMenuItemSelected(featureId, item);
                break;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Cancelled results are ignored. Of the rest, only request code 2 is acted on: response 2
        // closes this activity and response 5 sets showOtherAppsAgain.
        if (responseCode != Activity.RESULT_CANCELED) {
            if (requestCode == CLOSE_APP_CODE && responseCode == CLOSE_APP_CODE) {
                finish();
            }
            if (requestCode == CLOSE_APP_CODE && responseCode == 5) {
                showOtherAppsAgain = true;
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Runs pending finalizers, then kills this app's own process, so destroying this activity
        // also ends every other component and thread in that process.
        System.runFinalization();
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }
}
