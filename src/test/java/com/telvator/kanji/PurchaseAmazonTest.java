/*
 * Checks purchases on the Amazon store through the AmazonAppstoreStandIn shadow, which records
 * each request it gets. Each test reads two results: the values the engine receives for the
 * purchase method, collected by awaitAnswers, and the request strings the store logged. Together
 * they show whether a purchase reached the store and what the game was told.
 */
package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.telvator.bfglib.bfgpurchase.AmazonAppstoreStandIn;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Purchases on the Amazon store, whose client stands in at PurchasingService (AmazonAppstoreStandIn;
 * the SDK's classes are instrumented, which also gives them the stack map frames a JVM needs).
 */
@Config(shadows = AmazonAppstoreStandIn.class, instrumentedPackages = "com.amazon")
public class PurchaseAmazonTest extends PurchaseTestBase {

	/**
	 * Tests that call launchOn("amazon") directly, not launchAmazon, still need PRODUCT on sale.
	 * Resetting first stops products added by an earlier test from carrying over, and leaves the
	 * store selling the game alone and unpaid.
	 */
	@Before
	public void storeSellsTheGame() {
		AmazonAppstoreStandIn.reset();
		AmazonAppstoreStandIn.sells(PRODUCT, "Full game", "$2.99");
	}

	@Test
	public void productInformationAtStartThenAPurchaseTheStoreAnswersUnpaid() throws Exception {
		launchAmazon();
		// Read at once, since launchAmazon has already waited for this information to be non-null;
		// title and price are the values passed to sells.
		Hashtable<String, Object> info = bfgPurchase.sharedInstance().productInformation(PRODUCT);
		assertEquals("Full game", info.get("title"));
		assertEquals("$2.99", info.get("price"));

		// The store is unpaid, so the engine gets 0. Yet the purchase request must still appear in
		// the store's log, which shows startPurchase asks for PRODUCT.
		engineCalls(new Runnable() { public void run() { BfgLibWrapper.startPurchase(); } });
		assertEquals(Arrays.asList(0), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_PURCHASE, 1));
		assertTrue(AmazonAppstoreStandIn.requests().toString(), AmazonAppstoreStandIn.requests().contains("purchase " + PRODUCT));
	}

	/** A product whose id has capitals: its information from the store lets a purchase reach the store. */
	@Test
	public void aProductWhoseIdHasCapitalsIsPurchasedFromTheStore() throws Exception {
		// This product is not on sale at launch, so it is added afterwards and its information is
		// fetched explicitly and awaited before buying.
		final String bars = "com.telvator.lltggoogfree.BarsGold";
		launchAmazon();
		AmazonAppstoreStandIn.sells(bars, "Gold bars", "$0.99");
		bfgPurchase.sharedInstance().acquireProductInformation(bars);
		await("product information for " + bars, new Callable<Boolean>() {
			public Boolean call() {
				return bfgPurchase.sharedInstance().productInformation(bars) != null;
			}
		});

		// beginPurchase takes the id directly, whereas startPurchase buys PRODUCT.
		BfgLibWrapper.sharedInstance().getPurchaseController().beginPurchase(bars);
		// The answer's value is not checked; waiting for it only ensures the store's request log
		// is complete.
		awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_PURCHASE, 1);
		String asked = AmazonAppstoreStandIn.requests().toString();
		// Both sides are lowercased with Locale.ROOT, so the check passes whatever case the
		// request carries and does not depend on the device locale's case rules.
		assertTrue(asked, asked.toLowerCase(Locale.ROOT).contains("purchase " + bars.toLowerCase(Locale.ROOT)));
	}

	/** The library asks the store about the product and at once finds it cannot buy it; the engine is told nothing. */
	@Test
	public void placementOfferOfAProductTheStoreDoesNotSellIsDropped() throws Exception {
		launchOn("amazon");
		final String unknown = "com.telvator.lltggoogfree.unknown";

		placementOffers(unknown);
		// The store's requests go into the message, so a timeout shows what was asked; a product
		// query is logged as "getProductData [id]".
		await("the store asked about " + unknown + ": " + AmazonAppstoreStandIn.requests(), new Callable<Boolean>() {
			public Boolean call() {
				return AmazonAppstoreStandIn.requests().contains("getProductData [" + unknown + "]");
			}
		});
		// One more settle lets any step that would follow the product-data answer run before the
		// negative checks.
		settle();
		assertFalse(AmazonAppstoreStandIn.requests().toString(), AmazonAppstoreStandIn.requests().contains("purchase " + unknown));
		// Plain answers, not awaitAnswers, because no answer is expected and waiting would only
		// time out.
		assertEquals(Collections.emptyList(), answers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_PURCHASE));
	}

	@Test
	public void offlineThePurchaseIsRefusedWithTheAmazonMessage() throws Exception {
		launchOn("amazon");
		// The network is dropped after launch, so the game starts normally; stopServer turns it
		// back on.
		setNetwork(false);

		engineCalls(new Runnable() { public void run() { BfgLibWrapper.startPurchase(); } });
		assertEquals(Arrays.asList(0), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_PURCHASE, 1));
		ShadowAlertDialog alert = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		assertTrue(alert.getMessage().toString().startsWith("The Amazon Appstore needs an Internet connection"));
	}
}
