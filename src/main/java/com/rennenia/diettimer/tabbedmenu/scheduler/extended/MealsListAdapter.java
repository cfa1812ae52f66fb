/*
 * Renders each Meal as a row holding its name, a zero-padded time split into an "hh:" view and an
 * "mm" view, and a clock image. Set meals use the darker colour and one clock drawable; unset
 * meals use the lighter colour and another. Rows are recycled through a view holder stored in the
 * row's tag, and the context must be an Activity for inflation.
 */
package com.rennenia.diettimer.tabbedmenu.scheduler.extended;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennenia.diettimer.R;

import java.util.ArrayList;

public class MealsListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Meal> meals;

	public MealsListAdapter(Context context, int layoutResourceId, ArrayList<Meal> meals) {
		this.context = context;
		this.meals = meals;
	}

	@Override
	public int getCount() {
		return meals.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MealHolder mealHolder;
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.extended_list_item_layout, parent, false);
			mealHolder = new MealHolder();
			mealHolder.name = (TextView) convertView.findViewById(R.id.meal_name);
			mealHolder.hours = (TextView) convertView.findViewById(R.id.meal_time_hours);
			mealHolder.minutes = (TextView) convertView.findViewById(R.id.meal_time_minutes);
			mealHolder.button = (ImageView) convertView.findViewById(R.id.meal_time_button);
			convertView.setTag(mealHolder);
		} else {
			mealHolder = (MealHolder) convertView.getTag();
		}
		// Both branches set every colour and drawable, since a recycled row keeps whatever its
		// previous position left.
		if (meals.get(position).isSet()) {
			mealHolder.name.setTextColor(Color.parseColor("#7e7e7e"));
			mealHolder.hours.setTextColor(Color.parseColor("#7e7e7e"));
			mealHolder.minutes.setTextColor(Color.parseColor("#7e7e7e"));
			mealHolder.button.setBackgroundResource(R.drawable.clock1);
			
		} else {
			mealHolder.name.setTextColor(Color.parseColor("#CCCCCC"));
			mealHolder.hours.setTextColor(Color.parseColor("#CCCCCC"));
			mealHolder.minutes.setTextColor(Color.parseColor("#CCCCCC"));
			mealHolder.button.setBackgroundResource(R.drawable.clock3);
		}
		
		// A -1 in either field means no time, and both views are then cleared rather than left
		// with a recycled row's text. Otherwise values below 10 get a leading zero: hours 7 and
		// minutes 5 give "07:" and "05", while hours 13 and minutes 45 give "13:" and "45".
		if (meals.get(position).getHours() != -1 && meals.get(position).getMinutes() != -1) {
			if (meals.get(position).getHours() < 10) {
				mealHolder.hours.setText("0" + meals.get(position).getHours() + ":");
			} else {
				mealHolder.hours.setText(meals.get(position).getHours() + ":");
			}
			if (meals.get(position).getMinutes() < 10) {
				mealHolder.minutes.setText("0" + meals.get(position).getMinutes());
			} else {
				mealHolder.minutes.setText("" + meals.get(position).getMinutes());
			}
		} else {
			mealHolder.hours.setText("");
			mealHolder.minutes.setText("");
		}
		mealHolder.name.setText(meals.get(position).getName());

		return convertView;
	}
	
	static class MealHolder {
		TextView name;
		TextView hours;
		TextView minutes;
		ImageView button;
	}

}
