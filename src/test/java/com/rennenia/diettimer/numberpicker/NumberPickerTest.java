/*
 * Robolectric tests for the number stepper that the basic scheduler fields open in an AlertDialog.
 * The picker's child 0 steps up, child 1 is the text field holding the value, and child 2 steps
 * down. Stepping stops at each end of the range, and the dialog's positive button copies the value
 * onto the field's button.
 */
package com.rennenia.diettimer.numberpicker;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rennenia.diettimer.App;
import com.rennenia.diettimer.R;
import com.rennenia.diettimer.tabbedmenu.TabbedMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NumberPickerTest {

	/**
	 * Clicks the field's button, then takes the last child of the newest AlertDialog's
	 * LinearLayout as the picker, so this relies on the picker being added last.
	 */
	private static NumberPicker open(TabbedMenuActivity activity, int button) {
		App.click(App.view(activity, button));
		LinearLayout layout = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		return (NumberPicker) layout.getChildAt(layout.getChildCount() - 1);
	}

	private static String number(NumberPicker picker) {
		return ((EditText) picker.getChildAt(1)).getText().toString();
	}

	@Test
	public void steppingToAnEveryValueShowsItOnTheButton() {
		App.clock(24);
		TabbedMenuActivity activity = App.tab(App.start(), 1);
		NumberPicker picker = open(activity, R.id.tab2_basic_every_et);
		assertEquals("1", number(picker));
		// Stepping down from 1 leaves 1, the bottom of the every range.
		picker.getChildAt(2).performClick();
		assertEquals("1", number(picker));
		picker.getChildAt(0).performClick();
		picker.getChildAt(0).performClick();
		assertEquals("3", number(picker));
		App.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("3", ((Button) App.view(activity, R.id.tab2_basic_every_et)).getText().toString());
	}

	@Test
	public void steppingStaysInsideTheRange() {
		App.clock(12);
		NumberPicker picker = open(App.tab(App.start(), 1), R.id.tab2_basic_from_et);
		((EditText) picker.getChildAt(1)).setText("12");
		// The value typed into the field is the top of this range, so stepping up keeps 12 and
		// stepping down gives 11.
		picker.getChildAt(0).performClick();
		assertEquals("12", number(picker));
		picker.getChildAt(2).performClick();
		assertEquals("11", number(picker));
	}
}
