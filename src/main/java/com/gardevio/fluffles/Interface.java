/*
 * Platform hooks Game calls for loader removal, ads, analytics, device info, links and activity.
 */
package com.gardevio.fluffles;

public interface Interface {
	void DestroyLoader();
	void StartAd();
	void StopAd();
	void ShowInterstitial();
	void GetDeviceInfo();
	void DispatchAnalytics();
	void DisposeAnalytics();
	void TrackPageView(String page);
	void OpenLink(String url);
	void setActivity(Object Activity);
}
