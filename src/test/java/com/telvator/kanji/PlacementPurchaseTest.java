package com.telvator.kanji;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/**
 * Marketing content on a placement offers a product, and the game buys it, here on the debug
 * store. The purchase's result reaches the engine as a purchase answer (2016).
 */
public class PlacementPurchaseTest extends PurchaseTestBase {

	@Test
	public void placementOfferOfTheGameIsBought() throws Exception {
		launchOn("debug");

		placementOffers(PRODUCT);
		assertEquals(Arrays.asList(1), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_PURCHASE, 1));
	}

	@Test
	public void placementOfferOfAProductTheStoreDoesNotSellIsRefused() throws Exception {
		launchOn("debug");

		placementOffers("com.telvator.lltggoogfree.unknown");
		assertEquals(Arrays.asList(0), awaitAnswers(BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_PURCHASE, 1));
	}
}
