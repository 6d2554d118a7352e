package com.telvator.kanji;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.BillingServiceStandIn;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgpurchase.AmazonAppstoreStandIn;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;
import com.telvator.kanji.engine.EngineStandIn;
import com.telvator.kanji.engine.KanjiTestBase;
import com.telvator.purchaseserver.PurchaseServerStandIn;
import com.upsight.android.marketing.UpsightBillboardHandlers;
import com.upsight.android.marketing.UpsightPurchase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Constructor;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the purchase tests: the game runs on the store a test names, with its purchase service
 * and the reporting server that takes its receipts at a PurchaseServerStandIn. Results are read
 * where they reach the engine: method 2016 (purchase) and 2017 (restore).
 */
public abstract class PurchaseTestBase extends KanjiTestBase {

	/** The product the game sells: iap_default_product_id in its settings files. */
	protected static final String PRODUCT = "com.telvator.lltggoogfree.fullgame";

	private static final Pattern ANSWER = Pattern.compile("BfgLibWrapper\\.onBfgSdkMethodResponse\\((\\d+) .*value=(\\d+)\\).*");

	protected PurchaseServerStandIn server;
	protected BillingServiceStandIn billing;
	private KeyPair storeKeys;
	private String serverUrl;
	private final List<String> notes = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		server = new PurchaseServerStandIn();
		serverUrl = server.start();
	}

	/** The network and the settings a test changed go back as they were, for the tests after it. */
	@After
	public void stopServer() throws Exception {
		setNetwork(true);
		close();
		bfgSettings.set("app_store", "google");
		bfgSettings.set("android_store_key", null);
		bfgSettings.set("purchase_service", null);
		bfgSettings.set("reporting_service", null);
		server.stop();
	}

	/**
	 * Starts the game on store (google, amazon or debug): the setting app_store, from which
	 * bfgManager sets the purchase service up as the game starts.
	 */
	protected KanjiActivity launchOn(String store) throws Exception {
		bfgSettings.initializeWithContext(RuntimeEnvironment.getApplication());
		bfgSettings.set("app_store", store);
		bfgSettings.set("purchase_service", serverUrl);
		bfgSettings.set("reporting_service", serverUrl);
		KanjiActivity activity = launch();
		NSNotificationCenter.defaultCenter().addObserver(this, "noted", "NOTIFICATION_HEALTH_CHECK_FAILED", null);
		NSNotificationCenter.defaultCenter().addObserver(this, "noted", "NOTIFICATION_HEALTH_CHECK_SUCCEEDED", null);
		NSNotificationCenter.defaultCenter().addObserver(this, "noted", "NOTIFICATION_VERIFICATION_FAILED", null);
		NSNotificationCenter.defaultCenter().addObserver(this, "noted", "NOTIFICATION_VERIFICATION_SUCCEEDED", null);
		NSNotificationCenter.defaultCenter().addObserver(this, "noted", "NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED", null);
		NSNotificationCenter.defaultCenter().addObserver(this, "noted", "NOTIFICATION_PURCHASE_CONSUMPTION_FAILED", null);
		return activity;
	}

	/**
	 * Starts the game on the Amazon store (its test has AmazonAppstoreStandIn as a shadow), the store
	 * reset to sell the game alone and unpaid, and waits for the store's product information.
	 */
	protected KanjiActivity launchAmazon() throws Exception {
		AmazonAppstoreStandIn.reset();
		AmazonAppstoreStandIn.sells(PRODUCT, "Full game", "$2.99");
		KanjiActivity activity = launchOn("amazon");
		await("product information from the store: " + AmazonAppstoreStandIn.requests(), new Callable<Boolean>() {
			public Boolean call() {
				return bfgPurchase.sharedInstance().productInformation(PRODUCT) != null;
			}
		});
		return activity;
	}

	/**
	 * The device has the Play store app, whose billing service (BillingServiceStandIn) answers the
	 * app's bind and sells the game, unpaid.
	 */
	public static BillingServiceStandIn offerGooglePlayBilling() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(bind.getAction()));
		BillingServiceStandIn billing = new BillingServiceStandIn(app);
		billing.sells(PRODUCT, "Full game", "$2.99", 2990000);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, billing);
		return billing;
	}

	/**
	 * Starts the game on the Google store with Play billing offered and a store key the test made
	 * (bfgCrypto, which would bring the real one, is absent), and waits for the store's product
	 * information.
	 */
	protected KanjiActivity launchGoogle() throws Exception {
		billing = offerGooglePlayBilling();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		storeKeys = generator.generateKeyPair();
		bfgSettings.initializeWithContext(RuntimeEnvironment.getApplication());
		bfgSettings.set("android_store_key", Base64.getEncoder().encodeToString(storeKeys.getPublic().getEncoded()));
		KanjiActivity activity = launchOn("google");
		await("product information from the store: " + billing.requests(), new Callable<Boolean>() {
			public Boolean call() {
				return bfgPurchase.sharedInstance().productInformation(PRODUCT) != null;
			}
		});
		return activity;
	}

	/** The user pays on Play's buy screen: the store signs the purchase with the test's store key. */
	protected void googlePlayPaid() {
		billing.paidBy = data -> {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(storeKeys.getPrivate());
			signature.update(data.getBytes());
			return Base64.getEncoder().encodeToString(signature.sign());
		};
	}

	/**
	 * The engine starts a purchase; the user leaves the buy screen the game opened, and the device
	 * brings its answer back to the game.
	 */
	protected void purchaseOnPlay(final Activity game) throws Exception {
		engineCalls(new Runnable() { public void run() { BfgLibWrapper.startPurchase(); } });
		await("the buy screen: " + billing.requests(), new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(game).getLastIntentSenderRequest() != null;
			}
		});
		ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
		Intent answer = billing.buyScreenEnds(shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent());
		shadowOf(game).callOnActivityResult(request.requestCode,
				answer.getIntExtra("RESPONSE_CODE", 0) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
	}

	public void noted(NSNotification notification) {
		synchronized (notes) {
			notes.add(notification.getName());
		}
	}

	/** The health check, verification and consumption notifications the library posted, oldest first. */
	protected List<String> notes() {
		synchronized (notes) {
			return new ArrayList<String>(notes);
		}
	}

	/**
	 * Marketing content on a placement offers sku: the library's billboard handler gets the
	 * purchase as the Upsight SDK hands it over (the Upsight stand-in brings no content).
	 */
	protected void placementOffers(final String sku) throws Exception {
		Constructor<?> make = Class.forName("com.telvator.bfglib.bfgPlacementsInternal$bfgBillboardHandler").getDeclaredConstructor(Activity.class);
		make.setAccessible(true);
		UpsightBillboardHandlers.DefaultHandler handler = (UpsightBillboardHandlers.DefaultHandler) make.newInstance(BfgLibWrapper.sharedInstance().getRootController());
		handler.onPurchases(Collections.<UpsightPurchase>singletonList(new UpsightPurchase() {
			public String getProduct() {
				return sku;
			}

			public int getQuantity() {
				return 1;
			}
		}));
	}

	/** The engine's call, made on the engine's thread. */
	protected void engineCalls(final Runnable call) throws Exception {
		onEngineThread(new Callable<Void>() {
			public Void call() {
				call.run();
				return null;
			}
		});
	}

	/** The values the engine got for methodId (2016 purchase, 2017 restore), oldest first. */
	protected static List<Integer> answers(int methodId) {
		List<Integer> values = new ArrayList<Integer>();
		for (String made : EngineStandIn.calls()) {
			Matcher m = ANSWER.matcher(made);
			if (m.matches() && Integer.parseInt(m.group(1)) == methodId) {
				values.add(Integer.valueOf(m.group(2)));
			}
		}
		return values;
	}

	/** Waits until the engine has had count answers for methodId, and returns them. */
	protected List<Integer> awaitAnswers(final int methodId, final int count) throws Exception {
		await(methodId + " answer " + count + "; engine got " + EngineStandIn.calls(), new Callable<Boolean>() {
			public Boolean call() {
				return answers(methodId).size() >= count;
			}
		});
		return answers(methodId);
	}

	/** Waits (10 s at most) for condition, running the main thread and the engine thread meanwhile. */
	protected void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			settle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}
}
