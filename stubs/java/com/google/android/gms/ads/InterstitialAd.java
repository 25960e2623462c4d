/*
 * Stand-in for the ad service's interstitial: it loads no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
	}

	/**
	 * Always false, since nothing loads.
	 */
	public boolean isLoaded() {
		return false;
	}
}
