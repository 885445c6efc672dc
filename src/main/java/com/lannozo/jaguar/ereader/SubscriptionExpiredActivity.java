/*
 * Shows the expired-subscription screen and, when the renew button is tapped, fetches the
 * subscription offers in the background using the stored CSRF token and session. It then fills the
 * shared Constants.subproductList with them and opens SubscriptionListActivity, which builds its
 * choices from that list. A broadcast with action ACTION_LOGOUT finishes this screen; its receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.lannozo.jaguar.ereader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.lannozo.jaguar.ereader.utilities.Constants;
import com.lannozo.jaguar.ereader.utilities.JSONParser;
import com.lannozo.jaguar.ereader.utilities.Preferences;
import com.lannozo.jaguar.ereader.utilities.SubsProductModel;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionExpiredActivity extends Activity implements OnClickListener {

	View btn_renew_sub, btn_info;
	Preferences prefs;
	BroadcastReceiver broadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription_expired);

		btn_renew_sub = findViewById(R.id.btn_renew_sub);
		btn_renew_sub.setOnClickListener(this);

		prefs = new Preferences(this);

		registerLogoutReceiver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_renew_sub:
			// The execute argument is never read, because doInBackground takes its address and
			// credentials from fixed values and prefs.
			new GetSubscriptionsListTask().execute("");
			break;
		case R.id.btn_info:
			startInfoActivity();
			break;

		default:
			break;
		}
	}

	private void startInfoActivity() {
		Intent i = new Intent(SubscriptionExpiredActivity.this, InfoArchieActivity.class);
		startActivity(i);
		googleAnalyticsButtonPressTracker_info();
	}

	void googleAnalyticsButtonPressTracker_info() {
		EasyTracker easyTracker = EasyTracker.getInstance(SubscriptionExpiredActivity.this);
		easyTracker.send(MapBuilder.createEvent("ui_action", "button_press", "info_button", null).build());
	}

	/**
	 * Background Async Task to load the subscription list by making HTTP Request
	 * */
	private class GetSubscriptionsListTask extends AsyncTask<String, String, Boolean> {
		private static final String TAG = "SubscriptionsList";
		ProgressDialog pDialog;

		/**
		 * Raw response text, written by doInBackground on the worker thread and read by
		 * onPostExecute on the main thread; it stays null if the request threw.
		 */
		String json = null;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SubscriptionExpiredActivity.this);
			pDialog.setMessage(getString(R.string.pls_wait));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * getting the subscriptions from url
		 * */
		protected Boolean doInBackground(String... f_url) {
			// The result is false only when the request threw an exception; a response that cannot
			// be parsed is caught later, in onPostExecute.
			Boolean res = true;
			try {
				JSONParser parser = new JSONParser();
				json = parser.getSubscriptions("https://ereader-api.example/sub/sub-order/list.json", prefs.getCSRFToken(),
						prefs.getSession());

			} catch (Exception e) {
				Log.v(TAG, e.toString());
				res = false;
			}

			return res;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(Boolean result) {
			// dismiss the dialog after getting all products
			pDialog.dismiss();
			if (result) {
				try {
					JSONArray subs_array = new JSONArray(json);

					// Clearing first stops entries from an earlier renew tap from piling up in the
					// shared list.
					Constants.subproductList.clear();
					for (int i = 0; i < subs_array.length(); i++) {

						SubsProductModel subsProductModel = new SubsProductModel();
						JSONObject jObj_productDetails = subs_array.getJSONObject(i);
						String productID = jObj_productDetails.getString("product_id");
						String sku = jObj_productDetails.getString("sku");
						String title = jObj_productDetails.getString("title");
						String price = jObj_productDetails.getString("price");
						// The price is cut to at most two decimals: "12.999" splits into "12" and
						// "999" and becomes "12.99", while "5.5" stays "5.5".
						String[] res = price.trim().split("\\.");
						try {
							if (res[1].length() >= 2) {
								price = res[0] + "." + res[1].substring(0, 2);
							} else
								price = res[0] + "." + res[1];
						} catch (Exception e) {
							// A price without a dot, such as "5", has no second part, so the
							// lookup throws; the exception is caught here and the original
							// untrimmed text is kept.
							e.printStackTrace();
						}
						String currency_code = jObj_productDetails.getString("currency_code");
						subsProductModel.setProduct_id(productID);
						subsProductModel.setSku(sku);
						subsProductModel.setTitle(title);
						subsProductModel.setPrice(price);
						subsProductModel.setCurrency_code(currency_code);

						Constants.subproductList.add(subsProductModel);
					}

					Intent i = new Intent(SubscriptionExpiredActivity.this, SubscriptionListActivity.class);
					startActivity(i);
					// Finishing here removes this screen, so going back from the list does not
					// return to it.
					finish();

				} catch (Exception e) {
					// A malformed response is only logged, and the user stays on this screen with
					// no message.
					Log.v(TAG, e.getMessage());
				}
			} else {
				showToast(getString(R.string.subscription_failed));
			}
		}
	}

	private void showToast(String message) {

		int offsetY = 0;

		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, offsetY);
		toast.show();
	}

	private void registerLogoutReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// SubscriptionListActivity listens for the same action string, so one logout broadcast
		// closes both screens.
		intentFilter.addAction("ACTION_LOGOUT");

		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// call finish() on your Activity
				finish();

			}
		};

		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check and reset stop a second unregister, which would throw
		// IllegalArgumentException.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}
}
