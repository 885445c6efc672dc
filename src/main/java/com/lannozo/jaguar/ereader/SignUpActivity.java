/*
 * Collects a name, email, password, mobile number, country and terms acceptance, then chains
 * background tasks to register the user and log them in. At creation GetCountryDetail fills the
 * country spinner, after a placeholder entry at index 0 that keeps spinner positions aligned with
 * allValueCountryID. Once the annotated fields pass validation, onValidationSucceeded starts
 * GetCSRFTokenTask if Preferences holds no token, and that task then starts RegisterTask;
 * otherwise RegisterTask starts directly. A register response carrying "uri" starts LoginTask,
 * which writes the session and user details to Preferences and opens NewsArchiveActivity or
 * SubscriptionExpiredActivity. All three tasks share one progress dialog and read the form views
 * directly.
 */
package com.lannozo.jaguar.ereader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Required;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends Activity implements OnClickListener, Validator.ValidationListener {

	public static final String TAG = "SignUpActivity";

	Validator validator;
	/**
	 * The order values set the sequence in which the validator checks rules: name required, then
	 * email required and well-formed, then password required.
	 */
	@Required(order = 1)
	EditText ed_name;

	@Required(order = 2)
	@Email(order = 3, message = "Please enter valid Email.")
	EditText ed_email;

	@Required(order = 4)
	EditText ed_paswd;

	/**
	 * Not validated; its text is sent as typed in the register request.
	 */
	EditText mobNo;
	
	ImageView btn_info;

	CheckBox mCheckBox;

	Spinner spinner;
	/**
	 * Parallel lists: index i of allValueCountry is the label shown in the spinner and index i of
	 * allValueCountryID is the id sent on register. They are static and are replaced with new
	 * lists in each onCreate.
	 */
	public static List<String> allValueCountryID = null;
	public static List<String> allValueCountry = null;

	Button btn_signup;

	TextView tv_login;

	Preferences prefs;

	ConnectionDetector cd;

	/**
	 * Holds the uri returned by a successful register response.
	 */
	String user_uri = null;

	private ProgressDialog pDialog;

	TextView checkBoxMsg;

	String country_id = null;
	String country_name = null;
	String id = null;
	JSONParser parser;
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window changes must come before setContentView, and a failure here is only logged
		// so the screen still opens.
		try {

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_signup);

		ed_name = (EditText) findViewById(R.id.name_signup);
		ed_paswd = (EditText) findViewById(R.id.password_signup);
		ed_email = (EditText) findViewById(R.id.email_signup);
		mobNo = (EditText) findViewById(R.id.mobNo);
		spinner = (Spinner) findViewById(R.id.spinner);
		
		allValueCountry = new ArrayList<String>();
		allValueCountryID = new ArrayList<String>();

		mCheckBox = (CheckBox) findViewById(R.id.checkBox);
		tv_login = (TextView) findViewById(R.id.tv_login_txt);
		btn_signup = (Button) findViewById(R.id.signup);
		
		btn_signup.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		
		checkBoxMsg = (TextView) findViewById(R.id.tv_checkBox_msg);
		checkBoxMsg.setOnClickListener(this);

		validator = new Validator(this);
		validator.setValidationListener(this);
		prefs = new Preferences(this);
		cd = new ConnectionDetector(this);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.pls_wait));
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);

		// Pressing Done on the password keyboard runs the same validation as the sign-up button;
		// other actions return false so the default handling still runs.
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

		// The placeholder takes index 0 in both lists, so the first loaded country sits at index 1
		// and onValidationSucceeded treats position 0 as no country chosen.
		allValueCountryID.add("-1");
		allValueCountry.add("Choose Country");

		// Offline, the country list is never loaded, so no country can be picked until the screen
		// is created again.
		if (cd.isConnectingToInternet()) {
			new GetCountryDetail().execute();

		} else {
			alert.showAlertDialog(SignUpActivity.this,
					"Internet Connection Error !",
					"Please check your internet connection.", false);
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_checkBox_msg:
			startTermsConditionActivity();
			break;
		case R.id.signup:
			validator.validateAsync();
			break;
		case R.id.tv_login_txt:
			Intent login = new Intent(this, LoginActivity.class);
			startActivity(login);

			break;
		case R.id.btn_info:
			startInfoActivity();
			
			break;
			
		default:
			break;
		}

	}

	private void startInfoActivity() {
		Intent i = new Intent(SignUpActivity.this, InfoActivityRegister.class);
		startActivity(i);
		googleAnalyticsButtonPressTracker_info();
	}

	private void startTermsConditionActivity() {
		Intent i = new Intent(SignUpActivity.this,
				TermsConditionActivity.class);
		startActivity(i);
		googleAnalyticsButtonPressTracker_info();

	}
	
	/**
	 * Sends one UI event labelled info_button; the terms screen logs under this same label.
	 */
	void googleAnalyticsButtonPressTracker_info() {

		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent("ui_action", // category field
																// is required
				"button_press", // action field is required
				"info_button", // label field
				null) // value field
				.build());
	}

	public void preValidation() {

	}

	@Override
	public void onValidationSucceeded() {

		// Three outcomes: no stored token while online fetches a token first, a stored token while
		// online registers directly, and offline shows a toast. Each online branch checks the
		// terms box before the country, so with the box ticked and "Choose Country" still selected
		// at position 0 the user sees "Select Country".
		if (prefs.getCSRFToken() == null && cd.isConnectingToInternet()) {
			if (mCheckBox.isChecked()) {
				if (spinner.getSelectedItemPosition() > 0) {
					new GetCSRFTokenTask()
							.execute("https://api.ereader.example/auth/app/user/token");
				} else {
					showToast("Select Country");
				}

			} else {
				showToast("Select Terms & Conditions");
			}

		} else if (cd.isConnectingToInternet()) {
			if (mCheckBox.isChecked()) {
				if (spinner.getSelectedItemPosition() > 0) {
					
					new RegisterTask().execute("");
					
				} else {
					showToast("Select Country");
				}

			} else {
				showToast("Select Terms & Conditions");
			}
		} else {
			showToast(getString(R.string.no_internet));
		}
		// Runs on every path, including those that stopped at a toast.
		googleAnalyticsButtonPressTracker_signup();

	}

	@Override
	public void onValidationFailed(View failedView, Rule<?> failedRule) {
		String message = failedRule.getFailureMessage();

		// EditText failures get focus and an inline error; any other view falls back to a short
		// toast with the rule's message.
		if (failedView instanceof EditText) {
			failedView.requestFocus();
			((EditText) failedView).setError(message);
		} else {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}

	}

	public void onValidationCancelled() {
	}

	private void showToast(String str) {
		Toast toast = Toast.makeText(SignUpActivity.this, str,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onStart() {
		super.onStart();
		Utils.pushOpenScreenEvent(SignUpActivity.this, "SignUpActivity");
		EasyTracker.getInstance(this).activityStart(this);

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}

	@Override
	public void onStop() {
		super.onStop();
		Utils.pushCloseScreenEvent(SignUpActivity.this, "SignUpActivity");
		EasyTracker.getInstance(this).activityStop(this);
		FlurryAgent.onEndSession(this);
	}

	void googleAnalyticsButtonPressTracker_signup() {
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent("ui_action", // category field
																// is required
				"button_press", // action field is required
				"signup_button", // label field
				null) // value field
				.build());

	}

	/**
	 * Posts the form on a background thread. The Boolean result only says whether the call threw;
	 * the response body waits in json for onPostExecute.
	 */
	class RegisterTask extends AsyncTask<String, String, Boolean> {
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
				JSONParser parser = new JSONParser();
				// The country id is read at the spinner's position, e.g. position 3 sends
				// allValueCountryID.get(3), the id of the third loaded country.
				json = parser.postRegisterUrl("https://api.ereader.example/auth/app/user/register",
						ed_name.getText().toString(), ed_email.getText()
								.toString(), ed_paswd.getText().toString(),
						prefs.getSerialNumber(), prefs.getCSRFToken(),
						mobNo.getText().toString(),
						allValueCountryID.get(spinner
								.getSelectedItemPosition()));
			} catch (Exception e) {
				Log.v(TAG, e.toString());
				res = false;
			}

			return res;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pDialog.dismiss();
			// A "uri" key means the account was created and a login follows at once with the same
			// email and password; an "errors" key shows its first message; a response with neither
			// key shows nothing. Unparseable JSON falls to reg_failed.
			if (result) {
				try {
					JSONObject res = new JSONObject(json);
					if (res.has("uri")) {
						user_uri = res.getString("uri");
						// Login needs the stored serial number; without one only the no_sim_card
						// toast appears.
						if (prefs.getSerialNumber() != null) {
							new LoginTask().execute("");
						} else {
							showToast(getString(R.string.no_sim_card));
						}
					} else if (res.has("errors")) {
						JSONArray error = res.getJSONArray("errors");
						showToast(error.get(0).toString());
					}

				} catch (Exception e) {
					Log.v(TAG, e.getMessage());
					showToast(getString(R.string.reg_failed));
				}
			} else {
				showToast(getString(R.string.server_not_found));
			}

		}

	}

	/**
	 * Logs in with the typed email and password plus the stored serial number and token. The email
	 * and password are saved to Preferences as soon as the request returns without throwing,
	 * before the response is read.
	 */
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
				JSONParser parser = new JSONParser();
				json = parser.postLoginUrl("https://api.ereader.example/auth/app/user/login", ed_email
						.getText().toString(), ed_paswd.getText().toString(),
						prefs.getSerialNumber(),prefs.getCSRFToken());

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
					if (res.has("user")) {
						// Session is stored as name=value, e.g. session_name "S" and sessid "42"
						// give "S=42".
						String session = res.getString("session_name") + "="
								+ res.getString("sessid");
						prefs.setSession(session);

						JSONObject user = res.getJSONObject("user");
						prefs.setCreatedDate(user.getString("created"));
						prefs.setLoginStatus(true);
						prefs.setUserID(user.getString("uid"));
						prefs.setDisplayName(user.getString("full_name"));
						// Appending "000" multiplies the value by 1000, e.g. "42" becomes "42000",
						// so it is compared below in the same units as System.currentTimeMillis().
						prefs.setSubscription(user.getString("subscription")
								+ "000");
						// A non-numeric subscription makes parseLong throw, which lands in the
						// catch and shows reg_failed.
						long expired = Long.parseLong(prefs.getSubscription());
						if (System.currentTimeMillis() > expired) {
							Intent login = new Intent(SignUpActivity.this,
									SubscriptionExpiredActivity.class);
							startActivity(login);
						} else {
							Intent login = new Intent(SignUpActivity.this,
									NewsArchiveActivity.class);
							 // from_splash false lets the archive screen know it was opened after
							 // sign-up; the splash screen passes true.
							 login.putExtra("from_splash", false);
							startActivity(login);
						}
					} else if (res.has("errors")) {
						showToast(res.getJSONArray("errors").get(0).toString());
					}

				} catch (Exception e) {
					Log.v(TAG, e.getMessage());
					showToast(getString(R.string.reg_failed));
				}
			} else {
				showToast(getString(R.string.server_not_found));
			}

		}

	}

	/**
	 * Fetches a token from the URL in f_url[0]; on success it starts RegisterTask, so on this path
	 * registration always runs with a token stored.
	 */
	class GetCSRFTokenTask extends AsyncTask<String, String, Boolean> {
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
				JSONParser parser = new JSONParser();
				json = parser.postCSRFTokenUrl(f_url[0]);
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
					String token = res.getString("token");
					if (token != null) {
						// Once stored, later attempts skip this fetch because
						// onValidationSucceeded tests getCSRFToken() for null.
						prefs.setCSRFToken(token);
						if (prefs.getSerialNumber() != null) {
							new RegisterTask().execute("");
						} else {
							showToast(getString(R.string.no_sim_card));
						}
					} else {
						showToast(getString(R.string.reg_failed));
					}

				} catch (Exception e) {

					Log.v(TAG, e.getMessage());
					showToast(getString(R.string.reg_failed));
				}
			} else {
				showToast(getString(R.string.reg_failed));
			}

		}

	}

	/**
	 * Downloads the country array off the UI thread and appends each entry to both lists,
	 * returning the raw response, or null if parsing fails.
	 */
	private class GetCountryDetail extends AsyncTask<Void, Void, String> {

		String textResult;

		@Override
		protected String doInBackground(Void... params) {

			parser = new JSONParser();

			String result = parser
					.getCountryDetailsFromUrl("https://api.ereader.example/issues/views/countries");
			JSONArray jarray = null;
			try {
				jarray = new JSONArray(result);
				// If parsing fails partway through, the entries already appended stay in both
				// lists.
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jObject = jarray.getJSONObject(i);

					country_id = jObject.getString("country_id");
					country_name = jObject.getString("country_name");

					allValueCountryID.add(country_id);
					allValueCountry.add(country_name);

				}
			} catch (JSONException e) {

				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// The adapter is attached even after a failure, so the spinner shows at least the
			// placeholder.
			if (result == null) {
				showToast(getString(R.string.server_not_found));
			}

			try {
				// Creating adapter for spinner
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
						SignUpActivity.this,
						android.R.layout.simple_spinner_item, allValueCountry);

				// Drop down layout style - list view with radio button
				dataAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				// attaching data adapter to spinner
				spinner.setAdapter(dataAdapter);

			} catch (Exception e) {

			}

		}
	}
	

}
