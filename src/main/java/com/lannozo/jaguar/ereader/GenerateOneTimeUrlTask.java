/*
 * Creates a subscription order for one product in the background and reports the result in a
 * centred toast. Building the object does all the work: the constructor stores the context,
 * endpoint and a Preferences instance, then starts the inner AsyncTask at once. That task shows a
 * progress dialog and sends the stored session and the product id through
 * JSONParser.getOnetimeUrl. It keeps the returned order id, and onPostExecute picks the toast text
 * from it.
 */
package com.lannozo.jaguar.ereader;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.lannozo.jaguar.ereader.utilities.JSONParser;
import com.lannozo.jaguar.ereader.utilities.Preferences;

public class GenerateOneTimeUrlTask {

	String url = "https://reader-api.example/sub/sub-order/create";
	Context c;
	Preferences prefs;

	public GenerateOneTimeUrlTask(String url, final Context c,
			final String productId) {
		prefs = new Preferences(c);
		this.c = c;
		// The fields are set before the task starts below, since its callbacks read c, prefs and
		// url.
		this.url = url;

		// The product id is passed as the second task argument
		new OneTimeUrlTask().execute("", productId);

	}

	private void showToast(String _toast_msg) {
		Toast toast = Toast.makeText(c, _toast_msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private class OneTimeUrlTask extends AsyncTask<String, String, Boolean> {
		private static final String TAG = "GenerateOneTimeUrlTask";
		/**
		 * Stays 0 when the request throws; any value of 0 or less is reported as a failed order.
		 */
		int order_id = 0;

		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(c);
			pDialog.setMessage(c.getString(R.string.pls_wait));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... f_url) {
			Boolean res = true;
			try {
				JSONParser jParser = new JSONParser(c);
				order_id = jParser.getOnetimeUrl(url, prefs.getSession(),
						f_url[1]);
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

				if (order_id > 0) {
					showToast("order_id " + order_id);
				}

				else
					showToast("Order creation failed...please try again");
			} else {
				showToast(c.getString(R.string.subscription_failed));

			}
		}
	}

}
