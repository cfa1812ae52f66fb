package com.rennenia.diettimer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rennenia.diettimer.database.DatabaseHelper;
import com.rennenia.diettimer.numberpicker.NumberPicker;
import com.rennenia.diettimer.tabbedmenu.TabbedMenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.RingtoneStore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: start the app as a user does, work its tabs and dialogs, wait for its tasks. */
public final class App {

	private App() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs(String name) {
		return context().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static DatabaseHelper database() {
		return new DatabaseHelper(context(), "schedule_database.db", null, 1);
	}

	/** Sets the device clock to 24 or 12 hours. */
	public static void clock(int hours) {
		Settings.System.putString(context().getContentResolver(), Settings.System.TIME_12_24,
				String.valueOf(hours));
	}

	public static ActivityController<TabbedMenuActivity> start() {
		RingtoneStore.install(context());
		ActivityController<TabbedMenuActivity> controller =
				Robolectric.buildActivity(TabbedMenuActivity.class).setup();
		settle();
		return controller;
	}

	public static TabbedMenuActivity tab(ActivityController<TabbedMenuActivity> app, int index) {
		app.get().getSupportActionBar().setSelectedNavigationItem(index);
		settle();
		return app.get();
	}

	public static <T extends View> T view(TabbedMenuActivity activity, int id) {
		@SuppressWarnings("unchecked")
		T view = (T) activity.findViewById(id);
		assertTrue("no view " + activity.getResources().getResourceEntryName(id), view != null);
		return view;
	}

	public static void click(View view) {
		assertTrue(view.performClick());
		settle();
	}

	/** Waits for the AsyncTasks started so far, then runs what they posted to the main thread. */
	public static void settle() {
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			try {
				done.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Fills and submits the Basic form: a day range, Every or Times with its value, From and To. */
	public static void submitBasic(TabbedMenuActivity activity, int days, boolean every, int value, int from, int to) {
		click(view(activity, days));
		click(view(activity, every ? R.id.tab2_basic_every_cb : R.id.tab2_basic_times_cb));
		pick(view(activity, every ? R.id.tab2_basic_every_et : R.id.tab2_basic_times_et), value);
		pick(view(activity, R.id.tab2_basic_from_et), from);
		pick(view(activity, R.id.tab2_basic_to_et), to);
		click(view(activity, R.id.basic_submit_button));
	}

	/** Opens a number picker dialog with the given button, types the number and presses OK. */
	public static void pick(View button, int number) {
		pick(button, number, false);
	}

	/** The same, taking PM on the AM/PM pair when pm is set. */
	public static void pick(View button, int number, boolean pm) {
		click(button);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
		NumberPicker picker = (NumberPicker) layout.getChildAt(layout.getChildCount() - 1);
		((EditText) picker.getChildAt(1)).setText(String.valueOf(number));
		if (pm) {
			LinearLayout amPm = (LinearLayout) layout.getChildAt(layout.getChildCount() - 2);
			assertTrue(amPm.getChildAt(2).isShown() && amPm.getChildAt(2).performClick());
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

}
