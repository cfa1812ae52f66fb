/*
 * Supplies one DayFragment per page, each given its index through the POSITION argument, using the
 * child fragment manager of the fragment that owns the pager.
 */
package com.rennenia.diettimer.tabbedmenu.scheduler.extended;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class DayPagerAdapter extends FragmentStatePagerAdapter{
	/**
	 * Starts at 0, so the pager shows no pages until setCount is called.
	 */
	private int count;
	private ArrayList<String>  dayNamesArray;
	/**
	 * Holds the last index passed to getItem.
	 */
	private int position;
	
	public DayPagerAdapter(Fragment fragment) {
		super(fragment.getChildFragmentManager());
	}

	@Override
	public Fragment getItem(int position) {
		this.position = position;
		DayFragment df = new DayFragment();
		Bundle args = new Bundle();
		args.putInt("POSITION", position);
		df.setArguments(args);
		return df;
	}

	@Override
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public ArrayList<String> getDayNamesArray() {
		return dayNamesArray;
	}

	public void setDayNamesArray(ArrayList<String> dayNamesArray) {
		this.dayNamesArray = dayNamesArray;
	}
}
