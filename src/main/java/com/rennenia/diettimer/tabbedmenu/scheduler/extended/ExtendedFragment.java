/*
 * Shows the extended schedule: a pager with one page per stored day and a row of seven day labels,
 * Monday first, that act as its tabs. onCreateView inflates the layout and collects the labels in
 * page order. onActivityCreated loads the days, colours the labels, attaches the pager adapter and
 * opens the page for the current weekday. Each page change reloads the days from the database and
 * recolours the labels, and a label click moves the pager to that label's page.
 */
package com.rennenia.diettimer.tabbedmenu.scheduler.extended;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennenia.diettimer.R;
import com.rennenia.diettimer.billing.BillingConfiguration;
import com.rennenia.diettimer.billing.BillingHelper;
import com.rennenia.diettimer.database.DatabaseHelper;
import com.rennenia.diettimer.database.DatabaseMapping;
import com.rennenia.diettimer.database.model.Day;

import java.util.ArrayList;
import java.util.Calendar;

public class ExtendedFragment extends Fragment implements View.OnClickListener {
	private ViewPager pager;
	private TextView mon;
	private TextView tue;
	private TextView wed;
	private TextView thu;
	private TextView fri;
	private TextView sat;
	private TextView sun;
	private DatabaseHelper dbHelper;
	public ArrayList<Day> days;
	/**
	 * Label views indexed like the pager pages, from 0 for Monday to 6 for Sunday.
	 */
	private ArrayList<TextView> textViewList;
	private View rootView;
	private BillingHelper billingHelper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		days = new ArrayList<Day>();
		textViewList = new ArrayList<TextView>();
		long t1 = System.currentTimeMillis();
		rootView = inflater.inflate(R.layout.extended_fragment_layout, container, false);
		long t2 = System.currentTimeMillis();
		Log.d("DIET", "ext" + (t2-t1));
		pager = (ViewPager) rootView.findViewById(R.id.tab2_extended_pager);
		
		mon = (TextView) rootView.findViewById(R.id.extended_fragment_monday);
		mon.setPressed(true);
		mon.setOnClickListener(this);
		
		tue = (TextView) rootView.findViewById(R.id.extended_fragment_tuesday);
		tue.setOnClickListener(this);
		
		wed = (TextView) rootView.findViewById(R.id.extended_fragment_wednesday);
		wed.setOnClickListener(this);
		
		thu = (TextView) rootView.findViewById(R.id.extended_fragment_thursday);
		thu.setOnClickListener(this);
		
		fri = (TextView) rootView.findViewById(R.id.extended_fragment_friday);
		fri.setOnClickListener(this);
		
		sat = (TextView) rootView.findViewById(R.id.extended_fragment_saturday);
		sat.setOnClickListener(this);
		
		sun = (TextView) rootView.findViewById(R.id.extended_fragment_sunday);
		sun.setOnClickListener(this);
		
		// This add order fixes the index-to-day mapping that the colouring loops and
		// onPageSelected rely on.
		textViewList.add(mon);
		textViewList.add(tue);
		textViewList.add(wed);
		textViewList.add(thu);
		textViewList.add(fri);
		textViewList.add(sat);
		textViewList.add(sun);
		
		return rootView;

	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		Bundle dayBundle = this.getArguments();
		dbHelper = new DatabaseHelper(this.getView().getContext(), DatabaseMapping.DB_NAME, null, DatabaseMapping.DB_VERSION);
		days = dbHelper.getDays();
		// Index 0 gets the highlight colour, matching the Monday page the pager starts on. Other
		// days get the darker grey when active in extended mode and the lighter grey otherwise.
		// The loop reads seven entries, so getDays must return at least seven.
		for(int i=0; i<7; i++) {
			if(i==0) {
				textViewList.get(i).setTextColor(Color.parseColor("#15c1e7"));
			} else if(days.get(i).isActive() && days.get(i).isBasic() != true) {
				textViewList.get(i).setTextColor(Color.parseColor("#7e7e7e"));
			} else {
				textViewList.get(i).setTextColor(Color.parseColor("#cccccc"));
			}
		}
		mon.setPressed(true);
		DayPagerAdapter dp = new DayPagerAdapter(this);
		dp.setCount(days.size());
		pager.setAdapter(dp);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Days are fetched again on every page change, so the label colours follow what
				// the database holds at that moment.
				days = dbHelper.getDays();
				for(int i=0; i<7; i++) {
					if(i==position) {
						textViewList.get(i).setTextColor(Color.parseColor("#15c1e7"));
					} else if(days.get(i).isActive() && days.get(i).isBasic() != true) {
						textViewList.get(i).setTextColor(Color.parseColor("#7e7e7e"));
					} else {
						textViewList.get(i).setTextColor(Color.parseColor("#cccccc"));
					}
				}
				// The selected label gets the pressed state as well as the highlight colour.
				textViewList.get(position).setPressed(true);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			
		});
		
		// Calculates current week day position
		
		Calendar calendar = Calendar.getInstance();
		// Calendar counts Sunday as 1 through Saturday as 7, while the pager counts Monday as 0.
		// Sunday maps to 6 and every other day to day-2, so Monday (2) gives 0 and Saturday (7)
		// gives 5.
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		int today = 0;
		
		Log.d("DIET", "current day "+day);
		
			if(day==1) {
				today = 6;
			} else {
				today = day-2;
			}
			
		pager.setCurrentItem(today);
		
		super.onActivityCreated(savedInstanceState);
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	/**
	 * Returns the localized day names in the same Monday-first order as the labels.
	 */
	private ArrayList<String> getDayNames(){
		ArrayList<String> dayNames = new ArrayList<String>();
		dayNames.add(getString(R.string.monday));
		dayNames.add(getString(R.string.tuesday));
		dayNames.add(getString(R.string.wednesday));
		dayNames.add(getString(R.string.thursday));
		dayNames.add(getString(R.string.friday));
		dayNames.add(getString(R.string.saturday));
		dayNames.add(getString(R.string.sunday));
		return dayNames;
	}

	@Override
	public void onClick(View v) {
		// Each label id maps to its page index, the same mapping as textViewList; other ids are
		// ignored.
		switch(v.getId()) {
		case R.id.extended_fragment_monday:
			pager.setCurrentItem(0);
			Log.d("DIET", "isSelected: "+mon.isSelected() + " isPressed: "+mon.isPressed());
			break;
		case R.id.extended_fragment_tuesday:
			pager.setCurrentItem(1);
			Log.d("DIET", "isSelected: "+tue.isSelected() + " isPressed: "+tue.isPressed());
			break;
		case R.id.extended_fragment_wednesday:
			pager.setCurrentItem(2);
			Log.d("DIET", "isSelected: "+wed.isSelected() + " isPressed: "+wed.isPressed());
			break;
		case R.id.extended_fragment_thursday:
			pager.setCurrentItem(3);
			Log.d("DIET", "isSelected: "+thu.isSelected() + " isPressed: "+thu.isPressed());
			break;
		case R.id.extended_fragment_friday:
			pager.setCurrentItem(4);
			Log.d("DIET", "isSelected: "+fri.isSelected() + " isPressed: "+fri.isPressed());
			break;
		case R.id.extended_fragment_saturday:
			pager.setCurrentItem(5);
			Log.d("DIET", "isSelected: "+sat.isSelected() + " isPressed: "+sat.isPressed());
			break;
		case R.id.extended_fragment_sunday:
			pager.setCurrentItem(6);
			Log.d("DIET", "isSelected: "+sun.isSelected() + " isPressed: "+sun.isPressed());
			break;
		}
	}
	private void removeAds() {
	}
	@Override
	public void onResume() {
		// Rebuilt on each resume from the BillingConfiguration values, the same arguments
		// SchedulerFragment passes.
		billingHelper = new BillingHelper(getView().getContext(), BillingConfiguration.getSkuRemoveAds(), BillingConfiguration.getMarketRequest(), BillingConfiguration.getPublicKey(), BillingConfiguration.getPrefFileName());
		removeAds();
		super.onResume();
	}
}
