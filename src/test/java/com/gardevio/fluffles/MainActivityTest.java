/*
 * Runs MainActivity under Robolectric, with AndroidGraphics shadowed so the GL check passes on the
 * JVM. Each test reads back the AndroidInterface from Game's static field and the static tracker.
 * Tests idle the main looper after interface calls so that anything queued there has run before
 * views, started intents or dialogs are checked.
 */
package com.gardevio.fluffles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The Android start under Robolectric, and AndroidInterface's calls as Game makes them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowAndroidGraphics.class)
public class MainActivityTest {

	/** EGL is the device's: the test answers that OpenGL ES 2.0 is there. */
	@Implements(AndroidGraphics.class)
	public static class ShadowAndroidGraphics {
		@Implementation
		protected boolean checkGL20() {
			return true;
		}
	}

	MainActivity act;
	AndroidInterface ai;
	GoogleAnalyticsTracker tracker;

	@Before
	public void start() {
		// setup() drives the activity through create, start and resume, so every view made in
		// onCreate exists before the test runs.
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This is the same AndroidInterface instance that onCreate built, read back through Game's
		// static field.
		ai = (AndroidInterface) Game.ainterface;
		tracker = MainActivity.tracker;
	}

	void idle() {
		// Runs everything queued on the main looper, so posted view changes and dialogs take
		// effect before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsLoaderOverGameView() {
		assertTrue(act.getApplicationListener() instanceof Game);
		assertSame(act, ai.mainActivity);
		assertEquals(View.VISIBLE, act.loading_screen.getVisibility());
		assertEquals(View.VISIBLE, act.gameView.getVisibility());
		ViewGroup layout = (ViewGroup) act.gameView.getParent();
		// A higher child index draws later, so the spinner covers the game view.
		assertTrue(layout.indexOfChild(act.loading_screen) > layout.indexOfChild(act.gameView));
		assertEquals(View.GONE, act.adView.getVisibility());
	}

	@Test
	public void destroyLoaderLeavesGameView() {
		ai.DestroyLoader();
		idle();
		assertEquals(View.GONE, act.loading_screen.getVisibility());
		assertEquals(View.VISIBLE, act.gameView.getVisibility());
	}

	@Test
	public void adsUnlessPaid() {
		ai.StartAd();
		ai.ShowInterstitial();
		idle();
		assertEquals(View.VISIBLE, act.adView.getVisibility());
		// Under the test both ad loads end as failures, and these are recorded as custom variables
		// in tracker slots 8 and 7.
		assertEquals("BannerFailed=1", tracker.customVars.get(8));
		assertEquals("InterstitFailed=1", tracker.customVars.get(7));
		ai.StopAd();
		idle();
		assertEquals(View.GONE, act.adView.getVisibility());

		// Once paid is set, StartAd leaves the banner hidden and ShowInterstitial records nothing.
		Game.paid = true;
		tracker.customVars.clear();
		ai.StartAd();
		ai.ShowInterstitial();
		idle();
		assertEquals(View.GONE, act.adView.getVisibility());
		assertTrue(tracker.customVars.isEmpty());
	}

	@Test
	public void analyticsReachTracker() {
		ai.GetDeviceInfo();
		assertEquals("Model=" + Build.MODEL, tracker.customVars.get(1));
		assertEquals("ProgramVersion=1", tracker.customVars.get(5));
		// GetDeviceInfo logs a startup page under the tracker's tag, while pageViews stays empty
		// until TrackPageView is called.
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").get(0).msg.endsWith("/startup"));
		assertTrue(tracker.pageViews.isEmpty());
		ai.TrackPageView("level_1");
		// TrackPageView adds a leading slash to the name it is given.
		assertEquals("/level_1", tracker.pageViews.get(0));
		ai.DispatchAnalytics();
		// Dispatching empties the queued page views.
		assertTrue(tracker.pageViews.isEmpty());
		ai.DisposeAnalytics();
		assertTrue(tracker.stopped);
	}

	@Test
	public void openLinkStartsBrowser() {
		ai.OpenLink("http://www.studio.example");
		idle();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.studio.example", intent.getDataString());
	}

	@Test
	public void openGalleryShowsSavedScreenshots() {
		ai.OpenGallery();
		idle();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(Uri.fromFile(Gdx.files.external("GardevioDressUp").file()), intent.getData());
		assertEquals("image/*", intent.getType());
	}

	@Test
	public void linkOrGalleryWithNoViewerDoesNotCrash() {
		// With checkActivities on, startActivity throws when no activity matches the intent. The
		// test passes only if neither call lets that escape and nothing is recorded as started.
		shadowOf(act.getApplication()).checkActivities(true);
		ai.OpenLink("http://www.studio.example");
		ai.OpenGallery();
		idle();
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	AlertDialog dialog() {
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void dialogClosedWithBackOrOutsideAnswersNo() {
		ai.ShowDialog(0, "");
		// cancel() is what back or a touch outside does. For dialog kinds 0 and 1 it must mark the
		// dialog finished with a no answer.
		dialog().cancel();
		idle();
		assertTrue(ai.getFinishedClearAlert());
		assertFalse(ai.getClearAlertAnswer());
		ai.ShowDialog(1, "");
		dialog().cancel();
		idle();
		assertTrue(ai.getFinishedGoToMainMenu());
		assertFalse(ai.getMainMenuAnswer());
	}

	@Test
	public void mainMenuDialogWaitsForItsOwnAnswer() {
		ai.ShowDialog(1, "");
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(ai.getFinishedGoToMainMenu());
		// Kind 4 also reports through the main-menu flags. Showing it clears the finished flag
		// left by the earlier dialog, so a caller polling getFinishedGoToMainMenu waits for this
		// new answer.
		ai.ShowDialog(4, "");
		AlertDialog shown = dialog();
		assertFalse(ai.getFinishedGoToMainMenu());
		shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ai.getFinishedGoToMainMenu());
		assertTrue(ai.getMainMenuAnswer());
	}
}
