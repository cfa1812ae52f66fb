package com.rennenia.diettimer.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.rennenia.diettimer.R;
import com.rennenia.diettimer.billing.BillingConfiguration;
import com.rennenia.diettimer.billing.BillingHelper;

/**
 * Purchase prompt. Closing it returns result code 2, and Back is swallowed.
 */
public class ShopActivity extends SherlockActivity implements View.OnClickListener {

	private TextView title;
	private Button buyButton;
	private Button closeAppButton;

	public static final String PREF_FILE_NAME = "PrefFile";

	private BillingHelper billingHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_dialog_layout);
		initializeButtons();
	}

	@Override
	public void onClick(View clickedButton) {
		switch (clickedButton.getId()) {
		case R.id.buy_dialog_buy:
			// A purchase starts only when the device is online, BillingHelper's static
			// isQueryInventoryFinished flag is set and a resume while online built the helper.
			// Any missing condition shows the same "unreachable" toast.
			if (isOnline() && BillingHelper.isQueryInventoryFinished && billingHelper != null) {
				billingHelper.launchPurchaseFlow();
			} else {
				String noInternet = getString(R.string.google_play_unreachable);
				Toast.makeText(getApplicationContext(), noInternet,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.buy_dialog_close:
			setResult(2);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The helper is rebuilt and initialised on every resume, but only while online; the one it
		// replaces is unbound first. Offline, billingHelper stays null or keeps the previous
		// instance.
		if (isOnline()) {
			if (billingHelper != null) {
				billingHelper.unbindFromGooglePlay();
			}
			billingHelper = new BillingHelper(this,
					BillingConfiguration.getSkuRemoveAds(),
					BillingConfiguration.getMarketRequest(),
					BillingConfiguration.getPublicKey(),
					BillingConfiguration.getPrefFileName());
			billingHelper.initGooglePlayBillingService();
		}
	}

	@Override
	public void onBackPressed() {
		//do nothing
	}

	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	private void initializeButtons() {
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/vogue_bold.ttf");

		buyButton = (Button) findViewById(R.id.buy_dialog_buy);
		buyButton.setTypeface(tf);
		buyButton.setOnClickListener(this);
		closeAppButton = (Button) findViewById(R.id.buy_dialog_close);
		closeAppButton.setOnClickListener(this);

		title = (TextView) findViewById(R.id.buy_dialog_title);
		title.setTypeface(tf);
	}

	@Override
	protected void onDestroy() {
		// The helper is unbound if it exists, online or not.
		if (billingHelper != null) {
			billingHelper.unbindFromGooglePlay();
		}

		super.onDestroy();
	}

}
