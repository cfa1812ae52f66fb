/*
 * Robolectric tests for the tabbed main activity: its four tabs and Home buttons, the options menu
 * jumping to Settings, one fragment per class after a recreate, and the About Us intents. The
 * other tests cover start-up seeding. The first start fills seven meals and seven days and clears
 * "first_launch" in "PREFS". A later start keeps edits, and a start under another default locale
 * resets the meal names. Clearing the preferences makes the next start seed again without doubling
 * rows.
 */
package com.rennenia.diettimer.tabbedmenu;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rennenia.diettimer.App;
import com.rennenia.diettimer.R;
import com.rennenia.diettimer.dialog.AboutUsActivity;
import com.rennenia.diettimer.tabbedmenu.scheduler.extended.MealName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabbedMenuActivityTest {

	/**
	 * Renders each stored meal as "id name" in the order the database returns, so a comparison
	 * with SEEDED checks ids, names and order together.
	 */
	private static ArrayList<String> mealNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (MealName meal : App.database().getMeals()) {
			names.add(meal.getId() + " " + meal.getName());
		}
		return names;
	}

	/**
	 * This expected list is shared and mutable; the test that renames meal 2 edits index 1 and
	 * puts it back in a finally block, so other tests still see the seeded names.
	 */
	private static final ArrayList<String> SEEDED = new ArrayList<String>(Arrays.asList("1 Breakfast",
			"2 Second breakfast", "3 Brunch", "4 Lunch", "5 Dinner", "6 Tea", "7 Supper"));

	@Test
	public void startShowsFourTabsAndHome() {
		TabbedMenuActivity activity = App.start().get();
		com.actionbarsherlock.app.ActionBar bar = activity.getSupportActionBar();
		ArrayList<String> tabs = new ArrayList<String>();
		for (int i = 0; i < bar.getTabCount(); i++) {
			tabs.add(bar.getTabAt(i).getText().toString());
		}
		assertEquals(Arrays.asList("Home", "Scheduler", "Sounds", "Settings"), tabs);
		assertEquals(0, bar.getSelectedNavigationIndex());
		for (int id : new int[] { R.id.shop_button, R.id.share_button, R.id.other_apps_button }) {
			assertTrue(App.view(activity, id).isShown());
		}
		assertEquals("Other apps", ((Button) App.view(activity, R.id.other_apps_button)).getText().toString());
		assertTrue(App.view(activity, R.id.about_us_button).isShown());

		// RoboMenu stands in for the options panel; selecting menu_settings must move the action
		// bar to index 3, the Settings tab.
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_settings)));
		App.settle();
		assertEquals(3, bar.getSelectedNavigationIndex());
		assertTrue(App.view(activity, R.id.settings_reset_all_alarms_button).isShown());
	}

	@Test
	public void recreatingTheActivityKeepsOneFragmentPerTab() {
		ActivityController<TabbedMenuActivity> app = App.start();
		for (int tab : new int[] { 1, 2, 3, 2 }) {
			App.tab(app, tab);
		}
		app.recreate();
		App.settle();
		for (int tab : new int[] { 0, 1, 2, 3 }) {
			App.tab(app, tab);
		}
		ArrayList<String> fragments = new ArrayList<String>();
		for (Fragment fragment : app.get().getSupportFragmentManager().getFragments()) {
			// The fragment manager's list can hold null slots, so they are skipped; sorting makes
			// the check order-free, and a duplicated fragment would show up as an extra name.
			if (fragment != null) {
				fragments.add(fragment.getClass().getSimpleName());
			}
		}
		Collections.sort(fragments);
		assertEquals(Arrays.asList("BasicFragment", "HomeFragment", "SchedulerFragment", "SettingsFragment", "SoundsFragment"),
				fragments);
	}

	@Test
	public void aboutUsOpensFromHomeAndItsLinksOpenTheSiteAndMail() {
		TabbedMenuActivity activity = App.start().get();
		App.click(App.view(activity, R.id.about_us_container));
		// getNextStartedActivity returns the intent the click started, and that intent then builds
		// AboutUsActivity.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), intent.getComponent().getClassName());
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
		assertTrue(about.findViewById(R.id.about_us_image_wallp).getLayoutParams().width > 0);
		assertEquals("Our website", ((TextView) about.findViewById(R.id.about_us_site_link)).getText().toString());

		App.click(about.findViewById(R.id.about_us_site_link));
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(about.getString(R.string.site_link), site.getDataString());
		App.click(about.findViewById(R.id.about_us_email_link));
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + about.getString(R.string.email_address), mail.getDataString());
	}

	@Test
	public void firstStartSeedsAndLaterStartsKeepTheSchedule() {
		App.start();
		assertEquals(SEEDED, mealNames());
		assertEquals(Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"),
				App.database().getDayNames());
		assertEquals(7, App.database().getDays().size());
		// Index 6 is Sunday, with id 7, and it starts out inactive.
		assertTrue(!App.database().getDays().get(6).isActive() && App.database().getDays().get(6).getId() == 7);
		assertTrue(!App.prefs("PREFS").getBoolean("first_launch", true));

		App.database().updateMeal(2, "Elevenses");
		// A second start must keep the renamed meal and add no day names or days.
		App.start();
		SEEDED.set(1, "2 Elevenses");
		try {
			assertEquals(SEEDED, mealNames());
			assertEquals(7, App.database().getDayNames().size());
			assertEquals(7, App.database().getDays().size());
		} finally {
			SEEDED.set(1, "2 Second breakfast");
		}
	}

	@Test
	public void startInAnotherLanguageRenamesTheMeals() {
		App.start();
		for (int id = 1; id <= 7; id++) {
			App.database().updateMeal(id, "meal " + id);
		}
		Locale before = Locale.getDefault();
		// The default locale is restored in finally so later tests don't run under German; the
		// expected names are the same SEEDED list.
		Locale.setDefault(Locale.GERMAN);
		try {
			App.start();
		} finally {
			Locale.setDefault(before);
		}
		assertEquals(SEEDED, mealNames());
	}

	@Test
	public void aFreshPreferenceFileSeedsAnEmptiedDatabase() {
		App.start();
		// Clearing PREFS drops the first_launch flag, so the next start seeds again over a
		// database that already has rows; the counts must still be seven.
		App.prefs("PREFS").edit().clear().commit();
		App.start();
		assertEquals(SEEDED, mealNames());
		assertEquals(7, App.database().getDays().size());
	}
}
