/*
 * Shows a full-screen, title-less screen that renders a bundled HTML info page in a
 * JavaScript-enabled WebView. It reports screen open and close plus analytics session start and
 * stop in onStart and onStop. Pressing back closes this screen and opens the sign-up screen.
 */
package com.lannozo.jaguar.ereader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.lannozo.jaguar.ereader.utilities.Utils;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

@SuppressLint("SetJavaScriptEnabled")
public class InfoActivityRegister extends Activity {

	TextView infoLink;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView below, or the call throws; the
		// catch lets the page still load with a title bar.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_info_reg);

		WebView mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.loadUrl("file:///android_asset/info.html");

	}

	@Override
	public void onStart() {
		super.onStart();
		Utils.pushOpenScreenEvent(this, "InfoActivityRegister");
		EasyTracker.getInstance(this).activityStart(this);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		// These calls pair with those in onStart.
		super.onStop();
		Utils.pushCloseScreenEvent(this, "InfoActivityRegister");
		EasyTracker.getInstance(this).activityStop(this);
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onBackPressed() {
		// Finishing first and then launching sign-up means back goes forward to sign-up instead of
		// to whatever screen opened this one.
		finish();
		Intent i = new Intent(this, SignUpActivity.class);
		startActivity(i);
	}

}
