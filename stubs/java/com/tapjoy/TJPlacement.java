/*
 * Stand-in for a Tapjoy placement (the offer wall): the service has no content to show.
 */
package com.tapjoy;

import android.content.Context;

public class TJPlacement {

	private final TJPlacementListener listener;

	public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
		this.listener = listener;
	}

	public void requestContent() {
		// Always fails, at once and on the caller's thread.
		listener.onRequestFailure(this, new TJError(0, "No content available"));
	}

	public boolean isContentAvailable() {
		return false;
	}

	public void showContent() {
	}
}
