/*
 * Robolectric tests for the Sounds tab's ringtone list. Tapping a row plays it through the
 * fragment's private ringtone field, moves the check to that row and stores its index in PREFS.
 * Tapping the playing row again stops it, and playback also stops within four seconds or when
 * another tab is chosen. The second test holds AsyncTask's serial executor shut to catch the tab
 * between showing and dismissing its loading dialog.
 */
package com.rennenia.diettimer.tabbedmenu.sounds;

import android.app.Dialog;
import android.graphics.Color;
import android.media.Ringtone;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.rennenia.diettimer.App;
import com.rennenia.diettimer.R;
import com.rennenia.diettimer.tabbedmenu.TabbedMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundsFragmentTest {

	private static ListView list(TabbedMenuActivity activity) {
		ListView list = App.view(activity, R.id.sounds_ringtones_list);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	/** Each row's title, with a * where the row shows the check. */
	private static ArrayList<String> rows(ListView list) {
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.list_item_sounds_name);
			// A row counts as checked when its title is drawn in #33b5e5.
			boolean checked = name.getCurrentTextColor() == Color.parseColor("#33b5e5");
			rows.add(name.getText() + (checked ? "*" : ""));
		}
		return rows;
	}

	private static Ringtone playing(TabbedMenuActivity activity) throws Exception {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof SoundsFragment) {
				// ringtone is private, so it is read by reflection from the first SoundsFragment
				// in the fragment manager.
				Field field = SoundsFragment.class.getDeclaredField("ringtone");
				field.setAccessible(true);
				return (Ringtone) field.get(fragment);
			}
		}
		throw new AssertionError("no sounds fragment");
	}

	private static void tap(ListView list, int row) {
		list.performItemClick(list.getChildAt(row), row, 0);
		App.settle();
	}

	@Test
	public void tappingARingtonePlaysItMovesTheCheckAndSavesIt() throws Exception {
		ActivityController<TabbedMenuActivity> app = App.start();
		TabbedMenuActivity activity = App.tab(app, 2);
		ListView list = list(activity);
		assertEquals(Arrays.asList("Bell*", "Chime", "Marimba"), rows(list));

		tap(list, 1);
		assertTrue(playing(activity).isPlaying());
		assertEquals("Chime", playing(activity).getTitle(activity));
		assertEquals(Arrays.asList("Bell", "Chime*", "Marimba"), rows(list(activity)));
		// The stored RINGTONE_CODE is the row index, 1 for Chime.
		assertEquals(1, App.prefs("PREFS").getInt(SoundsHelper.RINGTONE_CODE, 0));

		Ringtone chime = playing(activity);
		tap(list, 2);
		Ringtone marimba = playing(activity);
		// Starting Marimba stops Chime, so one ringtone plays at a time.
		assertTrue(marimba.isPlaying() && !chime.isPlaying());
		// Four seconds of main-looper time are enough for the fragment to stop playback by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(marimba.isPlaying());
		tap(list, 2);
		assertTrue(playing(activity).isPlaying());
		// Tapping the row that is playing stops it; the next tap plays it again.
		tap(list, 2);
		assertFalse(playing(activity).isPlaying());
		tap(list, 2);
		marimba = playing(activity);
		assertTrue(marimba.isPlaying());
		App.tab(app, 0);
		assertFalse(marimba.isPlaying());

		TabbedMenuActivity again = App.tab(App.start(), 2);
		assertEquals(Arrays.asList("Bell", "Chime", "Marimba*"), rows(list(again)));
	}

	@Test
	public void leavingTheTabWhileTheRingtonesLoadStillEndsTheLoading() throws Exception {
		ActivityController<TabbedMenuActivity> app = App.start();
		CountDownLatch gate = new CountDownLatch(1);
		// This task blocks the serial executor until the latch opens, so tasks queued behind it
		// wait and the loading dialog stays up while the tab is left.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		Dialog loading;
		try {
			app.get().getSupportActionBar().setSelectedNavigationItem(2);
			shadowOf(Looper.getMainLooper()).idle();
			loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			app.get().getSupportActionBar().setSelectedNavigationItem(0);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// The latch opens in finally, so a failed assertion can't leave the executor blocked
			// for later tests.
			gate.countDown();
		}
		App.settle();
		// Once loading ends after the tab was left, the dialog is dismissed and the list still
		// loads with Bell checked.
		assertFalse(loading.isShowing());
		assertEquals(Arrays.asList("Bell*", "Chime", "Marimba"), rows(list(App.tab(app, 2))));
	}
}
