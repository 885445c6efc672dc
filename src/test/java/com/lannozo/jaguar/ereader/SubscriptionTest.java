/*
 * Checks the renewal path of the subscription screens with the billing client's stub.
 * productList() walks from the expired screen to the product list and checks its three radio
 * choices, with the first checked by default. Two tests press continue from there: one with the
 * stub's default unpaid answer and one after IabHelper.answerNextPurchasePaid(). A third test
 * starts one-time orders directly and reads the toasts.
 */
package com.lannozo.jaguar.ereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lannozo.jaguar.ereader.InappUtils.IabHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SubscriptionTest extends AppHost {

	/** A new account's way from the expired screen to the product list. */
	Activity productList() throws Exception {
		Activity expired = next(launchLoggedIn("reader@example.com", false));
		click(expired, R.id.btn_renew_sub);
		Activity list = next(expired);
		RadioGroup products = (RadioGroup) ((LinearLayout) list
				.findViewById(R.id.sub_list_layout)).getChildAt(0);
		assertEquals(3, products.getChildCount());
		assertEquals("1 month  (USD 4.99)", ((RadioButton) products.getChildAt(0)).getText());
		assertTrue(((RadioButton) products.getChildAt(0)).isChecked());
		return list;
	}

	@Test
	public void renewingWithoutPaymentKeepsTheSubscriptionExpired() throws Exception {
		Activity list = productList();
		click(list, R.id.btn_continue_payment);
		// The stub's failure message ends with the SKU and "not purchased", so lbd001 must be the
		// SKU the app asked the stub to buy. No activity may start and the stored expiry must
		// still lie in the past.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("lbd001 not purchased"));
		assertNull(shadowOf(list).getNextStartedActivity());
		assertTrue(Long.parseLong(prefs.getSubscription()) < System.currentTimeMillis());
	}

	@Test
	public void aPaidRenewalCompletesTheOrderAndOpensTheArchive() throws Exception {
		Activity list = productList();
		// The flag is static and is cleared only by the next purchase flow, so it must be set just
		// before the click that starts one.
		IabHelper.answerNextPurchasePaid();
		click(list, R.id.btn_continue_payment);
		assertEquals("Successfully purchased subscription", ShadowToast.getTextOfLatestToast());
		Activity archive = next(list);
		assertEquals(NewsArchiveActivity.class, archive.getClass());
		assertNull(shadowOf(archive).getNextStartedActivity());
		// 30 days are 2,592,000,000 ms. The stored expiry must lie at least that far ahead, less
		// 60 s of slack for the time the test itself takes.
		long month = 30L * 24 * 3600 * 1000;
		assertTrue(Long.parseLong(prefs.getSubscription()) > System.currentTimeMillis() + month - 60000);
	}

	@Test
	public void oneTimeOrderToastsTheNewOrderOrTheFailure() throws Exception {
		Activity archive = launchLoggedIn("reader@example.com", true);
		String create = "https://reader-api.example/sub/sub-order/create";
		new GenerateOneTimeUrlTask(create, archive, "2");
		idle();
		assertEquals("order_id 2", ShadowToast.getTextOfLatestToast());
		new GenerateOneTimeUrlTask(create, archive, "99");
		idle();
		assertEquals("Order creation failed...please try again", ShadowToast.getTextOfLatestToast());
	}
}
