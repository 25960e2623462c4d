/*
 * Binds the billing service, checks in-app support, then lists owned items on a worker thread and
 * starts purchases through an activity result. Setup must finish first, because queries and
 * purchases both read mService and report HELPER_NOT_SET_UP while it is null. A purchase keeps its
 * request code and listener until handleActivityResult consumes them, so the activity must pass
 * its results there. Inventory results come back on the main thread; dispose unbinds and drops all
 * state.
 */
package jp.elritec.DGunsSPF.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

// In-app billing (API 3) through the store's billing service: setup, the items owned and the purchase flow.
// Every purchase is taken only when its signature verifies against the app's public key.
public class IabHelper {

	static final int BILLING_OK = 0;				// the store's response codes
	static final int BILLING_UNAVAILABLE = 3;
	static final int BILLING_ERROR = 6;
	static final int HELPER_VERIFICATION_FAILED = -1003;	// the helper's own
	static final int HELPER_USER_CANCELLED = -1005;
	static final int HELPER_NOT_SET_UP = -1008;

	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Always the application context, taken in the constructor; bindService and unbindService both
	 * go through it.
	 */
	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Posts inventory results to the main thread, whichever thread ran the query.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;

	private ServiceConnection mServiceConn;
	/**
	 * Non-null only after a connection whose isBillingSupported check returned BILLING_OK; a
	 * disconnect or dispose clears it.
	 */
	private IInAppBillingService mService;

	/**
	 * Request code and listener of the one purchase in flight; a new launch overwrites both, so
	 * only the latest purchase gets its result.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) {
			Log.d("IabHelper", msg);
		}
	}

	/**
	 * The listener hears the result either at once, when the bind fails, or later from
	 * onServiceConnected.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Starts as BILLING_UNAVAILABLE so a null interface reports unavailable rather
				// than success.
				int response = BILLING_UNAVAILABLE;
				try {
					if (mService != null) {
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (RemoteException e) {
					response = BILLING_ERROR;
				}
				// Any non-OK answer clears mService, so later queries and purchases report
				// HELPER_NOT_SET_UP instead of calling the service.
				if (response != BILLING_OK) {
					mService = null;
				}
				setupFinished(listener, new IabResult(response, "Setup finished."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// setPackage limits the bind to the store package; a SecurityException from bindService
		// counts as not bound.
		serviceIntent.setPackage("com.android.vending");
		boolean bound;
		try {
			bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			bound = false;
		}
		// The connection is dropped so dispose will not unbind it, and the listener hears
		// BILLING_UNAVAILABLE synchronously.
		if (!bound) {
			mServiceConn = null;
			setupFinished(listener, new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable."));
		}
	}

	private void setupFinished(OnIabSetupFinishedListener listener, IabResult result) {
		logDebug(result.toString());
		listener.onIabSetupFinished(result);
	}

	/**
	 * The remote call runs on a new thread; the inventory is filled completely before the listener
	 * is posted to the main thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				final IabResult result = queryPurchases(inventory);
				mMainHandler.post(new Runnable() {
					public void run() {
						logDebug(result.toString());
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Adds only purchases whose signatures verify and drops the rest, still reporting success; two
	 * owned items, one signed over other data, give an OK result with one entry.
	 */
	private IabResult queryPurchases(Inventory inventory) {
		// Read once into a local, so a disconnect between the check and the call cannot null it.
		IInAppBillingService service = mService;
		if (service == null) {
			return new IabResult(HELPER_NOT_SET_UP, "Billing is not set up.");
		}
		try {
			Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != BILLING_OK) {
				return new IabResult(response, "Inventory query failed.");
			}
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists are parallel: signature i belongs to data i.
			for (int i = 0; i < dataList.size(); i++) {
				if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
					inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
				}
			}
		} catch (RemoteException | JSONException e) {
			// A JSONException comes from parsing already verified data; entries added before it
			// stay in the inventory even though the result is BILLING_ERROR.
			return new IabResult(BILLING_ERROR, "Inventory query failed: " + e);
		}
		return new IabResult(BILLING_OK, "Inventory query successful.");
	}

	/**
	 * Failures before the store UI opens reach the listener at once with a null purchase;
	 * otherwise the outcome arrives later through handleActivityResult with the same requestCode.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		IInAppBillingService service = mService;
		if (service == null) {
			listener.onIabPurchaseFinished(new IabResult(HELPER_NOT_SET_UP, "Billing is not set up."), null);
			return;
		}
		try {
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Set only once a buy intent exists; handleActivityResult matches results against
			// these two.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException | RemoteException e) {
			// Cleared so a later result for this request is not taken as a purchase.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(BILLING_ERROR, "Purchase not started: " + e), null);
		}
	}

	/**
	 * Returns false, leaving the result to the caller, when the code differs or nothing is
	 * pending; otherwise it consumes the listener, so a repeated result returns false.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		String purchaseData = (data == null) ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = (data == null) ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		// Cancellation, missing data or a non-OK RESPONSE_CODE fail before any signature check,
		// and a missing RESPONSE_CODE counts as OK; RESULT_CANCELED maps to HELPER_USER_CANCELLED,
		// any other code to BILLING_ERROR.
		if (resultCode != Activity.RESULT_OK || data == null || data.getIntExtra("RESPONSE_CODE", BILLING_OK) != BILLING_OK) {
			result = new IabResult((resultCode == Activity.RESULT_CANCELED) ? HELPER_USER_CANCELLED : BILLING_ERROR, "Purchase cancelled or failed.");
		}
		else if (!verifyPurchase(purchaseData, signature)) {
			// Data signed for another item ends here, so no Purchase is built from unverified
			// JSON.
			result = new IabResult(HELPER_VERIFICATION_FAILED, "Purchase signature does not verify.");
		}
		else {
			try {
				purchase = new Purchase(purchaseData, signature);
				result = new IabResult(BILLING_OK, "Purchase successful.");
			} catch (JSONException e) {
				result = new IabResult(BILLING_ERROR, "Bad purchase data.");
			}
		}
		logDebug(result.toString());
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	// SHA1withRSA signature of the purchase data, against the X.509 public key in Base64
	boolean verifyPurchase(String signedData, String signature) {
		// Null data or signature fails; any key, decoding or crypto exception is logged and also
		// gives false, so an unreadable key fails every purchase.
		if (signedData == null || signature == null) {
			return false;
		}
		try {
			// The key is decoded on every call, and the data is checked as its UTF-8 bytes.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			logDebug("Signature check failed: " + e);
			return false;
		}
	}

	/**
	 * Unbinds only after a successful bind, then clears service and pending purchase, so later
	 * calls report HELPER_NOT_SET_UP and a late result returns false.
	 */
	public void dispose() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}
}
