/*
 * Stand-in for Flurry Analytics' FlurryAgent (an analytics service, not rebuilt):
 * the session calls the app makes, logged only.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	/**
	 * apiKey is ignored here, and no session is sent.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.v(TAG, "start session " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.v(TAG, "end session " + context.getClass().getSimpleName());
	}
}
