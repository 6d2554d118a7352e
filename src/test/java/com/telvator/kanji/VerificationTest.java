package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvator.bfglib.bfgpurchase.AmazonAppstoreStandIn;
import com.telvator.purchaseserver.PurchaseServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * A purchase's checks on the purchase servers, on the Amazon store: the health check before a purchase
 * and the receipt sent to be verified after it.
 */
@Config(shadows = AmazonAppstoreStandIn.class, instrumentedPackages = "com.amazon")
public class VerificationTest extends PurchaseTestBase {

	/**
	 * The health check's reply needs bfgCrypto's key, which is absent, so it fails closed and the
	 * purchase goes on with the device's time; the server refuses the receipt, but the engine was
	 * already told of the purchase by the client's own check.
	 */
	@Test
	public void paidPurchaseGoesOnAfterAFailedHealthCheckAndItsReceiptIsRefused() throws Exception {
		launchAmazon();
		AmazonAppstoreStandIn.paid = true;

		long before = System.currentTimeMillis() / 1000;
		engineCalls(new Runnable() { public void run() { BfgLibWrapper.startPurchase(); } });
		assertEquals(Arrays.asList(1), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_PURCHASE, 1));
		await("the verification result: " + server.requests(), new Callable<Boolean>() {
			public Boolean call() {
				return notes().contains("NOTIFICATION_VERIFICATION_FAILED");
			}
		});

		PurchaseServerStandIn.Request healthCheck = null;
		PurchaseServerStandIn.Request receipt = null;
		for (PurchaseServerStandIn.Request request : server.requests()) {
			if (request.path.startsWith("/purchase/serviceCheck/")) {
				healthCheck = request;
			} else if (request.path.equals("/purchase/amazon/v1/com.telvator.lltggoogfree")) {
				receipt = request;
			}
		}
		assertTrue(server.requests().toString(), healthCheck.path.matches(
				"/purchase/serviceCheck/v1/amazon/com\\.telvator\\.lltggoogfree/[0-9a-f]{8}/[^/]+/\\d+"));
		JSONObject data = new JSONObject(receipt.body).getJSONObject("data");
		assertEquals(PRODUCT, data.getString("productId"));
		assertEquals(Arrays.asList("NOTIFICATION_HEALTH_CHECK_FAILED", "NOTIFICATION_VERIFICATION_FAILED"), notes());
		// the server's time did not come through, so the receipt carries the device's less ten minutes
		long txTime = data.getLong("txTimestamp");
		assertTrue("txTimestamp " + txTime + ", device time " + before, txTime >= before - 660 && txTime <= before - 590);
		assertEquals(Arrays.asList(1), answers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_PURCHASE));
	}

	@Test
	public void unreachableHealthCheckStillLetsThePurchaseReachTheStore() throws Exception {
		launchAmazon();
		server.stop();

		engineCalls(new Runnable() { public void run() { BfgLibWrapper.startPurchase(); } });
		assertEquals(Arrays.asList(0), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_PURCHASE, 1));
		assertEquals(Arrays.asList("NOTIFICATION_HEALTH_CHECK_FAILED"), notes());
		assertTrue(AmazonAppstoreStandIn.requests().toString(), AmazonAppstoreStandIn.requests().contains("purchase " + PRODUCT));
	}
}
