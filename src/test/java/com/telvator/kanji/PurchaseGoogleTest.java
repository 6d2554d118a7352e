package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.telvator.bfglib.bfgpurchase.Inventory;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Purchases on the Google store: billing needs the store key, which the purchase service sends
 * encrypted for bfgCrypto to open. The stand-in service holds no key and bfgCrypto's native
 * library is absent, so billing never starts and every purchase is answered unpaid. With a key the
 * test made in the settings, billing runs on Play's billing service stand-in.
 */
public class PurchaseGoogleTest extends PurchaseTestBase {

	@Test
	public void withoutTheStoreKeyBillingNeverStartsAndThePurchaseIsAnsweredUnpaid() throws Exception {
		launchOn("google");
		await("the store key asked of the purchase service: " + server.requests(), new Callable<Boolean>() {
			public Boolean call() {
				return server.requests().toString().contains("GET /purchase/google/v1/getToken/com.telvator.lltggoogfree");
			}
		});

		engineCalls(new Runnable() { public void run() { BfgLibWrapper.startPurchase(); } });
		assertEquals(Arrays.asList(0), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_PURCHASE, 1));
	}

	@Test
	public void onPlayBillingAPurchaseTheUserDoesNotPayIsAnsweredUnpaid() throws Exception {
		KanjiActivity game = launchGoogle();

		purchaseOnPlay(game);
		assertEquals(Arrays.asList(0), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_PURCHASE, 1));
		assertTrue(billing.requests().toString(), billing.requests().containsAll(Arrays.asList(
				"isBillingSupported inapp", "getSkuDetails [" + PRODUCT + "]", "getBuyIntent " + PRODUCT)));
	}

	@Test
	public void onPlayBillingAPaidPurchaseIsGrantedAndItsReceiptSent() throws Exception {
		KanjiActivity game = launchGoogle();
		googlePlayPaid();

		purchaseOnPlay(game);
		assertEquals(Arrays.asList(1), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_PURCHASE, 1));
		await("the receipt's verification and the inventory's refresh: " + server.requests(), new Callable<Boolean>() {
			public Boolean call() {
				return notes().contains("NOTIFICATION_VERIFICATION_FAILED")
						&& ((Inventory) bfgPurchase.sharedInstance().getVolatileInventory()).hasPurchase(PRODUCT);
			}
		});
		assertTrue(server.requests().toString(), server.requests().toString().contains("POST /purchase/google/v1/com.telvator.lltggoogfree"));
	}

	@Test
	public void offlineThePurchaseIsRefusedWithTheGooglePlayMessage() throws Exception {
		launchOn("google");
		setNetwork(false);

		engineCalls(new Runnable() { public void run() { BfgLibWrapper.startPurchase(); } });
		assertEquals(Arrays.asList(0), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_PURCHASE, 1));
		ShadowAlertDialog alert = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		assertTrue(alert.getMessage().toString().startsWith("Google Play needs an Internet connection"));
	}
}
