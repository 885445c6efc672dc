/*
 * Stand-in for Google Play services' DoubleClick PublisherAdView (an ad service, not
 * rebuilt): a plain grey banner view that logs the requests it is asked to load.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class PublisherAdView extends View {

	public PublisherAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	/**
	 * The request is ignored; no ad is fetched.
	 */
	public void loadAd(PublisherAdRequest request) {
		Log.v("PublisherAdView", "ad loaded");
	}
}
