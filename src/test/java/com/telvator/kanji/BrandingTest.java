/*
 * Drives the branding splash activity, bfgBrandingViewController, through its lifecycle with
 * Robolectric. The first test starts it from the engine, checks the packaged image list in the
 * intent, and lets the main looper run 500 ms so the single image finishes by itself. The second
 * test builds the splash with three images and checks how taps and the skip view behave. The third
 * test recreates the activity to check that a configuration change neither posts completion nor
 * resumes the game. The NSNotificationCenter observer counts completions in completions, and a
 * pause/resume delegate records the order of the game's pause and resume.
 */
package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgBrandingViewController;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgManagerPauseResumeDelegate;
import com.telvator.kanji.engine.KanjiTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * The branding splash: the engine starts it, the images named by the packaged `branding`
 * settings show one after the other, a tap skips the rest, and its end is posted.
 */
public class BrandingTest extends KanjiTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Counts the completion notifications this test object receives as an observer, and starts at
	 * zero in each test.
	 */
	private int completions;

	/**
	 * The notification center calls this method through the name string passed to addObserver, so
	 * it must stay public and keep this name and parameter.
	 */
	public void brandingCompleted(NSNotification notification) {
		completions++;
	}

	@Test
	public void engineStartsTheSplashOfThePackagedImagesWhichEndsByItselfAndPostsItsEnd() throws Exception {
		launch();
		// The observer is registered before branding starts, so a completion posted at any point
		// is counted.
		NSNotificationCenter.defaultCenter().addObserver(this, "brandingCompleted", bfgBrandingViewController.BFGBRANDING_NOTIFICATION_COMPLETED, null);
		onEngineThread(() -> { BfgLibWrapper.startBranding(); return null; });
		settle();

		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(bfgBrandingViewController.class.getName(), shown.getComponent().getClassName());
		// The packaged branding settings name a single image, bfg_logo.
		assertEquals(Arrays.asList("bfg_logo"), shown.getSerializableExtra(bfgBrandingViewController.BRANDING_LIST_EXTRA_KEY));

		ActivityController<bfgBrandingViewController> splash = Robolectric.buildActivity(bfgBrandingViewController.class, shown).setup();
		// The image view is the first child of the content root, with the skip view added after
		// it.
		ImageView logo = (ImageView) content(splash).getChildAt(0);
		assertEquals(drawable("bfg_logo"), shadowOf(logo.getDrawable()).getCreatedFromResId());
		assertEquals(app.getResources().getColor(color("bfgblue")), ((ColorDrawable) logo.getBackground()).getColor());
		// The game must be paused while the splash is on top; the message is the text shown if
		// that check fails.
		assertTrue("the game is not paused under the splash", bfgManager.isPaused());

		// Half a second of main-looper time is enough for the single image to end by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(splash.get().isFinishing());
		// Completion is posted and the game resumes only once the activity is destroyed, which is
		// why the checks come after settle.
		splash.pause().stop().destroy();
		settle();
		assertEquals(1, completions);
		assertFalse(bfgManager.isPaused());
	}

	@Test
	public void imagesShowInTurnAndATapSkipsTheRest() throws Exception {
		launch();
		Intent intent = new Intent(app, bfgBrandingViewController.class)
				.putExtra(bfgBrandingViewController.BRANDING_LIST_EXTRA_KEY, new Vector<String>(Arrays.asList("bfg_logo", "ic_launcher", "bfg_logo")));
		ActivityController<bfgBrandingViewController> splash = Robolectric.buildActivity(bfgBrandingViewController.class, intent).setup();
		ViewGroup content = content(splash);
		// The skip view is the last child, drawn on top of the images.
		View skip = content.getChildAt(content.getChildCount() - 1);

		// The tap comes before the first step, so it has no effect and the splash keeps running.
		skip.performClick(); // before the first step a tap does nothing
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(splash.get().isFinishing());
		// After 500 ms the second image sits at child 1, on a black background instead of the
		// first image's bfgblue.
		ImageView second = (ImageView) content.getChildAt(1);
		assertEquals(drawable("ic_launcher"), shadowOf(second.getDrawable()).getCreatedFromResId());
		assertEquals(app.getResources().getColor(color("black")), ((ColorDrawable) second.getBackground()).getColor());
		// The skip view must stay last after the new image is added, or it would be hidden under
		// the image.
		assertEquals("the skip button is not on top", skip, content.getChildAt(content.getChildCount() - 1));

		// Once the steps have begun, a tap finishes the splash without showing the third image.
		skip.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("a tap did not skip the third image", splash.get().isFinishing());
		splash.pause().stop().destroy();
	}

	@Test
	public void rotationKeepsTheSplashGoingWithoutPostingItsEndOrResumingTheGame() throws Exception {
		launch();
		NSNotificationCenter.defaultCenter().addObserver(this, "brandingCompleted", bfgBrandingViewController.BFGBRANDING_NOTIFICATION_COMPLETED, null);
		List<String> heard = new ArrayList<String>();
		bfgManager.addPauseResumeDelegate(new bfgManagerPauseResumeDelegate() {
			public void bfgManagerShouldPauseGame() {
				heard.add("pause");
			}

			public void bfgManagerShouldResumeGame() {
				heard.add("resume");
			}
		});
		Intent intent = new Intent(app, bfgBrandingViewController.class)
				.putExtra(bfgBrandingViewController.BRANDING_LIST_EXTRA_KEY, new Vector<String>(Arrays.asList("bfg_logo", "ic_launcher")));
		ActivityController<bfgBrandingViewController> splash = Robolectric.buildActivity(bfgBrandingViewController.class, intent).setup();
		bfgBrandingViewController rotated = splash.get();

		// recreate stands for a rotation, and the old instance reports isChangingConfigurations,
		// so its teardown must neither post completion nor resume the game; only the first pause
		// is heard.
		splash.recreate();
		settle();
		assertTrue(rotated.isChangingConfigurations());
		assertEquals(0, completions);
		assertEquals("[pause]", heard.toString());

		// Completion is called on the recreated instance, and destroying it then yields one
		// completion and one resume.
		splash.get().complete();
		splash.pause().stop().destroy();
		settle();
		assertEquals(1, completions);
		assertEquals("[pause, resume]", heard.toString());
	}

	private static ViewGroup content(ActivityController<bfgBrandingViewController> splash) {
		return (ViewGroup) splash.get().findViewById(android.R.id.content);
	}

	private int drawable(String name) {
		// getIdentifier returns 0 when no resource has that name, so a missing drawable or color
		// makes the compare fail instead of throwing.
		return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
	}

	private int color(String name) {
		return app.getResources().getIdentifier(name, "color", app.getPackageName());
	}
}
