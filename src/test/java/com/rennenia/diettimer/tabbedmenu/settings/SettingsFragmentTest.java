/*
 * Robolectric tests for the Settings tab. Renaming a meal through its edit dialog stores and shows
 * at most 16 characters. The reset button cancels every scheduled alarm and clears the stored
 * schedule while keeping the seven day rows.
 */
package com.rennenia.diettimer.tabbedmenu.settings;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennenia.diettimer.App;
import com.rennenia.diettimer.R;
import com.rennenia.diettimer.database.model.Day;
import com.rennenia.diettimer.tabbedmenu.TabbedMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	@Test
	public void renamingAMealCutsItTo16Characters() {
		TabbedMenuActivity activity = App.tab(App.start(), 3);
		LinearLayout meals = App.view(activity, R.id.notifications_meals_list);
		assertEquals(7, meals.getChildCount());
		// Row 2 of the list is index 2 in the database's meal list, the third meal.
		App.click(meals.getChildAt(2));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_meal_edit_text)).setText("Late morning snack time");
		App.click(dialog.findViewById(R.id.edit_meal_button));

		// "Late morning snack time" keeps its first 16 characters, "Late morning sna"; the row
		// count staying at 7 shows the row was replaced, not added.
		assertEquals("Late morning sna", App.database().getMeals().get(2).getName());
		assertEquals("Late morning sna", ((TextView) meals.getChildAt(2)).getText().toString());
		assertEquals(7, meals.getChildCount());
	}

	@Test
	public void resetAllAlarmsCancelsEveryAlarmAndEmptiesTheDays() {
		App.clock(24);
		ActivityController<TabbedMenuActivity> app = App.start();
		TabbedMenuActivity activity = App.tab(app, 1);
		App.submitBasic(activity, R.id.tab2_basic_everyday_tv, false, 12, 1, 23);
		AlarmManager am = (AlarmManager) App.context().getSystemService(Context.ALARM_SERVICE);
		// 12 alarms a day over seven days gives 84 scheduled alarms before the reset.
		assertEquals(84, shadowOf(am).getScheduledAlarms().size());

		App.tab(app, 3);
		assertFalse(App.view(activity, R.id.settings_reset_all_alarms_button).isSelected());
		App.click(App.view(activity, R.id.settings_reset_all_alarms_button));

		assertEquals(0, shadowOf(am).getScheduledAlarms().size());
		assertEquals(0, App.database().getAlarms().size());
		assertEquals(7, App.database().getDays().size());
		for (Day day : App.database().getDays()) {
			// The day rows remain, but each goes back to inactive and not basic, with times and
			// from at 0.
			assertTrue(!day.isActive() && !day.isBasic() && day.getTimes() == 0 && day.getFrom() == 0);
		}
	}
}
