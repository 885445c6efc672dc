package com.lannozo.jaguar.ereader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.lannozo.jaguar.ereader.InappUtils.IabHelper;
import com.lannozo.jaguar.ereader.InappUtils.IabResult;
import com.lannozo.jaguar.ereader.InappUtils.Inventory;
import com.lannozo.jaguar.ereader.InappUtils.Purchase;
import com.lannozo.jaguar.ereader.utilities.Constants;
import com.lannozo.jaguar.ereader.utilities.JSONParser;
import com.lannozo.jaguar.ereader.utilities.Preferences;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Shows each product in Constants.subproductList as a radio button. On payment it creates an order
 * on the server, runs the Google Play purchase through IabHelper, consumes the item and then marks
 * the order complete.
 */
public class SubscriptionListActivity extends Activity implements OnClickListener {

	View btn_continue_payment, btn_info;
	Preferences prefs;

	ProgressDialog pDialog;

	BroadcastReceiver broadcastReceiver;

	// The helper object
	IabHelper mHelper;

	/**
	 * productId is sent to the server and productSku is the Play item. Both stay "" until a
	 * product is chosen, and onClick treats an empty productId as no selection.
	 */
	String productId, productSku;

	/**
	 * OneTimeUrlTask sets this. Only a value above 0 counts as a created order, and
	 * CompleteOrderTask sends it back.
	 */
	int order_id = 0;

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// Debug tag, for logging
	static final String TAG = "Inapp purchase";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription_list);

		btn_continue_payment = findViewById(R.id.btn_continue_payment);
		btn_continue_payment.setOnClickListener(this);

		prefs = new Preferences(this);

		productId = "";
		productSku = "";

		// Constants.subproductList must already be filled. This call preselects the first product,
		// so productId and productSku are set before any click.
		createRadioButton();

		registerLogoutReceiver();

		// Dialog initialization
		pDialog = new ProgressDialog(SubscriptionListActivity.this);
		pDialog.setMessage(getString(R.string.pls_wait));
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);

		// Test to see if the custom edits were done right.
		if (Constants.base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
			throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
		}
		if (getPackageName().startsWith("com.example")) {
			throw new RuntimeException("Please change the sample's package name! See README.");
		}

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(this, Constants.base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// If setup fails, only an alert is shown and the inventory is never queried.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				// The inventory query consumes any item left owned from an earlier purchase.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_continue_payment:
			if (!productId.equals("")) {
				// The order ID is reset before each attempt, so a failed create cannot reuse the
				// ID from an earlier order.
				order_id = 0;
				new OneTimeUrlTask().execute();
			} else {
				showToast("Select subscription");
			}
			break;
		case R.id.btn_info:
			startInfoActivity();
			break;
		default:
			break;
		}
	}

	private void startInfoActivity() {
		Intent i = new Intent(SubscriptionListActivity.this, InfoArchieActivity.class);
		startActivity(i);
		googleAnalyticsButtonPressTracker_info();
	}

	void googleAnalyticsButtonPressTracker_info() {
		EasyTracker easyTracker = EasyTracker.getInstance(SubscriptionListActivity.this);
		easyTracker.send(MapBuilder.createEvent("ui_action", "button_press", "info_button", null).build());
	}

	private class OneTimeUrlTask extends AsyncTask<String, String, Boolean> {
		private static final String TAG = "GenerateOneTimeUrlTask";

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		/**
		 * creating the order on the server
		 * */
		protected Boolean doInBackground(String... f_url) {
			Boolean res = true;
			try {
				JSONParser parser = new JSONParser(SubscriptionListActivity.this);
				order_id = parser.getOnetimeUrl("https://ereader-api.example/sub/sub-order/create", prefs.getSession(), productId);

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
			pDialog.dismiss();
			if (result) {
				if (order_id > 0) {
					// The purchase starts only once the server order exists. Its result comes back
					// through onActivityResult and handleActivityResult to
					// mPurchaseFinishedListener.
					mHelper.launchPurchaseFlow(SubscriptionListActivity.this, productSku, RC_REQUEST,
							mPurchaseFinishedListener, "");
				} else {
					showToast("Order creation failed...please try again");
				}
			} else {
				showToast(getString(R.string.subscription_failed));
			}
		}
	}

	private class CompleteOrderTask extends AsyncTask<String, String, Boolean> {
		private static final String TAG = "GenerateOneTimeUrlTask";
		boolean status = false;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		/**
		 * marking the order as complete on the server
		 * */
		protected Boolean doInBackground(String... f_url) {
			Boolean res = true;
			try {
				JSONParser parser = new JSONParser(SubscriptionListActivity.this);
				// The order ID is sent as a decimal string, for example 42 becomes "42".
				status = parser.orderComplete("https://ereader-api.example/sub/sub-order/complete", prefs.getSession(), order_id + "", productId);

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
			pDialog.dismiss();
			if (result) {
				if (status) {
					showToast("Successfully purchased subscription");
					finish();
					Intent in = new Intent(SubscriptionListActivity.this, NewsArchiveActivity.class);
					in.putExtra("from_splash", true);
					startActivity(in);
				} else {
					showToast("Subscription purchase failed....please try again");
				}
			} else {
				showToast(getString(R.string.subscription_failed));
			}
		}
	}

	private void createRadioButton() {
		// create the layout params that will be used to define how your
		// button will be displayed
		LinearLayout.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.LEFT;

		LinearLayout ll = (LinearLayout) findViewById(R.id.sub_list_layout);
		int btnCount = Constants.subproductList.size();

		RadioButton[] rb = new RadioButton[btnCount];

		// Create the RadioGroup
		RadioGroup rg = new RadioGroup(this);
		rg.setOrientation(RadioGroup.VERTICAL);

		for (int i = 0; i < btnCount; i++) {
			// Create the RadioButtons
			rb[i] = new RadioButton(this);
			// add the RadioButton to the RadioGroup
			rg.addView(rb[i], layoutParams);
			String price = Constants.subproductList.get(i).getPrice();
			rb[i].setText(Constants.subproductList.get(i).getTitle() + "  (USD " + price + ")");
			// The tag holds product_id so the listener can read it back. Buttons are added in list
			// order, so child index i matches list index i.
			rb[i].setTag(Constants.subproductList.get(i).getProduct_id());

			// assign the text color
			rb[i].setTextColor(Color.BLACK);
		}
		// Add it to the layout
		ll.addView(rg);

		// With an empty list no button exists, and productId stays "".
		if (btnCount > 0) {
			// Get the first RadioButton and check it
			RadioButton selectRB = (RadioButton) rg.getChildAt(0);

			selectRB.setChecked(true);
			productId = Constants.subproductList.get(0).getProduct_id().toLowerCase();
			productSku = Constants.subproductList.get(0).getSku().toLowerCase();
		}

		// Set up the OnCheckedChangeListener
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// find which radio button is selected
				for (int i = 0; i < group.getChildCount(); i++) {
					RadioButton btn = (RadioButton) group.getChildAt(i);
					// checkedId is a view ID, not a position, so each child is compared until it
					// matches.
					if (btn.getId() == checkedId) {
						productId = btn.getTag().toString();
						productSku = Constants.subproductList.get(i).getSku().toLowerCase();
						break;
					}
				}
			}
		});
	}

	private void registerLogoutReceiver() {
		IntentFilter intentFilter = new IntentFilter();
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

	private void showToast(String message) {

		int offsetY = 0;

		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, offsetY);
		toast.show();
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			/*
			 * Check for items we own. Notice that for each purchase, we check
			 * the developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */

			// Do we have any pending products?
			Purchase check_purchase = inventory.getPurchase("lbd001");
			// lbd001 to lbd006 are checked in order, and at most one owned item is consumed per
			// query. Any others stay owned until the next query.
			if (check_purchase != null && verifyDeveloperPayload(check_purchase)) {
				mHelper.consumeAsync(inventory.getPurchase("lbd001"), mConsumeFinishedListener);
				return;
			} else {
				check_purchase = inventory.getPurchase("lbd002");
				if (check_purchase != null && verifyDeveloperPayload(check_purchase)) {
					mHelper.consumeAsync(inventory.getPurchase("lbd002"), mConsumeFinishedListener);
					return;
				} else {
					check_purchase = inventory.getPurchase("lbd003");
					if (check_purchase != null && verifyDeveloperPayload(check_purchase)) {
						mHelper.consumeAsync(inventory.getPurchase("lbd003"), mConsumeFinishedListener);
						return;
					} else {
						check_purchase = inventory.getPurchase("lbd004");
						if (check_purchase != null && verifyDeveloperPayload(check_purchase)) {
							mHelper.consumeAsync(inventory.getPurchase("lbd004"), mConsumeFinishedListener);
							return;
						} else {
							check_purchase = inventory.getPurchase("lbd005");
							if (check_purchase != null && verifyDeveloperPayload(check_purchase)) {
								mHelper.consumeAsync(inventory.getPurchase("lbd005"), mConsumeFinishedListener);
								return;
							} else {
								check_purchase = inventory.getPurchase("lbd006");
								if (check_purchase != null && verifyDeveloperPayload(check_purchase)) {
									mHelper.consumeAsync(inventory.getPurchase("lbd006"), mConsumeFinishedListener);
									return;
								}
							}

						}
					}
				}
			}

		}

	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			// On failure the dialog is closed and no server order is completed.
			if (result.isFailure()) {
				showToast("" + result);
				setWaitScreen(false);

				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				showToast("Error purchasing. Authenticity verification failed.");
				setWaitScreen(false);
				return;
			}

			Log.d(TAG, "Purchase successful.");

			/*
			 * Consume the purchased product and complete the order on the
			 * server.
			 */
			if (purchase.getSku().equals(productSku.toLowerCase())) {
				Log.d(TAG, "Purchase is gas. Starting gas consumption.");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				new CompleteOrderTask().execute();
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
			} else {
				complain("Error while consuming: " + result);
			}

			// The dialog is closed whether consumption succeeded or failed.
			setWaitScreen(false);
			Log.d(TAG, "End consumption flow.");
		}
	};

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			// mHelper is set to null after dispose, so callbacks that arrive later see null and
			// return early.
			mHelper.dispose();
			mHelper = null;
		}

		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}

	void setWaitScreen(boolean set) {
		if (set) {
			pDialog.show();
		} else {
			// cancel runs only while the dialog is showing.
			if (pDialog.isShowing()) {
				pDialog.cancel();
			}
		}
	}

	/**
	 * Logs the error and also shows it to the user in a dialog with an OK button.
	 */
	void complain(String message) {
		Log.e(TAG, " Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// The helper must receive this result for the purchase callback to fire. When mHelper is
		// null, the result is not passed to super either.
		if (mHelper != null) {
			// Pass on the activity result to the helper for handling
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to
				// in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}
	}

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		/*
		 * TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is different
		 * between them, so that one user's purchase can't be replayed to
		 * another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 * 
		 * Using your own server to store and verify developer payloads across
		 * app installations is recommended.
		 */

		return true;
	}
}
