package com.rennenia.diettimer.billing;

/**
 * The in-app product and the settings that BillingHelper is built with.
 */
public class BillingConfiguration {

	private static final String SKU_REMOVE_ADS = "remove_ads";
	private static final int MARKET_REQUEST = 10001;
	/** The store's public key; none is made here, so it stays empty. */
	private static final String PUBLIC_KEY = "";
	private static final String PREF_FILE_NAME = "BillingPrefs";

	public static String getSkuRemoveAds() {
		return SKU_REMOVE_ADS;
	}

	public static int getMarketRequest() {
		return MARKET_REQUEST;
	}

	public static String getPublicKey() {
		return PUBLIC_KEY;
	}

	public static String getPrefFileName() {
		return PREF_FILE_NAME;
	}

}
