package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.backend.RaveBackendStandIn;
import co.midalor.bigfishscenepack.BigFishScenePack;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveAccountInfoScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveLoginScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.ui.SceneContextView;

import com.telvator.bfglib.bfgreporting.bfgRave;
import com.telvator.bfglib.bfgreporting.bfgRaveInternal;
import com.telvator.kanji.engine.KanjiTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game's social account calls on bfgRave, made on the UI thread with KanjiActivity
 * running (no engine call leads to them), reach the scene pack's screens and the SDK backend
 * stand-in, and their results reach the game's bfgRave delegate.
 *
 * The game library starts the social SDK once, at the first launch in a Robolectric sandbox, and
 * keeps it while Robolectric clears the app's files and preferences after each test: so the SDK
 * is started against the stand-in in a sandbox of this class's own (its extra instrumented
 * package), and the calls run in one test.
 */
@Config(instrumentedPackages = {"co.midalor.backend"})
public class SocialAccountTest extends KanjiTestBase {

	private RaveBackendStandIn backend;
	private String backendUrl;

	private final List<String> delegateHeard = Collections.synchronizedList(new ArrayList<String>());
	private KanjiActivity activity;

	@Before
	public void startBackend() throws Exception {
		backend = new RaveBackendStandIn();
		backendUrl = backend.start();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	@Override
	protected String raveServerUrl() {
		return backendUrl;
	}

	@Test
	public void accountCallsReachTheScenePackTheServerAndTheDelegate() throws Exception {
		activity = launch();
		LibraryWaits.until("social SDK start", () -> bfgRave.sharedInstance().isRaveInitialized());
		assertTrue(bfgRave.sharedInstance().isCurrentGuest());
		bfgRave.sharedInstance().setDelegate(new RecordingDelegate());

		// sign-in: the login scene shows, one modal at a time, closing it is a cancel
		bfgRave.sharedInstance().presentSignIn(activity);
		settle();
		RaveSceneContext login = shownScene();
		assertTrue(login instanceof RaveLoginScene);
		assertTrue(bfgRaveInternal.sharedInstance().ShowingRaveModal());
		bfgRave.sharedInstance().presentProfile(activity);
		assertEquals("bfgRaveProfileFailedWithError: Unable to display Profile modal view. A Rave modal is already being displayed.",
				heard());
		login.findViewByXMLId("modal-close-button").performClick();
		settle();
		assertEquals("bfgRaveSignInCancelled", heard());
		assertFalse(bfgRaveInternal.sharedInstance().ShowingRaveModal());
		assertNull(shownScene());

		// display name: the server takes it and answers with the changed user
		bfgRave.changeRaveDisplayName("Kai");
		LibraryWaits.until("delegate call", () -> !delegateHeard.isEmpty());
		assertEquals("bfgRaveChangeDisplayNameDidSucceed", heard());
		assertEquals("Kai", bfgRave.currentRaveDisplayName());

		// profile: the account scene shows (a guest's fields stay empty); closing it tells the delegate nothing
		bfgRave.sharedInstance().presentProfile(activity);
		settle();
		RaveSceneContext profile = shownScene();
		assertTrue(profile instanceof RaveAccountInfoScene);
		assertTrue(bfgRaveInternal.sharedInstance().ShowingRaveModal());
		profile.findViewByXMLId("close-button").performClick();
		settle();
		assertFalse(bfgRaveInternal.sharedInstance().ShowingRaveModal());
		assertNull(shownScene());

		// cross-app login: the scene pack asks the player; only errors would reach the delegate
		final List<String> calEvents = new ArrayList<String>();
		BigFishScenePack.registerCALEventListener(event -> calEvents.add(event));
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		bfgRave.sharedInstance().performCrossAppLogin(activity);
		settle();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Allow this game to share your sign-in with our other games on this device?",
				shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LibraryWaits.until("two cross-app login events", () -> calEvents.size() == 2);
		assertEquals("[Prompt1_Okay, Request1_Grant]", calEvents.toString());
		assertEquals(RaveAuthenticationManager.RaveCALState.STATE_ENABLED, RaveAuthentication.getCALState());

		// logout: a guest stays signed in
		String guest = MidaLor.getCurrentUser().getRaveId();
		bfgRave.sharedInstance().logoutCurrentUser();
		settle();
		assertEquals(guest, MidaLor.getCurrentUser().getRaveId());

		assertEquals("the delegate heard more: " + delegateHeard, "[]", delegateHeard.toString());
	}

	/** The first thing the delegate heard that this test has not yet read. */
	private String heard() {
		assertFalse("the delegate heard nothing", delegateHeard.isEmpty());
		return delegateHeard.remove(0);
	}

	/** The scene the scene pack shows over the game, or null. */
	private RaveSceneContext shownScene() {
		SceneContextView view = sceneView(activity.findViewById(android.R.id.content));
		return view != null ? view.getSceneContext() : null;
	}

	private static SceneContextView sceneView(View view) {
		if (view instanceof SceneContextView) {
			return (SceneContextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				SceneContextView found = sceneView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The game's delegate: writes down what it is told. */
	private class RecordingDelegate implements bfgRave.bfgRaveDelegate {
		private void heard(String what, Exception e) {
			delegateHeard.add(e == null ? what : what + ": " + e.getMessage());
		}

		public void bfgRaveProfileCanceled() { heard("bfgRaveProfileCanceled", null); }
		public void bfgRaveSignInSucceeded() { heard("bfgRaveSignInSucceeded", null); }
		public void bfgRaveSignInFailedWithError(Exception e) { heard("bfgRaveSignInFailedWithError", e); }
		public void bfgRaveSignInCOPPAResult(boolean passedCOPPA) { heard("bfgRaveSignInCOPPAResult " + passedCOPPA, null); }
		public void bfgRaveProfileSucceeded() { heard("bfgRaveProfileSucceeded", null); }
		public void bfgRaveProfileFailedWithError(Exception e) { heard("bfgRaveProfileFailedWithError", e); }
		public void bfgRaveSignInCancelled() { heard("bfgRaveSignInCancelled", null); }
		public void bfgRaveUserLoginError(Exception e) { heard("bfgRaveUserLoginError", e); }
		public void bfgRaveUserDidLogout() { heard("bfgRaveUserDidLogout", null); }
		public void bfgRaveUserDidLogin(bfgRave.LoginDetails details) { heard("bfgRaveUserDidLogin", null); }
		public void bfgRaveChangeDisplayNameDidSucceed() { heard("bfgRaveChangeDisplayNameDidSucceed", null); }
		public void bfgRaveChangeDisplayNameDidFailWithError(Exception e) { heard("bfgRaveChangeDisplayNameDidFailWithError", e); }
	}
}
