/*
 * Action-bar tab listener that gives a tab one fragment of class cls kept under tag in the
 * activity's fragment manager. Selecting the tab creates and adds the fragment the first time,
 * otherwise reuses the one found by tag or the one already held, and attaches it; unselecting
 * detaches it, so the fragment survives between selections.
 */
package com.rennenia.diettimer.tabbedmenu.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class SettingsFragmentListener extends SherlockFragment implements
		ActionBar.TabListener {
	private final SherlockFragmentActivity activity;
	private final String tag;
	private SherlockFragment fragment;
	private final Class cls;

	/**
	 * All fields stay null here; only the three-argument constructor supplies what the tab
	 * callbacks use.
	 */
	public SettingsFragmentListener() {
		activity = null;
		tag = null;
		cls = null;
	}

	/**
	 * The activity is cast to SherlockFragmentActivity, so any other activity type throws
	 * ClassCastException.
	 */
	@SuppressLint("ValidFragment")
	public SettingsFragmentListener(Activity activity, String tag, Class cls) {
		this.activity = (SherlockFragmentActivity) activity;
		this.tag = tag;
		this.cls = cls;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		SherlockFragment preInitializedFragment = (SherlockFragment) activity
				.getSupportFragmentManager().findFragmentByTag(tag);

		// On first selection the fragment is created and added into the activity's content view,
		// unless the manager already holds one under tag.
		if (fragment == null && preInitializedFragment == null) {

			fragment = (SherlockFragment) SherlockFragment.instantiate(
					activity, cls.getName());
			ft.add(android.R.id.content, fragment, tag);
			Log.d("FRAGMENTS", "fragment: " + tag + " null;"
					+ " instantiate and add");

		} else if (preInitializedFragment != null) {

			// A fragment already registered under tag is adopted and attached instead of adding a
			// second copy.
			fragment = preInitializedFragment;
			ft.attach(fragment);
			Log.d("FRAGMENTS", "preInitializedFragment: " + tag + " not null;"
					+ " retrieve and attach");

		} else {

			ft.attach(fragment);
			Log.d("FRAGMENTS", "fragment: " + tag + " not null;" + " attach");

		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

		// Detaching keeps the fragment in the manager, so the next selection only needs to
		// reattach it.
		if (fragment != null) {
			ft.detach(fragment);

		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

}
