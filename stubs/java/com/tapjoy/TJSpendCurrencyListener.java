/*
 * Stand-in for Tapjoy's listener of points spent.
 */
package com.tapjoy;

public interface TJSpendCurrencyListener {

	void onSpendCurrencyResponse(String currencyName, int balance);

	void onSpendCurrencyResponseFailure(String error);
}
