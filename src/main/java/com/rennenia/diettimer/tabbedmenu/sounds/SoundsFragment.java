/*
 * Lists the device's ringtones and lets the user pick and preview one. After the view is built, a
 * background task reads the RingtoneManager cursor into ringtonesNames, marking the entry whose
 * position equals RINGTONE_CODE in the PREFS file (0 when absent), then attaches the adapter over
 * that same list. Taps change the set flags, play the ringtone at the tapped position, save that
 * position and refresh the adapter. onResume decides whether to show an ad, onPause stops
 * playback, and onDestroyView closes the cursor the task kept.
 */
package com.rennenia.diettimer.tabbedmenu.sounds;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.rennenia.diettimer.R;
import com.rennenia.diettimer.billing.BillingConfiguration;
import com.rennenia.diettimer.billing.BillingHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class SoundsFragment extends SherlockFragment {

	private View rootView;
	private ListView ringtonesList;
	
	private RingtoneManager ringtoneManager;
	private Ringtone ringtone;
	/**
	 * Shared with the adapter; its index i holds cursor row i, so a list position doubles as the
	 * ringtone position and the saved code.
	 */
	private ArrayList<RingtoneData> ringtonesNames;
	private Cursor cursor;
	
	//custom adapter
	RingtonesListAdapter adapter;
		
	// ads
	private BillingHelper billingHelper;
	
	public SoundsFragment() {}
		
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.sounds_fragment_layout, container, false);
		
		// list of ringtones
		ringtonesList = (ListView) rootView.findViewById(R.id.sounds_ringtones_list);

		// init ringtones array
		ringtonesNames = new ArrayList<RingtoneData>();
		
		return rootView;
	}
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		// init ringtone manager
		ringtoneManager = new RingtoneManager(getView().getContext());
				
		// The ringtone manager is created first because the task's doInBackground reads its cursor
		// and ringtones.
		new RingtonesLoaderTask().execute("param1", "param2");
		
	    //register listener for listview
	    ringtonesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	
	    	int count=0;
	    	// Set when a tap stops playback. The else branch then skips replaying and clears it,
	    	// so tapping the playing selected row stops it; choosing another row clears it too.
	    	boolean doNotPlay=false;
	    	
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            
	        	// if a ringtone was already loaded
	        	if (ringtone != null) {
	            	if (ringtone.isPlaying()) {
	   	            	ringtone.stop();
	   	            	count=0;
	   	            	doNotPlay=true;
	           		}
	        		
	            	// Worked case: row 2 is set and playing, and row 5 is tapped. The playback is
	            	// stopped above; then, since row 5 is not set, every other flag is cleared,
	            	// and row 5 is flagged, played and saved, and doNotPlay goes back to false.
	            	if (!ringtonesNames.get(position).isSet()) {
	            		for (int i=0; i<ringtonesNames.size(); i++) {		        	        	
		   		            if (i != position) {
		   		            	ringtonesNames.get(i).setSet(false);
		   		            }
		   	        	}
	            		
           		        ringtonesNames.get(position).setSet(true);
           		        
	   		            // This works because the loader added exactly one entry per cursor row, in
	   		            // order.
	   		            ringtone = ringtoneManager.getRingtone(position);
	   		            ringtone.play();
		            	count=1;
		            	doNotPlay=false;
		            	
	   		            // for save ringtone code in shared preferences
	 		    		SharedPreferences tmpSettings = getView().getContext().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
	 		    		SharedPreferences.Editor editor = tmpSettings.edit();
	 		    		// The loader reads this key back to mark the selected row on the next
	 		    		// load.
	 		    		editor.putInt(SoundsHelper.RINGTONE_CODE, position);
	 		    		editor.commit();
	 	        	}
	            	else {
	            		// The row is already selected, so it is replayed without touching the
	            		// other flags or the saved code; if it was playing, this tap stops it
	            		// instead, because doNotPlay was just set.
	            		if (!doNotPlay) {
	            			ringtonesNames.get(position).setSet(true);
			   		        ringtone = ringtoneManager.getRingtone(position);
			   		        ringtone.play();
			   		        count=1;
	            		}
			   	        doNotPlay=false;
	            	}
	        		
	        	} 
	        	else { // no ringtone loaded yet
	        		
    		        // Before any tap has loaded a ringtone, nothing can be playing, so the tapped
    		        // row is selected, played and saved even if it was already set.
    		        for (int i=0; i<ringtonesNames.size(); i++) {		        	        	
   		 	            if (i != position) {
   		 	            	ringtonesNames.get(i).setSet(false);
   		 	            }
   		        	}
    		        ringtonesNames.get(position).setSet(true);
    		        
		            ringtone = ringtoneManager.getRingtone(position);
		            ringtone.play();
	            	count=1;
	            	
		            // for save ringtone code in shared preferences
 		    		SharedPreferences tmpSettings = getView().getContext().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
 		    		// create editor to edit preferences
 		    		SharedPreferences.Editor editor = tmpSettings.edit();
 		    		editor.putInt(SoundsHelper.RINGTONE_CODE, position);
 		    		editor.commit();
        		}
	        	// Redraws the rows so the check mark and the color follow the changed flags.
	        	adapter.notifyDataSetChanged();
	        }
	    });
	    
		super.onActivityCreated(savedInstanceState);
	}
	
    /**
     * Needs billingHelper, which onResume creates just before calling this.
     */
    private void removeAds() {
    	AdView advert = (AdView) rootView.findViewById(R.id.advert);
    	
    	if (billingHelper.checkIfAppPurchased()) {
    		billingHelper.removeAds(advert);
    	}
    	else {	// load ad
			AdRequest adRequest = new AdRequest.Builder().build();
	        advert.loadAd(adRequest);
    	}
    }
		
	@Override
	public void onResume() {
		
        // init billing helper for ads
        billingHelper = new BillingHelper(
        		getView().getContext(),
                BillingConfiguration.getSkuRemoveAds(),
                BillingConfiguration.getMarketRequest(),
                BillingConfiguration.getPublicKey(), 
                BillingConfiguration.getPrefFileName());

		removeAds();		// remove ads or not
		
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		
		// close cursor, which the loader sets only once it runs
		if (cursor != null) {
			cursor.close();
		}
		
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		
		// stop ringtone
		if (ringtone != null) {
			if (ringtone.isPlaying()) {
            	ringtone.stop();
    		}
		}
		
    	super.onPause();
	}
	
	/**
	 * Runs the load in three steps: onPreExecute on the UI thread shows a progress dialog that
	 * cannot be cancelled, doInBackground fills ringtonesNames off the UI thread, and
	 * onPostExecute, back on the UI thread, builds the adapter and dismisses the dialog.
	 */
	class RingtonesLoaderTask extends AsyncTask {

		private ProgressDialog progress;
		/** Taken while the view exists, since the view may be gone before the loader ends. */
		private Context context;
		
		@Override
		protected void onPreExecute() {
			
			context = getView().getContext();
			progress = new ProgressDialog(context);
			progress.setMessage(getString(R.string.loading_data_label));
			progress.setCancelable(false);
			progress.show();
			
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate (Object... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			
	        //set up the adapter with the loaded data
			adapter = new RingtonesListAdapter(context, R.layout.list_item_sounds, ringtonesNames);
            ringtonesList.setAdapter(adapter);
			
	        // hide progress dialog
	        progress.dismiss();
	        
			super.onPostExecute(result);
		}
				
		@Override
		protected Object doInBackground(Object... params) {
			
			// Stored in the fragment field so that onDestroyView can close it.
			cursor = ringtoneManager.getCursor();
			
			Log.d("DIET", "ringtoneManager cursor size: " + cursor.getCount());
			
			if (cursor.getCount()>0) {
				
				for (int i = 0; i < cursor.getCount(); i++) {
					
					SharedPreferences tmpSettings = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);

					Log.d("DIET", "ringtone " + i + ": " + ringtoneManager.getRingtone(i).getTitle(context));
					
					RingtoneData ringtoneData = new RingtoneData();
					ringtoneData.setName(ringtoneManager.getRingtone(i).getTitle(context));
					ringtoneData.setPosition(i);
					
					// Only the entry whose index equals the saved code is set. With no saved code,
					// the default 0 selects the first ringtone; a saved 3 selects the fourth.
					if (tmpSettings.getInt(SoundsHelper.RINGTONE_CODE, 0) == i) {
						ringtoneData.setSet(true);
					}
					else {
						ringtoneData.setSet(false);
					}
					
					ringtonesNames.add(ringtoneData);
				}
			}
			
			return null;
		}
	}
}
