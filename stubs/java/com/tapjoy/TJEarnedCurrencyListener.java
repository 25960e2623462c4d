/*
 * Stand-in for Tapjoy's listener of points earned.
 */
package com.tapjoy;

public interface TJEarnedCurrencyListener {

	void onEarnedCurrency(String currencyName, int amount);
}
