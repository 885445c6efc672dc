/*
 * Stand-in for Google Analytics v3's EasyTracker (an analytics service, not rebuilt):
 * activity start/stop and the hits the app sends, logged only.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {

	private static final String TAG = "EasyTracker";
	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.v(TAG, "activity start " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.v(TAG, "activity stop " + activity.getClass().getSimpleName());
	}

	public void send(Map<String, String> params) {
		Log.v(TAG, "send " + params);
	}
}
