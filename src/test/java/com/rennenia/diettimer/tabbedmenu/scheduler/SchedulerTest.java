/*
 * Robolectric tests for the Scheduler tab, driven through the UI helpers in App. The basic form
 * writes a Day row per weekday and sets weekly alarms. The extended form is a ViewPager of day
 * pages, each setting one weekday's hours or its meal times. alarms() reads the scheduled alarms
 * from Robolectric's AlarmManager shadow as "weekday@hour:minute" strings, and slots() builds the
 * expected set the same way. Weekdays use Calendar numbering, Sunday 1 to Saturday 7, while day
 * pages and Day rows run Monday first.
 */
package com.rennenia.diettimer.tabbedmenu.scheduler;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rennenia.diettimer.App;
import com.rennenia.diettimer.R;
import com.rennenia.diettimer.alarmreceiver.AlarmReceiver;
import com.rennenia.diettimer.database.model.Day;
import com.rennenia.diettimer.tabbedmenu.TabbedMenuActivity;
import com.rennenia.diettimer.tabbedmenu.scheduler.extended.Meal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {

	/** Today's page index, Monday first, as ExtendedFragment opens it. */
	private static final int TODAY = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;

	/** Each scheduled alarm as "weekday@hour:minute", after checking that it is weekly for AlarmReceiver. */
	private static TreeSet<String> alarms() {
		// The TreeSet keeps the strings sorted and unique, so two alarms in one slot count once
		// here; the database alarm counts catch such doubles. Minutes are not padded, so Monday at
		// 8:00 reads "2@8:0".
		AlarmManager am = (AlarmManager) App.context().getSystemService(Context.ALARM_SERVICE);
		TreeSet<String> slots = new TreeSet<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
			assertEquals(AlarmReceiver.class.getName(),
					shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.getTriggerAtMs());
			slots.add(at.get(Calendar.DAY_OF_WEEK) + "@" + at.get(Calendar.HOUR_OF_DAY) + ":"
					+ at.get(Calendar.MINUTE));
		}
		return slots;
	}

	/**
	 * Crosses every weekday with every hour at minute 0; slots({2, 3}, 8, 12) gives "2@12:0",
	 * "2@8:0", "3@12:0", "3@8:0", in string order.
	 */
	private static TreeSet<String> slots(int[] weekdays, int... hours) {
		TreeSet<String> slots = new TreeSet<String>();
		for (int weekday : weekdays) {
			for (int hour : hours) {
				slots.add(weekday + "@" + hour + ":0");
			}
		}
		return slots;
	}

	private static int[] today() {
		// Inverse of TODAY: page 0, Monday, gives Calendar 2, and page 6, Sunday, gives
		// Calendar.SUNDAY, which is 1.
		return new int[] { TODAY == 6 ? Calendar.SUNDAY : TODAY + 2 };
	}

	private static Fragment fragment(TabbedMenuActivity activity, String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The view of the day page that the pager shows. */
	private static View dayPage(TabbedMenuActivity activity) {
		Fragment extended = fragment(activity, "extended");
		ViewPager pager = (ViewPager) extended.getView().findViewById(R.id.tab2_extended_pager);
		// Day pages are child fragments of the extended fragment; the one whose POSITION argument
		// equals the pager's current item is the page on screen, and null slots are skipped.
		for (Fragment page : extended.getChildFragmentManager().getFragments()) {
			if (page != null && page.getArguments().getInt("POSITION") == pager.getCurrentItem()) {
				return page.getView();
			}
		}
		throw new AssertionError("no page " + pager.getCurrentItem());
	}

	private static View extended(TabbedMenuActivity activity) {
		// What a tap on the tab does; Robolectric's TabHost gives its indicators no click listener.
		((TabHost) App.view(activity, R.id.scheduler_tab_host)).setCurrentTab(1);
		App.settle();
		return dayPage(activity);
	}

	@Test
	public void basicEveryDaySetsWeeklyAlarmsAndRestoresTheForm() {
		App.clock(24);
		App.start();
		ActivityController<TabbedMenuActivity> app = App.start();
		// The checks below show that this fills the form with every 3, from 8 and to 20, with
		// every day chosen.
		App.submitBasic(App.tab(app, 1), R.id.tab2_basic_everyday_tv, true, 3, 8, 20);

		ArrayList<Day> days = App.database().getDays();
		assertEquals(7, days.size());
		for (Day day : days) {
			assertTrue(day.isBasic() && day.isActive() && day.isEveryday());
			assertEquals(Arrays.asList(3, 8, 20), Arrays.asList(day.getEvery(), day.getFrom(), day.getTo()));
		}
		// A 3-hour step from 8 stops before the to hour: 8, 11, 14, 17, with 20 left out; 4 alarms
		// times 7 days is the 28 stored alarms.
		assertEquals(slots(new int[] { 1, 2, 3, 4, 5, 6, 7 }, 8, 11, 14, 17), alarms());
		assertEquals(28, App.database().getAlarms().size());

		TabbedMenuActivity again = App.tab(App.start(), 1);
		assertTrue(fragment(again, "basic").isVisible());
		assertEquals("3", ((TextView) App.view(again, R.id.tab2_basic_every_et)).getText().toString());
		assertTrue(App.view(again, R.id.tab2_basic_everyday_tv).isSelected());

		// A step longer than the window gives the one alarm at the from hour.
		App.pick(App.view(again, R.id.tab2_basic_every_et), 12);
		App.pick(App.view(again, R.id.tab2_basic_to_et), 18);
		App.click(App.view(again, R.id.basic_submit_button));
		// Only the 8:00 slots remain, so resubmitting cancelled the 11, 14 and 17 alarms instead
		// of adding to them.
		assertEquals(slots(new int[] { 1, 2, 3, 4, 5, 6, 7 }, 8), alarms());
	}

	@Test
	public void basicWorkingDaysSetsMondayToFridayAndCancelsTheWeekend() {
		App.clock(24);
		TabbedMenuActivity activity = App.tab(App.start(), 1);
		App.submitBasic(activity, R.id.tab2_basic_everyday_tv, true, 4, 8, 20);
		App.click(App.view(activity, R.id.tab2_basic_workingday_tv));
		App.click(App.view(activity, R.id.basic_submit_button));

		// Calendar 2 to 6 are Monday to Friday; every 4 hours from 8, stopping before 20, gives 8,
		// 12 and 16, so 5 days times 3 is 15.
		assertEquals(slots(new int[] { 2, 3, 4, 5, 6 }, 8, 12, 16), alarms());
		assertEquals(15, App.database().getAlarms().size());
		ArrayList<Day> days = App.database().getDays();
		// Day rows run Monday first, so index 4 is Friday and indexes 5 and 6 are the weekend.
		assertTrue(days.get(4).isBasic() && !days.get(5).isActive() && !days.get(6).isActive());
	}

	@Test
	public void basicRejectsAnIncompleteForm() {
		App.clock(24);
		TabbedMenuActivity activity = App.tab(App.start(), 1);
		View submit = App.view(activity, R.id.basic_submit_button);
		App.click(submit);
		// With no day choice the toast is nothing_selected; once every day is chosen it becomes
		// nothing_check while neither every nor times is checked.
		assertEquals(activity.getString(R.string.nothing_selected), ShadowToast.getTextOfLatestToast());
		App.click(App.view(activity, R.id.tab2_basic_everyday_tv));
		App.click(submit);
		assertEquals(activity.getString(R.string.nothing_check), ShadowToast.getTextOfLatestToast());
		App.click(App.view(activity, R.id.tab2_basic_every_cb));
		App.pick(App.view(activity, R.id.tab2_basic_every_et), 2);
		App.pick(App.view(activity, R.id.tab2_basic_from_et), 8);
		App.click(submit);
		// The to hour has not been picked yet, so this submit is refused with incorrect_data.
		assertEquals(activity.getString(R.string.incorrect_data), ShadowToast.getTextOfLatestToast());
		// Times is now the checked one, still 0, while every keeps its 2.
		App.pick(App.view(activity, R.id.tab2_basic_to_et), 20);
		App.click(App.view(activity, R.id.tab2_basic_times_cb));
		// Clearing the toast record makes the next assertion see a new toast rather than the
		// identical earlier one.
		ShadowToast.reset();
		App.click(submit);
		assertEquals(activity.getString(R.string.incorrect_data), ShadowToast.getTextOfLatestToast());

		assertFalse(App.database().getDays().get(0).isActive());
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void basicOnA12HourClockTakes12AmAsMidnightAnd12PmAsNoon() {
		App.clock(12);
		TabbedMenuActivity activity = App.tab(App.start(), 1);
		App.click(App.view(activity, R.id.tab2_basic_everyday_tv));
		App.click(App.view(activity, R.id.tab2_basic_every_cb));
		App.pick(App.view(activity, R.id.tab2_basic_every_et), 6);
		App.pick(App.view(activity, R.id.tab2_basic_from_et), 12);
		// The trailing true picks PM, as the expected hours show: from 12 AM is hour 0 and to 12
		// PM is noon, so a 6-hour step gives 0 and 6 with noon left out.
		App.pick(App.view(activity, R.id.tab2_basic_to_et), 12, true);
		App.click(App.view(activity, R.id.basic_submit_button));
		assertEquals(slots(new int[] { 1, 2, 3, 4, 5, 6, 7 }, 0, 6), alarms());

		// After a restart the saved hours come back with their AM and PM.
		TabbedMenuActivity again = App.tab(App.start(), 1);
		assertEquals("12", ((TextView) App.view(again, R.id.tab2_basic_from_et)).getText().toString());
		// Resubmitting the unchanged form must give the same slots, which holds when from comes
		// back as AM and to as PM.
		App.click(App.view(again, R.id.basic_submit_button));
		assertEquals(slots(new int[] { 1, 2, 3, 4, 5, 6, 7 }, 0, 6), alarms());
	}

	@Test
	public void schedulerOpensOnExtendedAtTodayOnceADayHasItsOwnSchedule() {
		App.clock(24);
		TabbedMenuActivity activity = App.tab(App.start(), 1);
		assertTrue(fragment(activity, "basic").isVisible());
		// Until a day has its own schedule the Scheduler opens on basic; showing extended hides
		// it.
		View page = extended(activity);
		assertFalse(fragment(activity, "basic").isVisible());
		assertTrue(fragment(activity, "extended").isVisible());

		App.click(page.findViewById(R.id.day_fragment_basic_times_cb));
		App.pick(page.findViewById(R.id.day_fragment_basic_times_et), 4);
		App.pick(page.findViewById(R.id.day_fragment_basic_from_et), 8);
		App.pick(page.findViewById(R.id.day_fragment_basic_to_et), 20);
		// Times 4 from 8 to 20 spreads four alarms ending at the to hour, a 3-hour step: 11, 14,
		// 17 and 20, all on today's weekday.
		App.click(page.findViewById(R.id.day_fragment_basic_submit_button));

		Day day = App.database().getDays().get(TODAY);
		assertTrue(day.isActive() && !day.isBasic());
		assertEquals(4, day.getTimes());
		assertEquals(slots(today(), 11, 14, 17, 20), alarms());

		TabbedMenuActivity again = App.tab(App.start(), 1);
		assertTrue(fragment(again, "extended").isVisible());
		ViewPager pager = (ViewPager) fragment(again, "extended").getView().findViewById(R.id.tab2_extended_pager);
		// After a restart the Scheduler opens on extended with the pager at today's page and the
		// saved times value.
		assertEquals(TODAY, pager.getCurrentItem());
		assertEquals("4", ((TextView) dayPage(again).findViewById(R.id.day_fragment_basic_times_et)).getText().toString());
	}

	@Test
	public void dayPageOnA12HourClockTakesPmAndNeedsTheDayChecked() {
		App.clock(12);
		View page = extended(App.tab(App.start(), 1));
		App.click(page.findViewById(R.id.day_fragment_basic_every_cb));
		App.pick(page.findViewById(R.id.day_fragment_basic_every_et), 2);
		App.pick(page.findViewById(R.id.day_fragment_basic_from_et), 2, true);
		App.pick(page.findViewById(R.id.day_fragment_basic_to_et), 8, true);
		// Checking times switches away from every while times is still 0, so the submit is refused
		// with incorrect_data.
		App.click(page.findViewById(R.id.day_fragment_basic_times_cb));
		App.click(page.findViewById(R.id.day_fragment_basic_submit_button));
		assertEquals(page.getContext().getString(R.string.incorrect_data), ShadowToast.getTextOfLatestToast());
		// Going back to every and clicking the day checkbox leaves the day unchecked, so the
		// submit gives day_not_checked and sets nothing.
		App.click(page.findViewById(R.id.day_fragment_basic_every_cb));
		App.click(page.findViewById(R.id.day_fragment_checkbox));
		App.click(page.findViewById(R.id.day_fragment_basic_submit_button));
		assertEquals(page.getContext().getString(R.string.day_not_checked), ShadowToast.getTextOfLatestToast());
		assertTrue(alarms().isEmpty());

		App.click(page.findViewById(R.id.day_fragment_checkbox));
		App.click(page.findViewById(R.id.day_fragment_basic_submit_button));
		// With 2 PM to 8 PM and a 2-hour step the day page keeps the to hour, giving 14, 16, 18
		// and 20, whereas the basic form leaves that hour out.
		assertEquals(slots(today(), 14, 16, 18, 20), alarms());

		App.pick(page.findViewById(R.id.day_fragment_basic_every_et), 6);
		App.pick(page.findViewById(R.id.day_fragment_basic_from_et), 12);
		App.pick(page.findViewById(R.id.day_fragment_basic_to_et), 12, true);
		App.click(page.findViewById(R.id.day_fragment_basic_submit_button));
		// 12 AM to 12 PM every 6 gives 0, 6 and 12, and the earlier 14 to 20 alarms are gone.
		assertEquals(slots(today(), 0, 6, 12), alarms());

		View again = dayPage(App.tab(App.start(), 1));
		App.click(again.findViewById(R.id.day_fragment_basic_submit_button));
		// After a restart the page reloads its saved hours with their AM and PM, so resubmitting
		// gives the same slots.
		assertEquals(slots(today(), 0, 6, 12), alarms());
	}

	@Test
	public void theMealTimePickerOutlivesARecreatedActivity() {
		App.clock(24);
		ActivityController<TabbedMenuActivity> app = App.start();
		View page = extended(App.tab(app, 1));
		App.click(page.findViewById(R.id.day_fragment_switch_button_right));
		ListView meals = (ListView) page.findViewById(R.id.day_fragment_lsit_view);
		meals.measure(0, 0);
		// A ListView creates its row views only during layout, so it is measured and laid out by
		// hand before getChildAt.
		meals.layout(0, 0, 480, 800);
		meals.performItemClick(meals.getChildAt(1), 1, 0);
		App.settle();
		app.recreate();
		App.settle();
		extended(app.get());
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The picker shown after the recreate must still be open and still act on row 1, since
		// setting 9:30 there updates that row.
		assertTrue(picker.isShowing());
		picker.updateTime(9, 30);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		ListView list = (ListView) dayPage(app.get()).findViewById(R.id.day_fragment_lsit_view);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("09:", ((TextView) list.getChildAt(1).findViewById(R.id.meal_time_hours)).getText().toString());
	}

	@Test
	public void mealTimesOnA12HourClockAreStoredAndComeBackSetWithTheirPm() {
		App.clock(12);
		View page = extended(App.tab(App.start(), 1));
		App.click(page.findViewById(R.id.day_fragment_switch_button_right));
		assertEquals(1, ((ViewFlipper) page.findViewById(R.id.day_fragment_view_flipper)).getDisplayedChild());
		ListView meals = (ListView) page.findViewById(R.id.day_fragment_lsit_view);
		meals.measure(0, 0);
		meals.layout(0, 0, 480, 800);
		setMeal(meals, 1, 21, 30);
		View row = meals.getChildAt(1);
		// On a 12-hour clock 21:30 shows as "09:" and "30".
		assertEquals("09:", ((TextView) row.findViewById(R.id.meal_time_hours)).getText().toString());
		assertEquals("30", ((TextView) row.findViewById(R.id.meal_time_minutes)).getText().toString());

		// The second submit button stores all seven meal rows; row 1 keeps hour 9 with a PM flag,
		// and the alarm falls at 21:30 on today's weekday.
		App.click(page.findViewById(R.id.day_fragment_basic_submit_button2));
		ArrayList<Meal> stored = App.database().getMealSchedule();
		assertEquals(7, stored.size());
		assertTrue(stored.get(1).isSet() && stored.get(1).isPM() && stored.get(1).getHours() == 9 && stored.get(1).getMinutes() == 30);
		assertEquals(new TreeSet<String>(Arrays.asList(today()[0] + "@21:30")), alarms());

		View again = dayPage(App.tab(App.start(), 1));
		ListView list = (ListView) again.findViewById(R.id.day_fragment_lsit_view);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// The page reopens on the meal list, child 1 of the flipper, with row 1's time and the
		// second_breakfast name.
		assertEquals(1, ((ViewFlipper) again.findViewById(R.id.day_fragment_view_flipper)).getDisplayedChild());
		assertEquals("09:", ((TextView) list.getChildAt(1).findViewById(R.id.meal_time_hours)).getText().toString());
		assertEquals(again.getContext().getString(R.string.second_breakfast),
				((TextView) list.getChildAt(1).findViewById(R.id.meal_name)).getText().toString());

		setMeal(list, 4, 20, 0);
		App.click(again.findViewById(R.id.day_fragment_basic_submit_button2));
		// Adding row 4 at 20:00 keeps the 21:30 alarm, so the set holds both.
		assertEquals(new TreeSet<String>(Arrays.asList(today()[0] + "@20:0", today()[0] + "@21:30")), alarms());
	}

	/** Taps a row of the meal list and sets its time in the time picker. */
	private static void setMeal(ListView meals, int row, int hour, int minute) {
		meals.performItemClick(meals.getChildAt(row), row, 0);
		App.settle();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		// The rows are laid out again so they show the time just set before the caller reads them.
		meals.layout(0, 0, 480, 800);
	}
}
