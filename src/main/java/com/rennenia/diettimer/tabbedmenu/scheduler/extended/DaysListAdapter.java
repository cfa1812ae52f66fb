/*
 * Shows each day name as the label of a check box row, reusing recycled rows through a view holder
 * kept in the row's tag.
 */
package com.rennenia.diettimer.tabbedmenu.scheduler.extended;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.rennenia.diettimer.R;

import java.util.ArrayList;

public class DaysListAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<String> dayNames;

	public DaysListAdapter(Context context, int textViewResourceId, ArrayList<String> dayNames) {
		this.context = context;
		this.dayNames = dayNames;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RowHolder holder;
		Log.d("ZNACZENIA", "getView()." + 
				"position: " + position
				);
		if (row == null) {
			// The context is cast to Activity, so the adapter must be built with an Activity.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.days_list_item_layout, parent, false);
			holder = new RowHolder();
			holder.box = (CheckBox) row.findViewById(R.id.list_item_check_box);
			row.setTag(holder);
		} else {
			holder = (RowHolder) row.getTag();
		}
		
		// Set on every call, since a recycled row still carries the label of the position it
		// showed before.
		holder.box.setText(dayNames.get(position));

		return row;
	}

	@Override
	public int getCount() {
		return dayNames.size();
	}

	/**
	 * getItem and getItemId return null and 0 for every position; the adapter exposes only row
	 * views.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	static class RowHolder {
		CheckBox box;
	}

}
