/*
 * Stand-in for the store's billing service: it answers unpaid. Billing (API 3, in-app items)
 * is supported, nothing is owned, and the buy intent opens the store's purchase screen, which
 * returns no purchase. Only a test's own call (addPurchase) adds an owned purchase.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class InAppBillingService extends IInAppBillingService.Stub {

	private final Context mContext;
	private final ArrayList<String> mPurchaseData = new ArrayList<String>();
	private final ArrayList<String> mSignatures = new ArrayList<String>();

	public InAppBillingService(Context context) {
		mContext = context;
	}

	public void addPurchase(String purchaseData, String signature) {
		mPurchaseData.add(purchaseData);
		mSignatures.add(signature);
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return (apiVersion == 3 && "inapp".equals(type)) ? 0 : 3;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		// Type and continuation token are ignored: every added purchase comes back in one page,
		// without the INAPP_PURCHASE_ITEM_LIST of SKUs that the store's service also sends.
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mPurchaseData));
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(mSignatures));
		return bundle;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent intent = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}
}
