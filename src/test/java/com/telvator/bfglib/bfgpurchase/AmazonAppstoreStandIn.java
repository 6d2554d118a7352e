/*
 * Stand-in for the Amazon Appstore client, which is not here, at the boundary of the Amazon IAP
 * SDK (amazon-appstore-sdk 3.0.3): a Robolectric shadow of PurchasingService. It keeps the
 * PurchasingListener the game registers and answers each request on the main thread, as the SDK
 * delivers its responses, with responses made by the SDK's own builders. Every request is recorded
 * (some come from the game's background tasks).
 *
 * A user is signed in (marketplace US). The store sells what a test lists with sells(); a SKU it
 * does not sell is unavailable in product data and INVALID_SKU to a purchase. Nothing is paid: a
 * purchase answers FAILED and purchase updates list no receipt. Only a test may set it paid
 * (paid = true): a purchase then answers SUCCESSFUL with an entitlement receipt, which later purchase
 * updates list.
 */
package com.telvator.bfglib.bfgpurchase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.model.UserDataResponseBuilder;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@Implements(PurchasingService.class)
public class AmazonAppstoreStandIn {

	/** Set by a test alone: purchases are paid for. */
	public static volatile boolean paid = false;

	private static final UserData USER = new UserDataBuilder().setUserId("amzn1.account.standin").setMarketplace("US").build();
	private static final Map<String, Product> catalog = new LinkedHashMap<String, Product>();
	private static final Map<String, Receipt> owned = new LinkedHashMap<String, Receipt>();
	private static final List<String> requests = new ArrayList<String>();
	private static PurchasingListener listener;

	/** The store sells sku, an entitlement. */
	public static synchronized void sells(String sku, String title, String price) {
		catalog.put(sku, new ProductBuilder().setSku(sku).setProductType(ProductType.ENTITLED).setTitle(title)
				.setDescription(title).setPrice(price).setSmallIconUrl("").build());
	}

	/** The requests so far, e.g. "purchase com.example.sku". */
	public static synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** Back to a store that sells nothing, owns nothing and is not paid; a test calls it first. */
	public static synchronized void reset() {
		paid = false;
		catalog.clear();
		owned.clear();
		requests.clear();
		listener = null;
	}

	@Implementation
	protected static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
		requests.add("registerListener");
		listener = purchasingListener;
	}

	@Implementation
	protected static synchronized RequestId getUserData() {
		requests.add("getUserData");
		final RequestId id = new RequestId();
		answer(new Runnable() {
			public void run() {
				listener.onUserDataResponse(new UserDataResponseBuilder().setRequestId(id)
						.setRequestStatus(UserDataResponse.RequestStatus.SUCCESSFUL).setUserData(USER).build());
			}
		});
		return id;
	}

	@Implementation
	protected static synchronized RequestId getProductData(Set<String> skus) {
		requests.add("getProductData " + skus);
		final RequestId id = new RequestId();
		final Map<String, Product> products = new HashMap<String, Product>();
		final Set<String> unavailable = new HashSet<String>();
		for (String sku : skus) {
			if (catalog.containsKey(sku)) {
				products.put(sku, catalog.get(sku));
			} else {
				unavailable.add(sku);
			}
		}
		answer(new Runnable() {
			public void run() {
				listener.onProductDataResponse(new ProductDataResponseBuilder().setRequestId(id)
						.setRequestStatus(ProductDataResponse.RequestStatus.SUCCESSFUL)
						.setProductData(products).setUnavailableSkus(unavailable).build());
			}
		});
		return id;
	}

	@Implementation
	protected static synchronized RequestId purchase(String sku) {
		requests.add("purchase " + sku);
		final RequestId id = new RequestId();
		final PurchaseResponseBuilder response = new PurchaseResponseBuilder().setRequestId(id).setUserData(USER);
		if (!catalog.containsKey(sku)) {
			response.setRequestStatus(PurchaseResponse.RequestStatus.INVALID_SKU);
		} else if (owned.containsKey(sku)) {
			response.setRequestStatus(PurchaseResponse.RequestStatus.ALREADY_PURCHASED);
		} else if (!paid) {
			response.setRequestStatus(PurchaseResponse.RequestStatus.FAILED);
		} else {
			Receipt receipt = new ReceiptBuilder().setReceiptId(UUID.randomUUID().toString()).setSku(sku)
					.setProductType(ProductType.ENTITLED).setPurchaseDate(new Date()).build();
			owned.put(sku, receipt);
			response.setRequestStatus(PurchaseResponse.RequestStatus.SUCCESSFUL).setReceipt(receipt);
		}
		answer(new Runnable() {
			public void run() {
				listener.onPurchaseResponse(response.build());
			}
		});
		return id;
	}

	@Implementation
	protected static synchronized RequestId getPurchaseUpdates(boolean reset) {
		requests.add("getPurchaseUpdates " + reset);
		final RequestId id = new RequestId();
		final List<Receipt> receipts = new ArrayList<Receipt>(owned.values());
		answer(new Runnable() {
			public void run() {
				listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponseBuilder().setRequestId(id)
						.setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL).setUserData(USER)
						.setReceipts(receipts).setHasMore(false).build());
			}
		});
		return id;
	}

	@Implementation
	protected static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
		requests.add("notifyFulfillment " + result);
	}

	private static void answer(Runnable response) {
		new Handler(Looper.getMainLooper()).post(response);
	}
}
