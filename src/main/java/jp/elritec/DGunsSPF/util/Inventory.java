/*
 * Keyed by SKU, so a second purchase with the same SKU replaces the first; getPurchase returns
 * null for an item not owned.
 */
package jp.elritec.DGunsSPF.util;

import java.util.HashMap;
import java.util.Map;

// The in-app items owned, by SKU.
public class Inventory {

	private final Map<String, Purchase>	mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
