/*
 * Builds the scheduler screen: a TabHost with a basic and an extended tab that swap a child
 * fragment into the realtabcontent container, plus an ad banner. onCreateView inflates and keeps
 * the root view. onActivityCreated then reads the stored days to style the tabs and pick the
 * starting one, and finally sets up the banner. Every tab switch runs onTabChanged, which detaches
 * both child fragments and adds or attaches the one for the selected tag in one transaction.
 */
package com.rennenia.diettimer.tabbedmenu.scheduler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rennenia.diettimer.R;
import com.rennenia.diettimer.billing.BillingConfiguration;
import com.rennenia.diettimer.billing.BillingHelper;
import com.rennenia.diettimer.database.DatabaseHelper;
import com.rennenia.diettimer.database.DatabaseMapping;
import com.rennenia.diettimer.database.model.Day;
import com.rennenia.diettimer.tabbedmenu.scheduler.basic.BasicFragment;
import com.rennenia.diettimer.tabbedmenu.scheduler.extended.ExtendedFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SchedulerFragment extends SherlockFragment implements TabHost.OnTabChangeListener {
	private TabHost tabHost;
	private TabHost.TabSpec basicSchedule;
	private TabHost.TabSpec expandedSchedule;
	private DatabaseHelper dbHelper;
	/**
	 * While this is true, the next basic-tab selection neither adds nor attaches the basic
	 * fragment, and the flag is reset to false.
	 */
	private boolean doNotAttach = false;
	private BillingHelper billingHelper;
	/**
	 * Set in onCreateView and read by onActivityCreated and removeAds, so both of those need
	 * onCreateView to have run first.
	 */
	private View rootView;

	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	 {
	     rootView = inflater.inflate(R.layout.scheduler_fragment_layout, container, false);
	     return rootView;
	}
	
	private void removeAds(){
		AdView advert = (AdView) rootView.findViewById(R.id.advert);
		// If the billing helper reports the purchase, the banner view is handed to it; otherwise
		// an ad request is built and loaded into the banner.
		billingHelper = new BillingHelper(getView().getContext(),BillingConfiguration.getSkuRemoveAds(), BillingConfiguration.getMarketRequest(), BillingConfiguration.getPublicKey(), BillingConfiguration.getPrefFileName());
		if(billingHelper.checkIfAppPurchased()){
			billingHelper.removeAds(advert);
		}else{
			Log.d("DietTimer","Should load fucking ads");
            AdRequest adRequest = new AdRequest.Builder().build();
			advert.loadAd(adRequest);
			advert.setAdListener(new AdListener(){
				public void onAdFailedToLoad(int errorCode){
					Log.d("DietTimer","onFailedToLoad");
					super.onAdFailedToLoad(errorCode);
				}
				public void onAdLoaded(){
					Log.d("DietTimer","onAdLoaded");
					super.onAdLoaded();
				}
			});
		}
	}
	
	@SuppressLint("ResourceAsColor")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dbHelper = new DatabaseHelper(this.getView().getContext(), DatabaseMapping.DB_NAME, null, DatabaseMapping.DB_VERSION);
		tabHost = (TabHost)rootView.findViewById(R.id.scheduler_tab_host);
		tabHost.setup();
		basicSchedule = tabHost.newTabSpec("basic");
		basicSchedule.setContent(new TabContent(this.getView().getContext()));
		expandedSchedule = tabHost.newTabSpec("extended");
		expandedSchedule.setContent(new TabContent(this.getView().getContext()));
		// Counts the active days among the first seven stored days; getDays must return at least
		// seven entries or get(i) throws.
		int count = 0;
		for(int i=0; i<7; i++) {
			if (dbHelper.getDays().get(i).isActive()) {
				count++;
			}
		}
		// Day 0's basic flag decides which mode is styled as active. In extended mode the tabs are
		// added before the listener is registered, with the extended tab styled active, so the tab
		// host selecting the first added tab does not reach onTabChanged.
		if(count>0 && dbHelper.getDays().get(0).isBasic() != true) {
			setupTab(basicSchedule, new TextView(this.getView().getContext()), getString(R.string.basic_label).toUpperCase(),R.layout.tabs_bg_inactive);
			setupTab(expandedSchedule, new TextView(this.getView().getContext()), getString(R.string.extended_label).toUpperCase(),R.layout.tabs_bg);
		}
		tabHost.setOnTabChangedListener(this);
		// Example: with three active days and day 0 basic, the basic tab gets the active
		// background and tab 0 is selected. With three active days in extended mode,
		// setCurrentTab(1) makes onTabChanged attach the extended fragment. With no active days,
		// both tabs look active and tab 0 is selected.
		if(count>0) {
			if(dbHelper.getDays().get(0).isBasic() == true) {
				Log.d("DIET", "count>0 isBasic");
				setupTab(basicSchedule, new TextView(this.getView().getContext()), getString(R.string.basic_label).toUpperCase(),R.layout.tabs_bg);
				setupTab(expandedSchedule, new TextView(this.getView().getContext()), getString(R.string.extended_label).toUpperCase(),R.layout.tabs_bg_inactive);
				tabHost.setCurrentTab(0);
			} else {
				Log.d("DIET", "count>0 is not Basic");
				Log.d("DIET", "SATAN!!");
				tabHost.setCurrentTab(1);
			}
		} else {
			setupTab(basicSchedule, new TextView(this.getView().getContext()), getString(R.string.basic_label).toUpperCase(),R.layout.tabs_bg);
			setupTab(expandedSchedule, new TextView(this.getView().getContext()), getString(R.string.extended_label).toUpperCase(),R.layout.tabs_bg);
			Log.d("DIET", "count<=0");
			tabHost.setCurrentTab(0);
		}
		removeAds();
	}
	
	/**
	 * Tabs appear in call order, so basic is index 0 and extended is index 1, the indices
	 * setCurrentTab uses.
	 */
	private void setupTab(final TabHost.TabSpec spec, View view, final String tag, int resourceId) {
    	 View tabview = createTabView(tabHost.getContext(), tag, resourceId);
    	 spec.setIndicator(tabview);
    	 tabHost.addTab(spec);
    }

	/**
	 * Inflates the layout without a parent and writes the label into its tabsText view, so every
	 * layout passed in must contain that id.
	 */
	private static View createTabView(final Context context, final String text, int resourceId) {
    	 View view = LayoutInflater.from(context).inflate(resourceId, null);
    	 TextView tv = (TextView) view.findViewById(R.id.tabsText);
    	 tv.setText(text);
    	 return view;
    }

	@Override
	public void onTabChanged(String tabIdentifier) {
		
		// Fragments are found by the tags they were added under, so a fragment added on an earlier
		// switch is re-attached instead of being created again.
		FragmentManager fm = ((SherlockFragmentActivity)this.getView().getContext()).getSupportFragmentManager();
		BasicFragment basicFragment = (BasicFragment)fm.findFragmentByTag("basic");
		ExtendedFragment extendedFragment = (ExtendedFragment)fm.findFragmentByTag("extended");
		FragmentTransaction ft = fm.beginTransaction();
		Log.d("DIET", "onTabChanged");
		// Detaching both first leaves only the fragment for the new tab attached after commit. The
		// identifier is matched ignoring case, and one other than basic or extended leaves both
		// detached.
		if (basicFragment != null){
			Log.d("DIET", "basic detach");
			ft.detach(basicFragment);          
		}
		if (extendedFragment != null){
			Log.d("DIET", "ext detach");
			ft.detach(extendedFragment);
		}
		if(tabIdentifier.equalsIgnoreCase("basic")) {
			Log.d("DIET", "basic attach: flag: "+doNotAttach);
			if (basicFragment == null) {
				if(doNotAttach==false){
				ft.add(R.id.realtabcontent, new BasicFragment(),"basic");
				}
				else{doNotAttach=false;}
			}
			else{
				if(doNotAttach==false){
				ft.attach(basicFragment);
				}
				else{doNotAttach=false;}
			}
		}
		if(tabIdentifier.equalsIgnoreCase("extended")) {
			Log.d("DIET", "ext attach");
			if (extendedFragment == null) {
				ft.add(R.id.realtabcontent, new ExtendedFragment(),"extended");
			}
			else{
				ft.attach(extendedFragment);
			}
		}
		ft.commit();
		
	}
}
