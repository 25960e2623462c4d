/*
 * Stand-in for the Tapjoy offer and points service: it connects at once and keeps the user's
 * point balance here. The balance starts at 0; only a test's own call (awardCurrency) gives points.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

public class Tapjoy {

	static final String CURRENCY = "points";

	private static int balance = 0;
	private static TJEarnedCurrencyListener earnedCurrencyListener;

	public static void connect(Context context, String sdkKey, Hashtable<String, String> connectFlags, TJConnectListener listener) {
		// Succeeds at once, ignoring the key; Tapjoy's connect can fail.
		listener.onConnectSuccess();
	}

	public static void onActivityStart(Activity activity) {
	}

	public static void onActivityStop(Activity activity) {
	}

	public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
		earnedCurrencyListener = listener;
	}

	public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
		listener.onGetCurrencyBalanceResponse(CURRENCY, balance);
	}

	public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
		if (amount > balance) {
			listener.onSpendCurrencyResponseFailure("Balance too low: " + balance);
			return;
		}
		balance -= amount;
		listener.onSpendCurrencyResponse(CURRENCY, balance);
	}

	/**
	 * Unlike Tapjoy's, takes no award listener.
	 */
	public static void awardCurrency(int amount) {
		balance += amount;
		if (earnedCurrencyListener != null) {
			earnedCurrencyListener.onEarnedCurrency(CURRENCY, amount);
		}
	}
}
