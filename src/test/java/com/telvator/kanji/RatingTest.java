package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telvator.bfglib.bfgSettings;
import com.telvator.kanji.engine.EngineStandIn;
import com.telvator.kanji.engine.KanjiTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rating prompt, rate directly and the feedback survey, as the engine asks for them:
 * the dialogs shown, the store's review page opened, the answers recorded for the session's end,
 * the prompt's opening and closing reported to the engine, and canShowRate after.
 */
public class RatingTest extends KanjiTestBase {

	private static final String RATE_MENU_REPORT = "BfgLibWrapper.onBfgSdkMethodResponse(2010 SHOW_RATE_MENU, resultCode=0, value=1)";
	private static final String REVIEW_PAGE = "market://details?id=com.telvator.lltggoogfree";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * A device with its id, and a player who has not rated yet (other tests may have). The device
	 * id kept from earlier tests is dropped, so startGame waits for this start's own.
	 */
	@Before
	public void deviceWithAnIdAndNoRatingYet() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		ratingNotGiven();
		bfgSettings.set(bfgSettings.BFG_SETTING_BFGUDID, null);
	}

	@After
	public void ratingNotGiven() {
		bfgSettings.initializeWithContext(app);
		bfgSettings.set("rating_happened", null);
		bfgSettings.set("mgl_rating_shown", null);
	}

	@Test
	public void thePromptOpensAndRatingOpensTheReviewPageAndClosesItForGood() throws Exception {
		startGame();
		onEngineThread(() -> { BfgLibWrapper.ratingShowMenu(); return null; });
		settle();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("Enjoying Kanji? Please take a moment to rate it.", ((TextView) find(prompt, "ratings_alert_text")).getText().toString());
		assertEquals(Arrays.asList(RATE_MENU_REPORT), reports());

		find(prompt, "positive_button").performClick();
		settle();
		assertFalse(prompt.isShowing());
		assertEquals(REVIEW_PAGE, shadowOf(app).getNextStartedActivity().getDataString());
		assertEquals(Arrays.asList(RATE_MENU_REPORT), reports());
		assertTrue(bfgSettings.getBoolean("rating_happened", false));
		assertTrue("the menu's prompt counts as not shown for the engine", onEngineThread(() -> BfgLibWrapper.canShowRate()));

		onEngineThread(() -> { BfgLibWrapper.ratingShowMenu(); return null; });
		settle();
		assertEquals("the prompt came back after a rating", prompt, ShadowDialog.getLatestDialog());
		assertTrue(reports().isEmpty());
	}

	@Test
	public void sayingNoOpensTheSurveyWhoseAnswersAreSentAtTheSessionsEnd() throws Exception {
		startGame();
		onEngineThread(() -> { BfgLibWrapper.ratingShowMenu(); return null; });
		settle();
		find(ShadowDialog.getLatestDialog(), "negative_button").performClick();
		settle();
		assertEquals(Arrays.asList(RATE_MENU_REPORT, RATE_MENU_REPORT), reports());

		Dialog survey = ShadowDialog.getLatestDialog();
		((CheckBox) find(survey, "checkbox_confused")).setChecked(true);
		((EditText) find(survey, "edittext_comments")).setText("more hints please");
		find(survey, "btnSubmit").performClick();
		settle();
		assertFalse(survey.isShowing());
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertTrue(thanks.isShowing());
		find(thanks, "positive_button").performClick();
		settle();

		close();
		LibraryWaits.until("survey answers queued", () -> bfgSettings.getString("eventQueue", "").contains("more hints please"));
		String queued = bfgSettings.getString("eventQueue", "");
		assertTrue(queued, queued.contains("\"ratePromptType\":\"no\""));
		assertTrue(queued, queued.contains("\"sdkSurveyQuestion1\":1"));
		assertTrue(queued, queued.contains("\"sdkSurveyQuestion2\":0"));
		assertTrue(queued, queued.contains("\"sdkSurveyText\":\"more hints please\""));
	}

	@Test
	public void rateDirectlyAndTheFeedbackSurveyAreEachShownOnce() throws Exception {
		startGame();
		onEngineThread(() -> { BfgLibWrapper.ratingShowDirect(); return null; });
		settle();
		assertEquals(REVIEW_PAGE, shadowOf(app).getNextStartedActivity().getDataString());
		assertFalse(onEngineThread(() -> BfgLibWrapper.canShowRate()));

		bfgSettings.set("mgl_rating_shown", null);
		onEngineThread(() -> { BfgLibWrapper.ratingShowFeedback(); return null; });
		settle();
		assertTrue(find(ShadowDialog.getLatestDialog(), "btnSubmit").isShown());
		assertFalse(onEngineThread(() -> BfgLibWrapper.canShowRate()));
	}

	/**
	 * Starts the game and waits for its device id, whose announcement opens the reporting session
	 * that the answers go to.
	 */
	private void startGame() throws Exception {
		launch();
		LibraryWaits.awaitDeviceId();
		EngineStandIn.takeNew();
	}

	/** The engine's calls since the last look, without the thread they came on. */
	private static List<String> reports() {
		List<String> reports = new ArrayList<String>();
		for (String call : EngineStandIn.takeNew()) {
			reports.add(call.substring(0, call.indexOf(" on ")));
		}
		return reports;
	}

	private View find(Dialog dialog, String id) {
		View view = dialog.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
		assertTrue("no " + id, view != null);
		return view;
	}
}
