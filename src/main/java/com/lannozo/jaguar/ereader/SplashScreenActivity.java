/*
 * Shows a splash layout, then after a 3-second delay opens NewsArchiveActivity when Preferences
 * records a login, or SignUpActivity otherwise. On both paths the delayed runnable first opens a
 * Tag Manager container, registers custom macro and tag handlers on it and stores it in
 * ContainerHolder; the next screen is started only from the container-available callback.
 * onDestroy removes any runnable still pending on the handler.
 */
package com.lannozo.jaguar.ereader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lannozo.jaguar.ereader.utilities.Preferences;
import com.lannozo.jaguar.ereader.utilities.Utils;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.tagmanager.Container;
import com.google.tagmanager.ContainerOpener;
import com.google.tagmanager.Logger;
import com.google.tagmanager.TagManager;

import java.util.Map;

public class SplashScreenActivity extends Activity {

	private static final String TAG = "SplashscreenActivity";

	private static final String CONTAINER_ID = "GTM-XXXXXX";

	// The amount of time we're willing to wait for the container to load in the
	// launch sequence.
	private static final long TIMEOUT_FOR_CONTAINER_OPEN_MILLISECONDS = 2000;

	SharedPreferences settings;

	Preferences prefs;

	/**
	 * Reloaded from Preferences on each onCreate; public and static, so any class can read the
	 * last value loaded.
	 */
	public static String carrierName = "";

	/**
	 * Holds the latest Handler so onDestroy can cancel its pending runnable.
	 */
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any exception while loading the layout or preferences is only logged, leaving the splash
		// shown with no screen scheduled.
		try {
			setContentView(R.layout.activity_splash_screen);
			settings = getSharedPreferences("com.lannozo.safaricom.ereader", Context.MODE_PRIVATE);
			
			prefs = new Preferences(this);

			carrierName = prefs.getNetworkProvider();

			// The login flag is set to true by LoginTask in SignUpActivity after a successful
			// login.
			if (prefs.getLoginStatus()) {
				moveArchiveActivity();
			} else {
				moveRegisterActivity();
			}

		} catch (Exception e) {

			Log.v(TAG, e.toString());

		}

	}

	private void moveLoginActivity() {
		handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				startActivity(new Intent(SplashScreenActivity.this,
						LoginActivity.class));

			}
		}, 3000);
	}

	private void moveRegisterActivity() {
		handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				TagManager tagManager = TagManager
						.getInstance(SplashScreenActivity.this);
				// Modify the log level of the logger to print out not only
				// warning and error messages, but also verbose,debug, info
				// messages.
				tagManager.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

				// The notifier fires when a container is ready or the 2000 ms timeout passes, so
				// the next screen opens roughly 3 to 5 seconds after the splash appears.
				ContainerOpener
						.openContainer(tagManager, CONTAINER_ID,
								ContainerOpener.OpenType.PREFER_NON_DEFAULT,
								TIMEOUT_FOR_CONTAINER_OPEN_MILLISECONDS,
								new ContainerOpener.Notifier() {
									@Override
									public void containerAvailable(
											final Container container) {
										// Each macro name gets its own handler instance, so the
										// increment counter is kept per instance.
										container
												.registerFunctionCallMacroHandler(
														"increment",
														new CustomMacroHandler());
										container
												.registerFunctionCallMacroHandler(
														"mod",
														new CustomMacroHandler());
										container
												.registerFunctionCallTagHandler(
														"custom_tag",
														new CustomTagHandler());

										ContainerHolder
												.setContainer(container);

										startActivity(new Intent(
												SplashScreenActivity.this,
												SignUpActivity.class));
									}
								});

			}
		}, 3000);
	}

	private void moveArchiveActivity() {
		handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				TagManager tagManager = TagManager
						.getInstance(SplashScreenActivity.this);
				// Modify the log level of the logger to print out not only
				// warning and error messages, but also verbose,debug, info
				// messages.
				tagManager.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

				ContainerOpener
						.openContainer(tagManager, CONTAINER_ID,
								ContainerOpener.OpenType.PREFER_NON_DEFAULT,
								TIMEOUT_FOR_CONTAINER_OPEN_MILLISECONDS,
								new ContainerOpener.Notifier() {
									@Override
									public void containerAvailable(
											final Container container) {
										container
												.registerFunctionCallMacroHandler(
														"increment",
														new CustomMacroHandler());
										container
												.registerFunctionCallMacroHandler(
														"mod",
														new CustomMacroHandler());
										container
												.registerFunctionCallTagHandler(
														"custom_tag",
														new CustomTagHandler());

										ContainerHolder
												.setContainer(container);
										Intent in = new Intent(
												SplashScreenActivity.this,
												NewsArchiveActivity.class);
										// true tells the archive screen it was opened from the
										// splash; SignUpActivity passes false.
										in.putExtra("from_splash", true);
										startActivity(in);
									}
								});

			}
		}, 3000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// the splash was left before its delay: open no screen after it
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

	}

	/**
	 * "increment" returns 1, 2, 3 on successive calls to this instance; "mod" returns key1 % key2,
	 * with key1 as a Long and key2 as a numeric String, e.g. 10 and "3" give 1. Any other name
	 * throws IllegalArgumentException, a wrong parameter type throws ClassCastException, and key2
	 * "0" throws ArithmeticException.
	 */
	class CustomMacroHandler implements Container.FunctionCallMacroHandler {
		// The number of times functionCallMacroHandler.getValue() was called for
		// the key value "increment".
		private int numCalls;

		@Override
		public Object getValue(String name, Map<String, Object> parameters) {
			// Example of handling the "increment" macro.
			if ("increment".equals(name)) {
				// Pre-increment, so the first call returns 1 rather than 0.
				return ++numCalls;
			} else if ("mod".equals(name)) {
				long key1Value = (Long) parameters.get("key1");
				return key1Value
						% Integer.valueOf((String) parameters.get("key2"));
			} else {
				throw new IllegalArgumentException("Custom macro name: " + name
						+ " is not supported.");
			}
		}
	}

	/**
	 * Only logs the fired tag's name; the parameters are ignored.
	 */
	class CustomTagHandler implements Container.FunctionCallTagHandler {
		@Override
		public void execute(String tagName, Map<String, Object> parameters) {
			// The code for firing this custom tag.
			Log.i("CuteAnimals", "Custom function call tag :" + tagName
					+ " is fired.");
		}
	}

	private void showToast(String str) {
		Toast toast = Toast.makeText(SplashScreenActivity.this, str,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Starts screen tracking, Google Analytics and a Flurry session; onStop ends each of them.
	 */
	@Override
	public void onStart() {
		super.onStart();

		Utils.pushOpenScreenEvent(SplashScreenActivity.this,
				"SplashScreenActivity");
		EasyTracker.getInstance(this).activityStart(this);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}

	@Override
	public void onStop() {
		super.onStop();
		Utils.pushCloseScreenEvent(SplashScreenActivity.this,
				"SplashScreenActivity");
		EasyTracker.getInstance(this).activityStop(this);
		FlurryAgent.onEndSession(this);
	}
}
