package com.telvator.kanji;

import static org.junit.Assert.assertEquals;

import com.telvator.bfglib.bfgDebugStore;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * Purchase and restore on the debug store (app_store = debug), which simulates the store from
 * res/raw/bfg_debugstore_settings.json: its product, its purchases and the failures it is told to
 * make. A test changes that configuration as the store loaded it.
 */
public class DebugStoreTest extends PurchaseTestBase {

	@Test
	public void purchaseOwnsTheProductUntilItIsConsumed() throws Exception {
		launchOn("debug");
		assertEquals("Full game", bfgPurchase.sharedInstance().productInformation(PRODUCT).get("title"));

		engineCalls(new Runnable() { public void run() { BfgLibWrapper.startPurchase(); } });
		assertEquals(Arrays.asList(1), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_PURCHASE, 1));
		engineCalls(new Runnable() { public void run() { BfgLibWrapper.restorePurchase(); } });
		assertEquals(Arrays.asList(1), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_RESTORE_PURCHASE, 1));

		// the product is not consumable as configured; once it is, consuming it gives it up
		bfgPurchase.sharedInstance().consumePurchase(PRODUCT);
		product().put("consumable", true);
		bfgPurchase.sharedInstance().consumePurchase(PRODUCT);
		await("two consumptions", new Callable<Boolean>() {
			public Boolean call() {
				return notes().size() == 2;
			}
		});
		assertEquals(Arrays.asList("NOTIFICATION_PURCHASE_CONSUMPTION_FAILED", "NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED"), notes());
		engineCalls(new Runnable() { public void run() { BfgLibWrapper.restorePurchase(); } });
		assertEquals(Arrays.asList(1, 0), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_RESTORE_PURCHASE, 2));
	}

	@Test
	public void configuredFailuresAreAnsweredAsFailures() throws Exception {
		launchOn("debug");

		List<String> purchaseFailures = Arrays.asList("can_start_purchase_fails", "begin_purchase_fails", "complete_purchase_fails");
		for (int i = 0; i < purchaseFailures.size(); i++) {
			settings().put(purchaseFailures.get(i), true);
			engineCalls(new Runnable() { public void run() { BfgLibWrapper.startPurchase(); } });
			assertEquals(purchaseFailures.get(i), Integer.valueOf(0), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_PURCHASE, i + 1).get(i));
			settings().put(purchaseFailures.get(i), false);
		}
		settings().put("restore_purchase_fails", true);
		engineCalls(new Runnable() { public void run() { BfgLibWrapper.restorePurchase(); } });
		assertEquals(Arrays.asList(0), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_RESTORE_PURCHASE, 1));
	}

	/** The debug store's settings as it loaded them. */
	@SuppressWarnings("unchecked")
	private static Hashtable<String, Object> settings() throws Exception {
		Field state = bfgDebugStore.class.getDeclaredField("_storeState");
		state.setAccessible(true);
		return (Hashtable<String, Object>) state.get(bfgDebugStore.sharedInstance());
	}

	/** The configured record of the game's product. */
	@SuppressWarnings("unchecked")
	private static Hashtable<String, Object> product() throws Exception {
		return (Hashtable<String, Object>) ((Vector<Object>) settings().get("product_info")).get(0);
	}
}
