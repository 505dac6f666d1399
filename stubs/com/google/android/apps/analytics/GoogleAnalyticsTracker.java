// Stands in for GoogleAnalyticsTracker of Google Analytics for Android (libGoogleAnalytics, which Maven
// Central does not serve). It keeps the custom variables and page views it is given; as no analytics
// server can be reached, dispatch hands the queued page views to the log and empties the queue.
package com.google.android.apps.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class GoogleAnalyticsTracker {
	public final HashMap<Integer, String> customVars = new HashMap<Integer, String>();
	public final ArrayList<String> pageViews = new ArrayList<String>();
	public boolean stopped = false;

	public void setCustomVar(int index, String name, String value, int scope) {
		customVars.put(index, name + "=" + value);
	}

	public void trackPageView(String page) {
		if (!stopped) pageViews.add(page);
	}

	public void dispatch() {
		for (String page : pageViews) Log.d("GoogleAnalyticsTracker", "dispatched " + page);
		pageViews.clear();
	}

	public void stop() {
		stopped = true;
	}
}
