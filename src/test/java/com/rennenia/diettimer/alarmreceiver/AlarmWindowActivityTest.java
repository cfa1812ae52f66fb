/*
 * Tests the alarm path, from a schedule saved through the real screens to the window that an alarm
 * opens. Each test starts with a 24-hour clock, a saved message and an every-day Basic schedule.
 * It then fires the next alarm through Robolectric's AlarmManager shadow and builds the
 * AlarmWindowActivity that the receiver started. Ringing is read from SoundsHelper's static
 * ringtone field by reflection, and vibration and the wake lock are read from their shadows. This
 * lets the tests check the window's text, the way lifecycle events stop the ringing, and the order
 * of the pop-ups without a device.
 */
package com.rennenia.diettimer.alarmreceiver;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rennenia.diettimer.App;
import com.rennenia.diettimer.R;
import com.rennenia.diettimer.dialog.OtherAppsActivity;
import com.rennenia.diettimer.dialog.RateAppActivity;
import com.rennenia.diettimer.dialog.ShopActivity;
import com.rennenia.diettimer.tabbedmenu.TabbedMenuActivity;
import com.rennenia.diettimer.tabbedmenu.sounds.SoundsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmWindowActivityTest {

	/**
	 * The system AlarmManager, whose shadow holds the alarms that the Basic form scheduled.
	 */
	private AlarmManager alarmManager;
	private ActivityController<TabbedMenuActivity> app;

	/** Saves a message in Settings and an every-day Basic schedule, as a user does. */
	@Before
	public void saveASchedule() {
		// A 24-hour clock makes the window's time text match the two-digit hour that the first
		// test builds from HOUR_OF_DAY.
		App.clock(24);
		app = App.start();
		TabbedMenuActivity activity = App.tab(app, 3);
		((EditText) App.view(activity, R.id.settings_notifications_text_et)).setText("Time for a meal");
		App.click(App.view(activity, R.id.settings_submit_text_button));
		// The schedule is every day, Every with 6, From 8 and To 20. The tests rely only on the
		// count asserted below, not on which times those alarms are set for.
		App.submitBasic(App.tab(app, 1), R.id.tab2_basic_everyday_tv, true, 6, 8, 20);
		alarmManager = (AlarmManager) App.context().getSystemService(Context.ALARM_SERVICE);
		assertEquals(14, shadowOf(alarmManager).getScheduledAlarms().size());
	}

	/** Fires the next alarm through AlarmManager and opens the window that AlarmReceiver starts. */
	private ActivityController<AlarmWindowActivity> fire() {
		// Fires the earliest alarm. Idling the main looper then lets the receiver run and start
		// the window.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
		shadowOf(alarmManager).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		// The started intent carries the extras the receiver set, so building the activity from it
		// gives the window the same title and message.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlarmWindowActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<AlarmWindowActivity> window = Robolectric.buildActivity(AlarmWindowActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return window;
	}

	private static Ringtone ringtone() throws Exception {
		// Reads the private static field, so the same Ringtone is seen whichever window played it.
		// A null field makes the callers' isPlaying throw.
		Field field = SoundsHelper.class.getDeclaredField("ringtone");
		field.setAccessible(true);
		return (Ringtone) field.get(null);
	}

	private static boolean vibrating() {
		return shadowOf((Vibrator) App.context().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	private static String text(AlarmWindowActivity window, int id) {
		return ((TextView) window.findViewById(id)).getText().toString();
	}

	/** Closes the window: it opens a pop-up and finishes once the pop-up returns 2. */
	private static Class<?> closeAndGetPopUp(ActivityController<AlarmWindowActivity> window) {
		App.click(window.get().findViewById(R.id.alarm_window_close_button));
		assertFalse(window.get().isFinishing());
		// The pop-up was started for a result, so it is taken from the started-for-result queue,
		// not from the plain started-activity one.
		Intent popUp = shadowOf(window.get()).getNextStartedActivityForResult().intent;
		shadowOf(window.get()).receiveResult(popUp, 2, null);
		assertTrue(window.get().isFinishing());
		return classOf(popUp);
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void firedAlarmShowsTheWindowRingsTheSavedRingtoneAndStopsInTime() throws Exception {
		// Ringtone code 2 is expected to be the one titled Marimba among those App.start installs.
		// A duration of 3 seconds lets the 4-second idle below go past its end.
		App.prefs("PREFS").edit().putInt(SoundsHelper.RINGTONE_CODE, 2).putInt("RINGING_DURATION", 3).commit();
		ActivityController<AlarmWindowActivity> window = fire();
		Calendar now = Calendar.getInstance();
		assertEquals("Diet Timer", text(window.get(), R.id.alarm_window_title));
		assertEquals("Time for a meal", text(window.get(), R.id.alarm_window_message));
		// The time line begins with a newline and pads hour and minute to two digits, for example
		// 08:05.
		assertEquals(String.format("\n%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)),
				text(window.get(), R.id.alarm_window_time));
		assertTrue(ringtone().isPlaying());
		assertEquals("Marimba", ringtone().getTitle(window.get()));
		assertTrue(vibrating());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Once the clock passes the 3 seconds set above, the ringing has stopped and the wake lock
		// has been released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(ringtone().isPlaying());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void soundsAndVibrationsOffKeepItQuiet() throws Exception {
		TabbedMenuActivity activity = App.tab(app, 3);
		// Each click flips one switch, and the assertion below checks that both end up off in
		// PREFS.
		App.click(App.view(activity, R.id.settings_sounds));
		App.click(App.view(activity, R.id.settings_vibrations));
		assertFalse(App.prefs("PREFS").getBoolean("SOUNDS", true) || App.prefs("PREFS").getBoolean("VIBRATIONS", true));
		// Stops any ringing that was already going, so the check after fire reads only what this
		// alarm starts.
		SoundsHelper.stopRingtone(App.prefs("PREFS"));
		fire();
		assertFalse(SoundsHelper.isPlaying(App.prefs("PREFS")));
		assertFalse(vibrating());
	}

	@Test
	public void closingStopsTheRingingAndStepsThroughThePopUps() throws Exception {
		ActivityController<AlarmWindowActivity> window = fire();
		assertTrue(ringtone().isPlaying());
		// The pop-ups rotate with each close: other apps, rate, shop, then other apps again. A new
		// alarm is fired for each window.
		assertEquals(OtherAppsActivity.class, closeAndGetPopUp(window));
		assertFalse(ringtone().isPlaying());
		assertEquals(RateAppActivity.class, closeAndGetPopUp(fire()));
		assertEquals(ShopActivity.class, closeAndGetPopUp(fire()));
		assertEquals(OtherAppsActivity.class, closeAndGetPopUp(fire()));
	}

	@Test
	public void screenOffOrAnIncomingCallStopsTheRingtone() throws Exception {
		fire();
		assertTrue(ringtone().isPlaying());
		// The screen-off broadcast, and below it the ringing call state, each stop the ringtone on
		// their own; the second fire starts it again first.
		App.context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ringtone().isPlaying());

		fire();
		assertTrue(ringtone().isPlaying());
		TelephonyManager telephony = (TelephonyManager) App.context().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ringtone().isPlaying());
	}

	@Test
	public void backScreenOffOrDestroyEndTheRingingWithItsWakeLockAndCallListener() throws Exception {
		ActivityController<AlarmWindowActivity> window = fire();
		// Back, screen off and destroy are each tried on a fresh window, and each one must release
		// the wake lock.
		window.get().onBackPressed();
		assertFalse(ringtone().isPlaying());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		window.pause().stop().destroy();

		window = fire();
		App.context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		window.pause().stop().destroy();

		fire().pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// After destroy nothing is still ringing, and a later call-state change leaves the CALL
		// flag false, so the call listener is no longer reacting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(ringtone().isPlaying());
		TelephonyManager telephony = (TelephonyManager) App.context().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(App.prefs("PREFS").getBoolean("CALL", false));
	}

	@Test
	public void otherAppsAndRatePopUpsReportWhatWasChosen() {
		ActivityController<OtherAppsActivity> apps = Robolectric.buildActivity(OtherAppsActivity.class).setup();
		App.click(apps.get().findViewById(R.id.apps_dialog_no_button));
		// No returns code 2 and Back returns code 5; the alarm window treats 2 as the signal to
		// finish.
		assertEquals(2, shadowOf(apps.get()).getResultCode());
		apps = Robolectric.buildActivity(OtherAppsActivity.class).setup();
		apps.get().onBackPressed();
		assertEquals(5, shadowOf(apps.get()).getResultCode());

		ActivityController<RateAppActivity> rate = Robolectric.buildActivity(RateAppActivity.class).setup();
		App.click(rate.get().findViewById(R.id.rate_dialog_no));
		// Each rate button writes its own state to PrefFile: 1 for no, 2 for later and 3 for rate.
		// Later also returns code 2.
		assertEquals(1, App.prefs("PrefFile").getInt("state", 0));
		assertTrue(App.prefs("PrefFile").getBoolean("noClicked", false));
		rate = Robolectric.buildActivity(RateAppActivity.class).setup();
		App.click(rate.get().findViewById(R.id.rate_dialog_later));
		assertEquals(2, App.prefs("PrefFile").getInt("state", 0));
		assertEquals(2, shadowOf(rate.get()).getResultCode());
		rate = Robolectric.buildActivity(RateAppActivity.class).setup();
		App.click(rate.get().findViewById(R.id.rate_dialog_rate));
		assertEquals(3, App.prefs("PrefFile").getInt("state", 0));
		assertTrue(App.prefs("PrefFile").getBoolean("isRated", false));

		// With no store app to open the link, the prompt says so and closes as from the store.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// checkActivities(true) above makes starting an activity that nothing resolves throw,
		// which is how the missing store app is produced here.
		rate = Robolectric.buildActivity(RateAppActivity.class).setup();
		App.click(rate.get().findViewById(R.id.rate_dialog_rate));
		assertEquals(rate.get().getString(R.string.google_play_unreachable), ShadowToast.getTextOfLatestToast());
		assertEquals(2, shadowOf(rate.get()).getResultCode());
		assertTrue(rate.get().isFinishing());
	}
}
