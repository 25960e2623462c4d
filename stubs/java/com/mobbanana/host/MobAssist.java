/*
 * Stand-in for an ad service's interstitial helper: it shows none, and counts the requests to show.
 */
package com.mobbanana.host;

public class MobAssist {

	public static int showRequests = 0;

	public static void showOtherInsert() {
		showRequests++;
	}
}
