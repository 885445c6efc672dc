/*
 * Stand-in for the client of Google Play's in-app billing service (a billing service,
 * not rebuilt). It answers unpaid: setup succeeds, the inventory holds no purchase and
 * a purchase flow ends in a failure result. Only a test's own call to
 * answerNextPurchasePaid() makes the next purchase flow answer paid.
 */
package com.lannozo.jaguar.ereader.InappUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static boolean nextPurchasePaid = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** For tests only: the next purchase flow answers paid. */
	public static void answerNextPurchasePaid() {
		nextPurchasePaid = true;
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
				"Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(
				BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				new Inventory());
	}

	public void launchPurchaseFlow(Activity activity, String sku,
			int requestCode, OnIabPurchaseFinishedListener listener,
			String developerPayload) {
		if (nextPurchasePaid) {
			nextPurchasePaid = false;
			listener.onIabPurchaseFinished(new IabResult(
					BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku,
					developerPayload));
		} else {
			listener.onIabPurchaseFinished(new IabResult(
					BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable, " + sku + " not purchased"),
					null);
		}
	}

	public void consumeAsync(Purchase purchase,
			OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, new IabResult(
				BILLING_RESPONSE_RESULT_OK, "Successful consume of sku "
						+ purchase.getSku()));
	}

	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	public void dispose() {
	}
}
