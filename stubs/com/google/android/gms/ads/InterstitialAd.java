// Stands in for Google Mobile Ads' InterstitialAd (play-services-ads, which Maven Central does not serve).
// No ad server can be reached: a load reports onAdFailedToLoad to the listener on the main thread,
// so no ad is ever loaded to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
		});
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
