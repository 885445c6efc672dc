/*
 * Walks the slide-out menu from the archive, and the info, terms and FAQ pages from each screen,
 * checking which activity class opens and which asset its WebView loads. Logout is confirmed when
 * the stored login flag and session are cleared, the archive is finishing, and a fresh launch
 * lands on sign-up.
 */
package com.lannozo.jaguar.ereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lannozo.jaguar.ereader.menunavigation.NavigationActivity;

import org.junit.Test;

public class MenuTest extends AppHost {

	/**
	 * Taps the view and opens the activity it started last; the class must match exactly, so a
	 * subclass fails.
	 */
	static Activity opens(Activity from, int id, Class<?> expected) {
		click(from, id);
		Activity opened = next(from);
		assertEquals(expected, opened.getClass());
		return opened;
	}

	static String page(Activity info) {
		return shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void menuShowsTheArchivesStripOpensTheFaqAndLogsOut() throws Exception {
		Activity archive = launchLoggedIn("reader@example.com", true);
		Activity menu = opens(archive, R.id.btn_logout_im, NavigationActivity.class);
		// The strip holds a drawable, and tapping it finishes the menu.
		assertNotNull(((ImageView) menu.findViewById(R.id.menu_strip)).getDrawable());
		click(menu, R.id.menu_strip);
		assertTrue(menu.isFinishing());

		menu = opens(archive, R.id.btn_logout_im, NavigationActivity.class);
		Activity faq = opens(menu, R.id.menu_faq, InfoActivityFAQ.class);
		assertEquals("file:///android_asset/faq.html", page(faq));

		opens(menu, R.id.menu_logout, LoginActivity.class);
		assertFalse(prefs.getLoginStatus());
		assertNull(prefs.getSession());
		assertTrue(archive.isFinishing());
		assertEquals(SignUpActivity.class, launch().getClass());
	}

	@Test
	public void infoButtonsAndTheTermsLinkOpenTheirPages() throws Exception {
		Activity signUp = launch();
		Activity info = opens(signUp, R.id.btn_info, InfoActivityRegister.class);
		assertEquals("file:///android_asset/info.html", page(info));
		// Back from an info page starts sign-up again rather than only finishing, which is why
		// next() finds an activity here.
		info.onBackPressed();
		assertEquals(SignUpActivity.class, next(info).getClass());
		Activity terms = opens(signUp, R.id.tv_checkBox_msg, TermsConditionActivity.class);
		assertEquals("file:///android_asset/terms_condition.html", page(terms));
		terms.onBackPressed();
		assertEquals(SignUpActivity.class, next(terms).getClass());

		Activity login = opens(signUp, R.id.tv_login_txt, LoginActivity.class);
		assertEquals("file:///android_asset/info.html",
				page(opens(login, R.id.btn_info, InfoArchieActivity.class)));

		// An unpaid login lands on the archive, which starts the expired screen; each of these
		// screens, and the subscription list, has its own info button.
		Activity archive = launchLoggedIn("reader@example.com", false);
		Activity expired = next(archive);
		opens(archive, R.id.btn_info, InfoArchieActivity.class);
		opens(expired, R.id.btn_info, InfoArchieActivity.class);
		Activity list = opens(expired, R.id.btn_renew_sub, SubscriptionListActivity.class);
		opens(list, R.id.btn_info, InfoArchieActivity.class);
	}
}
