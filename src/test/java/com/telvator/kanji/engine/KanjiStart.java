package com.telvator.kanji.engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import co.midalor.backend.AccountRoutes;
import co.midalor.backend.RaveBackendStandIn;
import co.midalor.susi.SusiServerStandIn;

import com.telvator.bfglib.BfgServerTestBase;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgreporting.bfgRave;
import com.telvator.bfgserver.BfgServerStandIn;
import com.telvator.kanji.KanjiActivity;
import com.telvator.kanji.PurchaseTestBase;
import com.telvator.purchaseserver.PurchaseServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the game as the launcher does, with the servers it talks to as stand-ins on 127.0.0.1,
 * and prints what it shows, what reaches the engine and what the stand-ins got. Then it makes
 * the engine's calls named in the system property engine.calls, one after the other, each
 * printed with what followed it:
 *
 *   mvn -B -q test -Dtest=KanjiStart -Dengine.calls="BfgLibWrapper.showSupport;MgAndroidTools.getDpi"
 *
 * A call is Class.method or Class.method(arg,arg) on a static Java entry point the engine calls;
 * a class without a package is taken from com.telvator.kanji. Arguments are strings, or numbers
 * and booleans where the method takes them.
 *
 * The social SDK starts once in a Robolectric sandbox, so this class has one of its own (its
 * extra instrumented packages): the SDK starts against this backend.
 */
@Config(instrumentedPackages = {"co.midalor.backend", "co.midalor.susi"})
public class KanjiStart extends BfgServerTestBase {

	private static final Pattern CALL = Pattern.compile("([\\w.]+)\\.(\\w+)(?:\\((.*)\\))?");

	private RaveBackendStandIn backend;
	private SusiServerStandIn susi;
	private PurchaseServerStandIn purchases;
	private String backendUrl;
	private String susiUrl;

	private KanjiActivity activity;
	private int toastsShown;
	private final Map<String, Integer> requestsShown = new HashMap<String, Integer>();

	/**
	 * The social backend and its sign-in server, and the purchase service on the game server
	 * (which BfgServerTestBase starts, and points the library's server settings at as it
	 * launches); data_url and purchase_service point at the game server too.
	 */
	@Before
	public void startStandIns() throws Exception {
		backend = new RaveBackendStandIn();
		backendUrl = backend.start();
		susi = new SusiServerStandIn();
		susiUrl = susi.start();
		// the backend learns from the sign-in server which account a token stands for
		susi.setSignInObserver((token, account) -> AccountRoutes.of(backend).addSignIn("telvator", token, account.id));
		// reporting_service takes reports and purchase receipts: the game server hands the latter on
		purchases = new PurchaseServerStandIn();
		server.servePurchases(purchases);
		bfgSettings.initializeWithContext(RuntimeEnvironment.getApplication());
		bfgSettings.set("data_url", server.url(BfgServerStandIn.DATA));
		bfgSettings.set("purchase_service", server.url(""));
	}

	/** The game is closed first, so what it sends as it stops still finds the servers. */
	@After
	public void stopStandIns() {
		close();
		backend.stop();
		susi.stop();
	}

	@Override
	protected String raveServerUrl() {
		return backendUrl;
	}

	@Override
	protected String susiServerUrl() {
		return susiUrl;
	}

	/**
	 * The cold start's "continue" reaches the engine, on the engine's thread; the social
	 * SDK's guest comes from the backend and the game server records the session.
	 */
	@Test
	public void start() throws Exception {
		PurchaseTestBase.offerGooglePlayBilling();
		activity = launch();
		await("the social SDK's login", () -> bfgRave.sharedInstance().isRaveInitialized() && bfgRave.sharedInstance().currentRaveId() != null);
		JSONObject session = awaitPosted(reportingPath("/reporting", "sessionStart"), 0);
		quiet();
		show("started");
		System.out.println("social user: " + backend.user(bfgRave.sharedInstance().currentRaveId()));
		System.out.println("session recorded: playSessionId " + session.getString("playSessionId") + ", sessionId " + session.getString("sessionId"));

		assertTrue("the cold start's continue did not reach the engine's thread: " + EngineStandIn.calls(),
				engineGot("BfgLibWrapper.onBfgSdkMethodResponse(2000 SHOW_DASHBOARD, resultCode=0, value=1) on GLThread"));

		String calls = System.getProperty("engine.calls", "");
		for (String call : calls.split(";")) {
			if (!call.trim().isEmpty()) {
				engineCall(call.trim());
				quiet();
				show(call.trim());
			}
		}
	}

	private void engineCall(String spec) throws Exception {
		Matcher m = CALL.matcher(spec);
		if (!m.matches()) {
			throw new IllegalArgumentException("not Class.method(args): " + spec);
		}
		String className = m.group(1).contains(".") ? m.group(1) : "com.telvator.kanji." + m.group(1);
		String[] args = (m.group(3) == null || m.group(3).trim().isEmpty()) ? new String[0] : m.group(3).split(",");

		Method method = null;
		for (Method candidate : Class.forName(className).getMethods()) {
			if (candidate.getName().equals(m.group(2)) && Modifier.isStatic(candidate.getModifiers())
					&& candidate.getParameterTypes().length == args.length) {
				method = candidate;
			}
		}
		if (method == null) {
			throw new IllegalArgumentException("no static " + m.group(2) + " with " + args.length + " arguments in " + className);
		}
		final Method target = method;
		final Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = value(args[i].trim(), target.getParameterTypes()[i]);
		}

		System.out.println("== engine calls " + spec);
		Object result;
		try {
			result = onEngineThread(new Callable<Object>() {
				public Object call() throws Exception {
					return target.invoke(null, values);
				}
			});
		} catch (ExecutionException e) {
			Throwable cause = e.getCause() instanceof InvocationTargetException ? e.getCause().getCause() : e.getCause();
			System.out.println("   threw " + cause);
			return;
		}
		if (target.getReturnType() != void.class) {
			System.out.println("   returned " + result);
		}
	}

	/** Runs the main and engine threads until neither the engine nor a stand-in got anything new for a second (10 s at most). */
	private void quiet() throws Exception {
		int heard = -1;
		for (int still = 0, i = 0; still < 20 && i < 200; i++) {
			settle();
			int now = EngineStandIn.calls().size() + server.requests().size() + purchases.requests().size()
					+ backend.requests().size() + susi.requests().size();
			still = (now == heard) ? still + 1 : 0;
			heard = now;
			Thread.sleep(50);
		}
	}

	private static Object value(String text, Class<?> type) {
		if (type == int.class || type == Integer.class) return Integer.valueOf(text);
		if (type == long.class || type == Long.class) return Long.valueOf(text);
		if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(text);
		if (type == float.class || type == Float.class) return Float.valueOf(text);
		if (type == double.class || type == Double.class) return Double.valueOf(text);
		return text;
	}

	/** Prints the screen: the activity, its views, open dialogs, toasts, started activities and services, the stand-ins' requests, engine calls. */
	private void show(String step) {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("== after " + step);
		System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
		printViews(activity.findViewById(android.R.id.content), "   ");

		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!dialog.isShowing()) {
				continue;
			}
			System.out.println("dialog: " + dialog.getClass().getName());
			if (!(dialog instanceof AlertDialog)) {
				printViews(dialog.getWindow().getDecorView(), "   ");
				continue;
			}
			ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
			if (alert.getView() != null) {
				printViews(alert.getView(), "   ");
				continue;
			}
			if (alert.getTitle() != null && alert.getTitle().length() > 0) {
				System.out.println("   title: " + alert.getTitle());
			}
			System.out.println("   message: " + alert.getMessage());
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
				TextView button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					System.out.println("   button: " + button.getText());
				}
			}
		}

		List<Toast> toasts = shadowOf(app).getShownToasts();
		if (toasts.size() > toastsShown) {
			int earlier = toasts.size() - toastsShown - 1;
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + (earlier > 0 ? " (after " + earlier + " more)" : ""));
			toastsShown = toasts.size();
		}

		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			System.out.println("started activity: " + describe(started));
		}
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			System.out.println("started service: " + describe(started));
		}

		printNew("social backend", backend.requests());
		printNew("sign-in server", susi.requests());
		printNew("game server", server.requests());
		printNew("purchase service", purchases.requests());

		for (String call : EngineStandIn.takeNew()) {
			System.out.println("reached the engine: " + call);
		}
	}

	/** Prints the requests a stand-in got since the last time. */
	private void printNew(String standIn, List<?> requests) {
		for (Object request : requests.subList(requestsShown.getOrDefault(standIn, 0), requests.size())) {
			System.out.println(standIn + " got: " + request);
		}
		requestsShown.put(standIn, requests.size());
	}

	private static String describe(Intent intent) {
		StringBuilder text = new StringBuilder(intent.toString());
		if (intent.getExtras() != null) {
			for (String key : intent.getExtras().keySet()) {
				Object value = intent.getExtras().get(key);
				text.append("\n      ").append(key).append(" = ").append(value instanceof Intent ? describe((Intent) value) : value);
			}
		}
		return text.toString();
	}

	private static void printViews(View view, String indent) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				// an id made at run time has no name
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printViews(((ViewGroup) view).getChildAt(i), indent + "   ");
			}
		}
	}
}
