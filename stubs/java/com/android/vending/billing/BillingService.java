package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Play Store's in-app billing service, which no registry here serves. It answers
 * unpaid: nothing is owned and a purchase comes back not bought. Only a test's own call to
 * setOwned changes that.
 */
public class BillingService {

	private static final Set<String> owned = new HashSet<String>();

	public BillingService(Context context) {
	}

	/** For tests only. */
	public static void setOwned(String sku, boolean isOwned) {
		if (isOwned) {
			owned.add(sku);
		} else {
			owned.remove(sku);
		}
	}

	public boolean connect() {
		return true;
	}

	public List<String> getOwnedSkus() {
		return new ArrayList<String>(owned);
	}

	/**
	 * Comes back bought only for a product that a test has set owned.
	 */
	public boolean purchase(Activity activity, String sku, int requestCode) {
		return owned.contains(sku);
	}

	public void disconnect() {
	}

}
