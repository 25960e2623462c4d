/*
 * Stand-in for the ad service's banner view: a plain View that loads no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private AdListener mAdListener;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Unit id and size are dropped, and the listener never fires.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public AdListener getAdListener() {
		return mAdListener;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
