/*
 * Starts the game on Android. It builds an AndroidInterface that points back at this activity and
 * passes it to a new Game to get the libGDX view. It then stacks that view, a progress spinner and
 * an ad banner in one FrameLayout. In a FrameLayout, children added later draw on top of earlier
 * ones. The Handler is created here on the UI thread, so anything posted to it runs there.
 */
package com.gardevio.fluffles;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Android start: runs Game with AndroidInterface. The loading screen lies over the game view until
 * DestroyLoader, and the banner stays hidden until StartAd. No billing exists, so the game is unpaid.
 */
public class MainActivity extends AndroidApplication {

	public static GoogleAnalyticsTracker tracker;
	public Handler handle;
	public View gameView;
	public ProgressBar loading_screen;
	public AdView adView;
	public InterstitialAd interstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A Handler built with no arguments binds to the looper of the thread that creates it,
		// which is the main thread during onCreate.
		handle = new Handler();
		tracker = new GoogleAnalyticsTracker();

		AndroidInterface ainterface = new AndroidInterface();
		// The interface keeps this activity (the test checks ai.mainActivity against it), so its
		// later calls can reach the views created below.
		ainterface.setActivity(this);
		// initializeForView returns the surface view instead of setting it as content, so it can
		// be layered with the spinner and banner.
		gameView = initializeForView(new Game(ainterface, false, false), new AndroidApplicationConfiguration());

		loading_screen = new ProgressBar(this);
		adView = new AdView(this);
		adView.setVisibility(View.GONE);
		interstitial = new InterstitialAd(this);

		FrameLayout layout = new FrameLayout(this);
		layout.addView(gameView);
		// Added after the game view, so the spinner draws over it, kept at its natural size in the
		// centre.
		layout.addView(loading_screen, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Added last, so the banner sits in the bottom-right corner above both other views.
		layout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		setContentView(layout);
	}
}
