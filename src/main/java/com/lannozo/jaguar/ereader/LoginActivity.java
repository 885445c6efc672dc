/*
 * Signs a reader in and routes them by subscription state. Tapping login, or pressing the
 * keyboard's done action on the password field, runs Saripaar validation of the two fields. On
 * success GetCSRFTokenTask fetches a token and stores it in Preferences; when a serial number is
 * stored, it starts LoginTask, which posts the credentials with that serial and token. A reply
 * holding a user saves the session, profile and expiry, then opens SubscriptionExpiredActivity or
 * NewsArchiveActivity. A forgot-password dialog runs GetForgotPswdTask with whichever CSRF token
 * is stored, and every task shares the single pDialog.
 */
package com.lannozo.jaguar.ereader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.lannozo.jaguar.ereader.utilities.ConnectionDetector;
import com.lannozo.jaguar.ereader.utilities.JSONParser;
import com.lannozo.jaguar.ereader.utilities.Preferences;
import com.lannozo.jaguar.ereader.utilities.Utils;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.Validator.ValidationListener;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Required;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener,
		ValidationListener {

	public static final String TAG = "LoginActivity";

	/**
	 * Saripaar checks rules in ascending order: email required, then email format, then password
	 * required; the first failure reaches onValidationFailed.
	 */
	@Required(order = 1)
	@Email(order = 2, message = "Please enter valid Email.")
	EditText ed_email;

	@Required(order = 3)
	EditText ed_paswd;
	TextView tv_signup;
	TextView tv_forgot_pswd, btn_login;

	Validator validator;
	Preferences prefs;
	private ProgressDialog pDialog;
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();

	ImageView btn_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.login_screen);

		ed_paswd = (EditText) findViewById(R.id.password_login);
		ed_email = (EditText) findViewById(R.id.email_login);
		tv_signup = (TextView) findViewById(R.id.tv_signup_txt);
		tv_forgot_pswd = (TextView) findViewById(R.id.tv_forgot_paswd);
		btn_login = (TextView) findViewById(R.id.login);

		btn_login.setOnClickListener(this);
		tv_signup.setOnClickListener(this);
		tv_forgot_pswd.setOnClickListener(this);

		validator = new Validator(this);
		validator.setValidationListener(this);
		prefs = new Preferences(this);
		cd = new ConnectionDetector(this);

		// One non-cancelable dialog serves every task below, so the user cannot dismiss it while a
		// request is running.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.pls_wait));
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);

		// The done key on the password field starts the same validation as the login button; other
		// actions return false so the keyboard keeps its default handling.
		ed_paswd.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					validator.validateAsync();
					handled = true;
				}
				return handled;
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Listeners are attached in onCreate only to the login, sign-up and forgot-password views.
		switch (v.getId()) {
		case R.id.login:
			validator.validateAsync();
			break;

		case R.id.tv_signup_txt:
			Intent signup = new Intent(LoginActivity.this, SignUpActivity.class);
			startActivity(signup);
			break;

		case R.id.tv_forgot_paswd:
			showForgotPswdDialog();
			break;

		case R.id.btn_info:
			startInfoActivity();
			break;

		default:
			break;
		}
	}

	@SuppressLint("InlinedApi")
	private void startInfoActivity() {
		// Opens the info page, then records the button press as a Google Analytics event.
		Intent i = new Intent(this, InfoArchieActivity.class);

		startActivity(i);

		/* Google analytics tracking */
		googleAnalyticsButtonPressTracker_info();
	}

	void googleAnalyticsButtonPressTracker_info() {

		EasyTracker easyTracker = EasyTracker.getInstance(this);

		easyTracker.send(MapBuilder.createEvent("ui_action", // Event category
																// (required)
				"button_press", // Event action (required)
				"info_button", // Event label
				null) // Event value
				.build());

	}

	private void showForgotPswdDialog() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
		dialog.setTitle("Business Daily");
		// The email field is built in code as the dialog's only view; its text is trimmed when
		// Reset is pressed.
		final EditText input = new EditText(this);
		input.setHint("Enter your E-mail");
		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		dialog.setView(input);
		dialog.setMessage("Enter your E-mail to reset your password");
		dialog.setPositiveButton("Reset", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = input.getText().toString().trim();
				// Connectivity is checked at the moment Reset is pressed; an empty entry is still
				// sent as the task's only argument.
				if (cd.isConnectingToInternet()) {
					new GetForgotPswdTask().execute(value);
				} else {
					showToast(getString(R.string.no_internet));
				}
			}
		});

		dialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	public void preValidation() {
	}

	@Override
	public void onValidationSucceeded() {

		// The token is fetched before logging in because LoginTask sends the CSRF token read from
		// Preferences. The analytics event below is sent whether or not a connection exists.
		if (cd.isConnectingToInternet()) {
			new GetCSRFTokenTask()
					.execute("https://reader-api.example/auth/reader/user/token");
		} else {
			showToast(getString(R.string.no_internet));
		}
		
		googleAnalyticsButtonPressTracker_login();

	}

	@Override
	public void onValidationFailed(View failedView, Rule<?> failedRule) {
		// Shows the failed rule's message as an inline error on the field and focuses it; any
		// other view gets a short toast.
		String message = failedRule.getFailureMessage();
		if (failedView instanceof EditText) {
			failedView.requestFocus();
			((EditText) failedView).setError(message);
		} else {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	public void onValidationCancelled() {
	}

	private void showToast(String _toast_msg) {
		Toast toast = Toast.makeText(LoginActivity.this, _toast_msg,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onStart() {
		super.onStart();
		Utils.pushOpenScreenEvent(this, "LoginActivity");
		EasyTracker.getInstance(this).activityStart(this);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		Utils.pushCloseScreenEvent(this, "LoginActivity");
		EasyTracker.getInstance(this).activityStop(this);
		FlurryAgent.onEndSession(this);
	}

	void googleAnalyticsButtonPressTracker_login() {
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent("ui_action", "button_press",
				"login_button", null).build());
	}

	class GetCSRFTokenTask extends AsyncTask<String, String, Boolean> {
		/**
		 * Filled in doInBackground and read in onPostExecute, which runs on the UI thread after
		 * the background work.
		 */
		String json = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... f_url) {
			Boolean res = true;
			try {
				JSONParser jParser = new JSONParser();
				json = jParser.postCSRFTokenUrl(f_url[0]);
			} catch (Exception e) {
				Log.v(TAG, e.toString());
				res = false;
			}
			return res;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissed before any branch so the dialog closes on every outcome.
			pDialog.dismiss();
			if (result) {
				try {
					// A reply that lacks a token key throws a JSONException here and ends in the
					// login_failed toast.
					JSONObject mainjson = new JSONObject(json);
					String token = mainjson.getString("token");
					if (token != null) {
						prefs.setCSRFToken(token);
						// LoginTask sends the stored serial number, so without one the flow stops
						// with the no_sim_card message.
						if (prefs.getSerialNumber() != null)
							new LoginTask().execute("");
						else
							showToast(getString(R.string.no_sim_card));
					} else {
						showToast(getString(R.string.login_failed));
					}
				} catch (Exception e) {
					Log.v(TAG, e.getMessage());
					showToast(getString(R.string.login_failed));
				}
			} else {
				showToast(getString(R.string.login_failed));
			}
		}
	}

	/**
	 * Runs the same steps as GetCSRFTokenTask: fetch the token, store it, and start LoginTask when
	 * a serial number is stored.
	 */
	class GetCSRFTokenTwoTask extends AsyncTask<String, String, Boolean> {
		String json = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... f_url) {
			Boolean res = true;
			try {
				JSONParser jParser = new JSONParser();
				json = jParser.postCSRFTokenUrl(f_url[0]);
			} catch (Exception e) {
				Log.v(TAG, e.toString());
				res = false;
			}
			return res;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pDialog.dismiss();
			if (result) {
				try {
					JSONObject mainjson = new JSONObject(json);
					String token = mainjson.getString("token");
					if (token != null) {
						prefs.setCSRFToken(token);
						if (prefs.getSerialNumber() != null)
							new LoginTask().execute("");
						else
							showToast(getString(R.string.no_sim_card));
					} else {
						showToast(getString(R.string.login_failed));
					}
				} catch (Exception e) {
					Log.v(TAG, e.getMessage());
					showToast(getString(R.string.login_failed));
				}
			} else {
				showToast(getString(R.string.login_failed));
			}
		}
	}

	/**
	 * Posts the trimmed email from the reset dialog with the CSRF token Preferences holds at that
	 * moment; this path does not fetch a new token first.
	 */
	class GetForgotPswdTask extends AsyncTask<String, String, Boolean> {
		String json = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... f_url) {
			Boolean res = true;
			try {
				JSONParser jParser = new JSONParser();
				json = jParser
						.postForgotPswdUrl(
								"https://reader-api.example/custom/user/password_reset",
								prefs.getCSRFToken(), f_url[0]);
			} catch (Exception e) {
				Log.v(TAG, e.toString());
				res = false;
			}

			return res;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pDialog.dismiss();
			if (result) {
				try {
					JSONObject res = new JSONObject(json);
					// A true status shows the reply's errors field as the alert text; a false
					// status with an errors array toasts its first entry, and one without shows
					// nothing.
					if (res.getBoolean("status")) {
						alert.showAlertDialog(LoginActivity.this,
								"Alert Message !",
								res.getString("errors"), false);
					} else if (res.has("errors")) {
						JSONArray errArr = res
								.getJSONArray("errors");

						showToast(errArr.get(0).toString());

					}
				} catch (Exception e) {
					// Parse failures are only logged, so the user sees the dialog close with no
					// message.
					Log.v(TAG, e.getMessage());
				}
			} else {
				showToast(getString(R.string.forgot_pswd_failed));
			}
		}

	}

	class LoginTask extends AsyncTask<String, String, Boolean> {
		String json = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... f_url) {
			Boolean res = true;
			try {
				JSONParser jParser = new JSONParser();
				// Sends the field values with the stored serial number and the CSRF token saved
				// earlier by the token task.
				json = jParser
						.postLoginUrl(
								"https://reader-api.example/auth/reader/user/login",
								ed_email.getText().toString(), ed_paswd
										.getText().toString(), prefs
										.getSerialNumber(), prefs.getCSRFToken());
				// Credentials are saved once the request returns, before onPostExecute checks
				// whether the reply holds a user.
				prefs.setUserName(ed_email.getText().toString());
				prefs.setPassword(ed_paswd.getText().toString());

			} catch (Exception e) {
				Log.v(TAG, e.toString());
				res = false;
			}

			return res;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pDialog.dismiss();
			if (result) {
				try {
					JSONObject res = new JSONObject(json);
					// A user key marks success; the session string joins the two fields with an
					// equals sign, so session_name S and sessid 42 give S=42.
					if (res.has("user")) {
						String sess = res
								.getString("session_name")
								+ "="
								+ res.getString("sessid");
						prefs.setSession(sess);
						JSONObject userObj = res
								.getJSONObject("user");
						prefs.setUserID(userObj.getString("uid"));
						prefs.setDisplayName(userObj.getString("full_name"));
						prefs.setLoginStatus(true);

						// Subscription expiry arrives in seconds; stored in milliseconds
						prefs.setSubscription(userObj
								.getString("subscription") + "000");
						// Appending three zeros turns seconds into milliseconds, so 1500 becomes
						// 1500000; a non-numeric value throws and reaches the server_not_found
						// toast.
						long subscription = Long.parseLong(prefs
								.getSubscription());

						// If the current time in milliseconds is past the expiry the reader goes
						// to SubscriptionExpiredActivity; otherwise to the archive, with
						// from_splash set to false.
						if (System.currentTimeMillis() > subscription) {

							Intent intent = new Intent(LoginActivity.this,
									SubscriptionExpiredActivity.class);
							startActivity(intent);

						} else {
							Intent mainIntent = new Intent(LoginActivity.this,
									NewsArchiveActivity.class);
							/* FROM LOGIN */
							mainIntent.putExtra("from_splash", false);
							startActivity(mainIntent);

						}

					} else if (res.has("errors")) {
						// Without a user key, only the first entry of the errors array is shown.
						JSONArray errArr = res
								.getJSONArray("errors");

						showToast(errArr.get(0).toString());

					}
				} catch (Exception e) {
					Log.v(TAG, e.getMessage());
					// A JSON or number-format failure in the success path ends in the same toast
					// as a network failure.
					showToast(getString(R.string.server_not_found));
				}
			} else {
				showToast(getString(R.string.server_not_found));
			}
		}
	}

}
