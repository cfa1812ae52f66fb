/*
 * Home screen fragment that inflates its layout, wires its buttons and their surrounding
 * containers to one click handler, and on each resume sets up in-app billing and the ad banner.
 * onCreateView inflates the view and binds the listeners. onResume then builds a BillingHelper,
 * connects it to Google Play billing when a network is present, and hides or loads the banner
 * depending on whether the remove-ads purchase is owned. Clicks route by view id to a purchase, a
 * store search, a share chooser, the about screen or a web page. The shop, share, other-apps and
 * about buttons each share their action with a matching container. onDestroy unbinds from billing
 * when online.
 */
package com.rennenia.diettimer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.rennenia.diettimer.billing.BillingConfiguration;
import com.rennenia.diettimer.billing.BillingHelper;
import com.rennenia.diettimer.dialog.AboutUsActivity;
import com.rennenia.diettimer.lib.Lib;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.PlusOneButton;

public class HomeFragment extends SherlockFragment implements
		View.OnClickListener {

	public static String language;
	private SharedPreferences preferences;
	public static final String PREF_FILE_NAME = "PrefFile";
	public static boolean removePolishCharacters = false;

	private ImageButton aboutUsButton;
	private ImageButton facebookLikeButton;

	private Resources res;
	private int screenHeight;
	private int screenWidth;

	private Button otherAppsButton;
	private Button shareButton;
	private Button shopButton;

	private LinearLayout aboutUsContainer;
	private LinearLayout shopContainer;
	private LinearLayout shareContainer;
	private LinearLayout otherContainer;

	private LinearLayout dropdown;

	private Animation dropDownAnimation;
	private Animation collapseAnimation;

	/**
	 * Replaced by a new instance in initBilling on every onResume, so it always refers to the
	 * helper from the latest resume; read by the shop click cases and by onDestroy.
	 */
	private BillingHelper billingHelper;
	private BillingHelper billignHelper;

	private Lib lib;

	private PlusOneButton googlePlusButton;

	private AdView advert;

	private View rootView;

	/**
	 * Appended to the store search query built by the two other-apps click cases.
	 */
	private String publisher = "SampleSoft+Ltd";
	private String[] namesArray = new String[2];

	private final String adBlock = "adblock";

	private boolean showPopUp = true;

	private static final int OTHER_APPS_POPUP_CODE = 2;
	private static final int CLOSE_APP_CODE = 2;
	private static final int REQ_CODE = 0;
	private static int RATE_POPUP_CODE = 2;
	private static final int RATE_POPUP_FAIL_CODE = 0;
	private static final int POPUP_CODE = 3;
	private static final int RATE_POPUP_STATUS_CODE = POPUP_CODE;

	private String shareQuestion;
	private String shareSubject;
	private String shareText;

	boolean isOpen = false;

	/**
	 * Matched in onActivityResult, where an OK result for this request clears mConnectionResult.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

	private boolean showOtherAppsAgain = false;

	private static final int SHOW_POPUP_CODE = 101;

	private ProgressDialog mConnectionProgressDialog;

	private ConnectionResult mConnectionResult;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		rootView = inflater.inflate(R.layout.home_fragment_layout, container,
				false);

		// Runs after rootView is assigned, because every lookup in initializeButtons goes through
		// it.
		initializeButtons();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		initializeGP();

		super.onActivityCreated(savedInstanceState);
	}

	private void initBilling() {
		// getView() returns the inflated layout here because initBilling is only called from
		// onResume, which follows onCreateView.
		billingHelper = new BillingHelper(getView().getContext(),
				BillingConfiguration.getSkuRemoveAds(),
				BillingConfiguration.getMarketRequest(),
				BillingConfiguration.getPublicKey(),
				BillingConfiguration.getPrefFileName());

		// Offline, the helper is still built and the ads are still set up below, but the billing
		// service is not started.
		if (isOnline()) {
			billingHelper.initGooglePlayBillingService();
		}
		// The view the helper returns is cast to AdView, so R.id.advert must be an AdView in the
		// layout.
		advert = (AdView) billingHelper.initAds(R.id.advert);

		if (advert == null) {
			Log.d("DATABASE_STATE", "advert is null");
		} else {
			Log.d("DATABASE_STATE", "advert is not null");
		}

		// Hide ads when the remove-ads purchase is owned, otherwise load them
		if (billingHelper.checkIfAppPurchased()) {
			billingHelper.removeAds(advert);
		}

		else {
			// A default request with no extra targeting or test-device settings.
			AdRequest adRequest = new AdRequest.Builder().build();
			advert.loadAd(adRequest);
		}
	}

	private void removeShopButton() {
		shopButton.setVisibility(View.GONE);

	}

	/**
	 * Returns true only when an active network exists and is connected or connecting; with no
	 * active network, getActiveNetworkInfo gives null and the result is false.
	 */
	private boolean isOnline() {

		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}

		return false;
	}

	private void initializeButtons() {

		shopButton = (Button) rootView.findViewById(R.id.shop_button);
		shopButton.setOnClickListener(this);

		shareButton = (Button) rootView.findViewById(R.id.share_button);
		shareButton.setOnClickListener(this);

		otherAppsButton = (Button) rootView.findViewById(R.id.other_apps_button);
		otherAppsButton.setOnClickListener(this);

		aboutUsButton = (ImageButton) rootView.findViewById(R.id.about_us_button);
		aboutUsButton.setOnClickListener(this);

		shopContainer = (LinearLayout) rootView.findViewById(R.id.shop_container);
		shopContainer.setOnClickListener(this);

		shareContainer = (LinearLayout) rootView
				.findViewById(R.id.share_container);
		shareContainer.setOnClickListener(this);

		otherContainer = (LinearLayout) rootView
				.findViewById(R.id.other_apps_container);
		otherContainer.setOnClickListener(this);

		aboutUsContainer = (LinearLayout) rootView
				.findViewById(R.id.about_us_container);
		aboutUsContainer.setOnClickListener(this);

		facebookLikeButton = (ImageButton) rootView
				.findViewById(R.id.facebook_like_button);
		facebookLikeButton.setOnClickListener(this);

		// Gets no click listener here; onResume initializes it with the rate link and REQ_CODE.
		googlePlusButton = (PlusOneButton) rootView
				.findViewById(R.id.plus_one_button);
	}

	@Override
	public void onClick(View button) {
		// Each button and its container map to the same action, so a tap anywhere in that row
		// behaves the same way.
		switch (button.getId()) {

		case R.id.about_us_container:

			Intent aboutUsIntent = new Intent(getView().getContext(),
					AboutUsActivity.class);
			startActivity(aboutUsIntent);

			break;

		case R.id.shop_button:

			// The purchase flow starts only when the item is not owned, the device is online, and
			// the helper's static inventory-query flag is true. If the app is offline or the query
			// has not finished, google_play_unreachable is shown. If the item is owned,
			// already_purchased is shown.
			if (!billingHelper.checkIfAppPurchased()) {

				if (isOnline()
						&& BillingHelper.isQueryInventoryFinished == true) {

					if (isOnline()) {
						billingHelper.launchPurchaseFlow();
					}

					else { // dialog to rise that internet connection is off
						Toast.makeText(getView().getContext(),
								getString(R.string.alert_offline),
								Toast.LENGTH_SHORT).show();
					}
				}

				else {
					Toast.makeText(getView().getContext(),
							getString(R.string.google_play_unreachable),
							Toast.LENGTH_SHORT).show();
				}

			}

			else {
				Toast.makeText(getView().getContext(),
						getString(R.string.already_purchased),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.shop_container:

			// Same decisions and messages as the shop_button case.
			if (!billingHelper.checkIfAppPurchased()) {

				if (isOnline()
						&& BillingHelper.isQueryInventoryFinished == true) {

					if (isOnline()) {
						billingHelper.launchPurchaseFlow();
					}

					else { // dialog to rise that internet connection is off
						Toast.makeText(getView().getContext(),
								getString(R.string.alert_offline),
								Toast.LENGTH_SHORT).show();
					}
				}

				else {
					Toast.makeText(getView().getContext(),
							getString(R.string.google_play_unreachable),
							Toast.LENGTH_SHORT).show();
				}

			}

			else {
				Toast.makeText(getView().getContext(),
						getString(R.string.already_purchased),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.other_apps_button:

			// The market: scheme needs an installed store app to handle it. Without one,
			// startActivity throws ActivityNotFoundException, and google_play_unreachable shows.
			Intent webBrowserIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:" + publisher));
			try {
				startActivity(webBrowserIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getView().getContext(),
						getString(R.string.google_play_unreachable),
						Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.other_apps_container:

			// Same store search and fallback message as the other_apps_button case.
			Intent webBrowserIntent1 = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:" + publisher));
			try {
				startActivity(webBrowserIntent1);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getView().getContext(),
						getString(R.string.google_play_unreachable),
						Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.share_button:

			// Subject and text are read from resources again on each tap and stored in the fields
			// before the intent is built.
			shareSubject = getString(R.string.share_subject);

			shareText = getString(R.string.share_text);

			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");

			// Clears the chosen target activity from this task when the task is reset, for example
			// when it is relaunched from the home screen.
			sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			// The chooser titled share_question lets the user pick which app receives the
			// plain-text subject and body.
			startActivity(Intent.createChooser(sharingIntent,
					getString(R.string.share_question)));

			break;

		case R.id.share_container:

			shareSubject = getString(R.string.share_subject);

			shareText = getString(R.string.share_text);

			Intent sharingIntent1 = new Intent(Intent.ACTION_SEND);
			sharingIntent1.setType("text/plain");

			sharingIntent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

			sharingIntent1.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
			sharingIntent1.putExtra(Intent.EXTRA_TEXT, shareText);
			startActivity(Intent.createChooser(sharingIntent1,
					getString(R.string.share_question)));

			break;

		case R.id.about_us_button:

			Intent aboutUsIntent1 = new Intent(getView().getContext(),
					AboutUsActivity.class);
			startActivity(aboutUsIntent1);

			break;

		case R.id.facebook_like_button:

			Intent browserIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://m.facebook.com/SampleSoft"));
			// Opens the page in whichever app handles ACTION_VIEW for that web address.
			startActivity(browserIntent);

			break;

		default:
			break;
		}
	}

	@Override
	public void onStart() {

		super.onStart();

	}

	public void initializeGP() {
	}

	@Override
	public void onResume() {
		// Because this runs on every resume, a new BillingHelper and a new ad request are created
		// each time the fragment returns to the foreground.
		initBilling();

		String gPlusLink = getString(R.string.rate_app_link);

		// REQ_CODE, which is 0, is the request code the +1 button uses for the activity it starts.
		googlePlusButton.initialize(gPlusLink, REQ_CODE);
		super.onResume();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onDestroy() {

		// billingHelper is still null if the fragment is destroyed before its first onResume, so
		// the null check keeps unbind from being called on it.
		if (billingHelper != null && isOnline()) {
			billingHelper.unbindFromGooglePlay();
		}

		super.onDestroy();

	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Any result other than RESULT_OK returns without changes; after that, only the
		// REQUEST_CODE_RESOLVE_ERR request clears the stored connection result.
		if (responseCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE_RESOLVE_ERR
				&& responseCode == Activity.RESULT_OK) {
			mConnectionResult = null;
		}
	}
}
