/*
 * Each test starts a store, has the engine call restorePurchase on its thread, and reads the 2017
 * answers: 0 when nothing is owned, 1 after a paid purchase. The store's request logs confirm the
 * restore actually asked the store.
 */
package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvator.bfglib.bfgpurchase.AmazonAppstoreStandIn;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The engine asks to restore the game's purchase; the answer reaches it as 2017. The debug
 * store's restores are in DebugStoreTest.
 */
public class RestoreTest extends PurchaseTestBase {

	@Test
	public void googleRestoreWithNothingOwnedFails() throws Exception {
		launchGoogle();
		// Requests made while launching are left out, because the check below only looks at
		// subList(before, size).
		int before = billing.requests().size();

		engineCalls(new Runnable() { public void run() { BfgLibWrapper.restorePurchase(); } });
		assertEquals(Arrays.asList(0), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_RESTORE_PURCHASE, 1));
		assertTrue(billing.requests().toString(), billing.requests().subList(before, billing.requests().size()).contains("getPurchases inapp"));
	}

	@Test
	public void googleRestoreOfAPaidPurchaseSucceeds() throws Exception {
		KanjiActivity game = launchGoogle();
		googlePlayPaid();
		// googlePlayPaid makes the store sign the purchase. Its 2016 answer of 1 confirms the game
		// is owned before the restore is asked for.
		purchaseOnPlay(game);
		assertEquals(Arrays.asList(1), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_PURCHASE, 1));

		engineCalls(new Runnable() { public void run() { BfgLibWrapper.restorePurchase(); } });
		assertEquals(Arrays.asList(1), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_RESTORE_PURCHASE, 1));
		// The test also waits until the receipt's verification has ended, seen as a posted
		// notification.
		await("the receipt's verification", new Callable<Boolean>() {
			public Boolean call() {
				return notes().contains("NOTIFICATION_VERIFICATION_FAILED");
			}
		});
	}

	@Test
	@Config(shadows = AmazonAppstoreStandIn.class, instrumentedPackages = "com.amazon")
	public void amazonRestoreWithNothingOwnedFails() throws Exception {
		launchAmazon();

		engineCalls(new Runnable() { public void run() { BfgLibWrapper.restorePurchase(); } });
		assertEquals(Arrays.asList(0), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_RESTORE_PURCHASE, 1));
		// lastIndexOf greater than 0 requires the request to be present and not the first one
		// logged. For example, ["getProductData [...]", "getPurchaseUpdates true"] gives 1 and
		// passes, while an absent request gives -1 and fails.
		assertTrue(AmazonAppstoreStandIn.requests().toString(), AmazonAppstoreStandIn.requests().lastIndexOf("getPurchaseUpdates true") > 0);
	}

	@Test
	@Config(shadows = AmazonAppstoreStandIn.class, instrumentedPackages = "com.amazon")
	public void amazonRestoreOfAPaidPurchaseSucceeds() throws Exception {
		launchAmazon();
		// Set after launchAmazon, because launchAmazon resets the store to unpaid.
		AmazonAppstoreStandIn.paid = true;
		engineCalls(new Runnable() { public void run() { BfgLibWrapper.startPurchase(); } });
		assertEquals(Arrays.asList(1), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_PURCHASE, 1));

		engineCalls(new Runnable() { public void run() { BfgLibWrapper.restorePurchase(); } });
		assertEquals(Arrays.asList(1), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_RESTORE_PURCHASE, 1));
	}
}
