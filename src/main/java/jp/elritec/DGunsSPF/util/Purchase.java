/*
 * productId must be present or the constructor throws JSONException; developerPayload becomes an
 * empty string when absent.
 */
package jp.elritec.DGunsSPF.util;

import org.json.JSONException;
import org.json.JSONObject;

// One in-app purchase, read from the store's purchase data (JSON).
public class Purchase {

	private final String	mSku;
	private final String	mDeveloperPayload;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.getString("productId");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
