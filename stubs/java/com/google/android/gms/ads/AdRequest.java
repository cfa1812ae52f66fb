package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' ad request, which no registry here serves.
 */
public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}

	}

}
