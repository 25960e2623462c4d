/*
 * Drives the activity's billing with a freshly generated RSA key pair, so the test can sign
 * purchase data itself. After start-up the helper goes into the activity's private mHelper field
 * by reflection, and an InAppBillingService object is registered for the store's bind intent
 * before setup. Each test sets up, queries into the activity's inventory listener, then checks
 * isisMissionBought and the gItemId purchase fields.
 */
package jp.elritec.DGunsSPF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import jp.elritec.DGunsSPF.util.IabHelper;
import jp.elritec.DGunsSPF.util.IabResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

// Add-on missions, behind the integrity check: the helper is made with the test's own key, against the store's stand-in.
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

	ActivityController<DGunsSPF> controller;
	DGunsSPF a;
	IabHelper helper;
	KeyPair keys;
	IabResult setupResult;

	@Before
	public void start() throws Exception {
		// hot_start is static and outlives each test; clearing it makes start take the cold path
		// with its unzip.
		DGunsSPF.hot_start = 0;
		controller = DGunsSPFTest.start();
		a = controller.get();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		// getEncoded gives the X.509 form that verifyPurchase decodes, and the standard Base64
		// alphabet with padding matches Android's DEFAULT decoding.
		helper = new IabHelper(a, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		// Replaces the helper the activity built for itself, so its listeners verify against the
		// test key.
		Field field = DGunsSPF.class.getDeclaredField("mHelper");
		field.setAccessible(true);
		field.set(a, helper);
	}

	/**
	 * Registers a service for exactly the intent startSetup binds, package included; without this
	 * call the bind finds nothing and setup fails.
	 */
	InAppBillingService store() {
		InAppBillingService store = new InAppBillingService(a);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BIND).setPackage("com.android.vending"), new ComponentName("com.android.vending", "InAppBillingService"), store);
		return store;
	}

	/**
	 * Signs the UTF-8 bytes with SHA1withRSA and Base64-encodes the result, the format
	 * verifyPurchase checks.
	 */
	String sign(String data) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(data.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	/**
	 * Purchase JSON with purchaseState 0 and an empty developerPayload; Purchase reads only
	 * productId and the payload.
	 */
	static String purchase(String sku) {
		return "{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"developerPayload\":\"\"}";
	}

	// setup, then the inventory into the activity's own listener, as init_billing does
	void setupAndQuery() throws Exception {
		// BillingInit becomes 1 or -1 when the activity's inventory listener runs on the main
		// looper; the loop idles it up to 500 times with 10 ms sleeps, about five seconds, until
		// that happens.
		gInfo.BillingInit = 0;
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				setupResult = result;
				// The query runs even after a failed setup; it then reports HELPER_NOT_SET_UP,
				// which the activity's listener turns into BillingInit -1.
				helper.queryInventoryAsync(a.mGotInventoryListener);
			}
		});
		for (int i = 0; i < 500 && gInfo.BillingInit == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Asks for a purchase through MarketBuy, checks the wait flag and that the store UI was
	 * started with RC_REQUEST, then hands the given outcome straight to onActivityResult.
	 */
	void buy(int mission, int resultCode, Intent data) {
		gItemId.Buy_ItemId = mission;
		DGunsSPFTest.send(a, HandleMsg.MarketBuy);
		assertEquals(1, gItemId.Buy_Wait);
		assertEquals(DGunsSPF.RC_REQUEST, shadowOf(a).getNextStartedActivityForResult().requestCode);
		a.onActivityResult(DGunsSPF.RC_REQUEST, resultCode, data);
	}

	/**
	 * A result intent as the store returns it: RESPONSE_CODE 0 plus the purchase data and its
	 * signature.
	 */
	Intent answer(String data, String signature) {
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	@Test
	public void addOnMissions() throws Exception {
		store();
		setupAndQuery();
		assertEquals(1, gInfo.BillingInit);
		// Before any purchase none of the three missions counts as bought.
		for (int id = gItemId.Id_AddMission1; id <= gItemId.Id_AddMission3; id++) {
			assertEquals(0, a.isisMissionBought(id));
		}

		// A correctly signed purchase of the first mission clears the wait, sets Buy_Result to 1
		// and marks only that mission.
		buy(gItemId.Id_AddMission1, Activity.RESULT_OK, answer(purchase(gItemId.SKU_AddMsn1), sign(purchase(gItemId.SKU_AddMsn1))));
		assertEquals(0, gItemId.Buy_Wait);
		assertEquals(1, gItemId.Buy_Result);
		assertEquals(1, a.isisMissionBought(gItemId.Id_AddMission1));
		assertEquals(0, a.isisMissionBought(gItemId.Id_AddMission3));
	}

	@Test
	public void ownedMissionNeedsAVerifiedSignature() throws Exception {
		InAppBillingService store = store();
		store.addPurchase(purchase(gItemId.SKU_AddMsn2), sign(purchase(gItemId.SKU_AddMsn2)));
		// The third mission's data carries the first mission's signature, so the inventory drops
		// it, while the second, signed over its own data, counts.
		store.addPurchase(purchase(gItemId.SKU_AddMsn3), sign(purchase(gItemId.SKU_AddMsn1)));
		setupAndQuery();
		assertEquals(1, gInfo.BillingInit);
		// The first mission was never owned.
		assertEquals(0, a.isisMissionBought(gItemId.Id_AddMission1));
		assertEquals(1, a.isisMissionBought(gItemId.Id_AddMission2));
		assertEquals(0, a.isisMissionBought(gItemId.Id_AddMission3));
	}

	@Test
	public void setupFailsWithoutBillingService() throws Exception {
		// With no service registered the bind finds nothing, setup fails and BillingInit becomes
		// -1.
		setupAndQuery();
		assertTrue(setupResult.isFailure());
		assertEquals(-1, gInfo.BillingInit);

		// Here bindService returns false, which takes startSetup's not-bound branch.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BIND);
		setupAndQuery();
		assertTrue(setupResult.isFailure());
		assertEquals(-1, gInfo.BillingInit);
	}

	@Test
	public void purchaseRefused() throws Exception {
		store();
		setupAndQuery();
		// A cancelled purchase with no data ends the wait with Buy_Result -1.
		buy(gItemId.Id_AddMission2, Activity.RESULT_CANCELED, null);
		assertEquals(0, gItemId.Buy_Wait);
		assertEquals(-1, gItemId.Buy_Result);

		// A signature over another item's data fails verification, so the mission stays unbought.
		buy(gItemId.Id_AddMission2, Activity.RESULT_OK, answer(purchase(gItemId.SKU_AddMsn2), sign(purchase(gItemId.SKU_AddMsn1))));
		assertEquals(-1, gItemId.Buy_Result);
		assertEquals(0, a.isisMissionBought(gItemId.Id_AddMission2));

		// a result for another request goes on to the game
		a.onActivityResult(7, Activity.RESULT_OK, null);
		// 7 is not RC_REQUEST, so the helper declines it and the activity stores it in AndroidUty.
		assertEquals(7, AndroidUty.m_RequestCode);
	}

	@Test
	public void destroyDisposesHelper() throws Exception {
		store();
		setupAndQuery();
		// Destroying the activity must dispose the helper, which unbinds the one connection setup
		// made.
		controller.pause().stop().destroy();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
