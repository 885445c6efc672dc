package com.lannozo.jaguar.ereader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import apiserver.ApiServer;

import com.lannozo.jaguar.ereader.utilities.JSONParser;
import com.lannozo.jaguar.ereader.utilities.Preferences;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part for the app under Robolectric: the server replacement on 127.0.0.1
 * with the proxy setting pointed at it, a device with a SIM and READ_PHONE_STATE
 * granted, AsyncTasks run in place, and the activities the app starts followed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	static final String PASSWORD = "secret12";

	ApiServer api;
	String token, session;
	Application app;
	Preferences prefs;

	@Before
	public void startHost() throws Exception {
		api = ApiServer.start();
		// AsyncTasks run at once on the calling thread, so a click's network work is finished by
		// the time the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		// Needed for the SIM serial read in Preferences.getSerialNumber.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Must equal the serial that account() registers and logs in with.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimSerialNumber("8925402");
		prefs = new Preferences(app);
	}

	@After
	public void stopHost() throws Exception {
		api.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches the app from its launcher activity and follows it past the splash. */
	static Activity launch() {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Three seconds covers the splash delay. With less, the splash has started nothing and
		// next() gets a null intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(splash);
	}

	/** Opens the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) {
		// The given activity must have started one. With none, the intent is null and this throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// Built from the started intent so the new activity sees its extras. idle() then
			// drains what its start posted.
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String error(Activity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Registers an account on the server and logs it in; a paid one buys a month. */
	void account(String mail, boolean paid) throws Exception {
		// Talks to the server directly, in the app's order: token, register, login, and for a paid
		// account an order for product 1.
		JSONParser parser = new JSONParser();
		token = new JSONObject(parser
				.postCSRFTokenUrl("https://reader-api.example/auth/reader/user/token"))
				.getString("token");
		parser.postRegisterUrl("https://reader-api.example/auth/reader/user/register",
				"Test Reader", mail, PASSWORD, "8925402", token, "", "1");
		JSONObject login = new JSONObject(parser.postLoginUrl(
				"https://reader-api.example/auth/reader/user/login", mail, PASSWORD,
				"8925402", token));
		// Same cookie shape the app sends: session_name and sessid joined by "=".
		session = login.getString("session_name") + "=" + login.getString("sessid");
		if (paid) {
			// Orders go to a different host from the auth calls.
			int order = parser.getOnetimeUrl("https://ereader-api.example/sub/sub-order/create",
					session, "1");
			parser.orderComplete("https://ereader-api.example/sub/sub-order/complete",
					session, String.valueOf(order), "1");
		}
	}

	/** Stores a login on the device as the login screen does, then launches the app. */
	Activity launchLoggedIn(String mail, boolean paid) throws Exception {
		// Writes the same keys the login screen writes. login_status true is what sends launch()
		// to the archive.
		account(mail, paid);
		prefs.setCSRFToken(token);
		prefs.setSession(session);
		prefs.setUserName(mail);
		prefs.setPassword(PASSWORD);
		prefs.setLoginStatus(true);
		return launch();
	}
}
