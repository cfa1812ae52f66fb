package com.rennenia.diettimer.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.android.vending.billing.BillingService;
import com.google.android.gms.ads.AdView;

/**
 * Asks the store's billing service whether the remove-ads product is owned, buys it, and keeps
 * the answer in the preferences file prefFileName.
 */
public class BillingHelper {

	/** Set once a query of the owned products has come back. */
	public static boolean isQueryInventoryFinished = false;
	private static final String KEY_PURCHASED = "isPurchased";

	private final Context context;
	private final String sku;
	private final int marketRequest;
	private final String prefFileName;
	private BillingService service;

	public BillingHelper(Context context, String sku, int marketRequest, String publicKey,
			String prefFileName) {
		this.context = context;
		this.sku = sku;
		this.marketRequest = marketRequest;
		this.prefFileName = prefFileName;
	}

	/**
	 * Connects to the store and records whether the product is among the owned ones.
	 */
	public void initGooglePlayBillingService() {
		service = new BillingService(context);
		if (service.connect()) {
			recordPurchase(service.getOwnedSkus().contains(sku));
			isQueryInventoryFinished = true;
		}
	}

	public boolean checkIfAppPurchased() {
		return context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getBoolean(
				KEY_PURCHASED, false);
	}

	/**
	 * Buys the product through the store, with marketRequest as the request code, and records it
	 * when it comes back bought.
	 */
	public void launchPurchaseFlow() {
		if (service.purchase((Activity) context, sku, marketRequest)) {
			recordPurchase(true);
		}
	}

	public void removeAds(AdView adView) {
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
	}

	public View initAds(int id) {
		return ((Activity) context).findViewById(id);
	}

	public void unbindFromGooglePlay() {
		if (service != null) {
			service.disconnect();
		}
	}

	private void recordPurchase(boolean purchased) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefFileName,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_PURCHASED, purchased);
		editor.commit();
	}

}
