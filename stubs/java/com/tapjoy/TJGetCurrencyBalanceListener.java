/*
 * Stand-in for Tapjoy's listener of the point balance.
 */
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {

	void onGetCurrencyBalanceResponse(String currencyName, int balance);

	void onGetCurrencyBalanceResponseFailure(String error);
}
