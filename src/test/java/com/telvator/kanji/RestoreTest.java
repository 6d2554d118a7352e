package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvator.bfglib.bfgpurchase.AmazonAppstoreStandIn;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * J13: the engine asks to restore the game's purchase; the answer reaches it as 2017. The debug
 * store's restores are in DebugStoreTest.
 */
public class RestoreTest extends PurchaseTestBase {

	@Test
	public void googleRestoreIsRefusedWithoutBilling() throws Exception {
		launchOn("google");

		engineCalls(new Runnable() { public void run() { BfgLibWrapper.restorePurchase(); } });
		assertEquals(Arrays.asList(0), awaitAnswers(2017, 1));
	}

	@Test
	@Config(shadows = AmazonAppstoreStandIn.class, instrumentedPackages = "com.amazon")
	public void amazonRestoreWithNothingOwnedFails() throws Exception {
		launchAmazon();

		engineCalls(new Runnable() { public void run() { BfgLibWrapper.restorePurchase(); } });
		assertEquals(Arrays.asList(0), awaitAnswers(2017, 1));
		assertTrue(AmazonAppstoreStandIn.requests().toString(), AmazonAppstoreStandIn.requests().lastIndexOf("getPurchaseUpdates true") > 0);
	}

	@Test
	@Config(shadows = AmazonAppstoreStandIn.class, instrumentedPackages = "com.amazon")
	public void amazonRestoreOfAPaidPurchaseSucceeds() throws Exception {
		launchAmazon();
		AmazonAppstoreStandIn.paid = true;
		engineCalls(new Runnable() { public void run() { BfgLibWrapper.startPurchase(); } });
		assertEquals(Arrays.asList(1), awaitAnswers(2016, 1));

		engineCalls(new Runnable() { public void run() { BfgLibWrapper.restorePurchase(); } });
		assertEquals(Arrays.asList(1), awaitAnswers(2017, 1));
	}
}
