package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' ad listener, which no registry here serves.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

}
