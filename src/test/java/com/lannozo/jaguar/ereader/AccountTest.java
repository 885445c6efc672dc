/*
 * Drives sign-up, log-in and forgotten-password flows through the real activities, using the
 * ApiServer that AppHost starts. The tests check which screen opens next, the stored login flag,
 * and the toasts or field errors shown. Accounts are created directly with account(), so each test
 * controls whether a user has paid. One test runs its own HTTP server to check how JSONParser
 * handles an error with no body.
 */
package com.lannozo.jaguar.ereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.lannozo.jaguar.ereader.utilities.JSONParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppHost {

	/**
	 * Fills the same form each time, so repeated calls overwrite the earlier values; country
	 * position 0 is the entry that yields "Select Country", and position 1 is Kenya.
	 */
	void fillSignUp(Activity signUp, String mail, boolean terms, int country) {
		type(signUp, R.id.name_signup, "New Reader");
		type(signUp, R.id.email_signup, mail);
		type(signUp, R.id.password_signup, PASSWORD);
		((CheckBox) signUp.findViewById(R.id.checkBox)).setChecked(terms);
		((Spinner) signUp.findViewById(R.id.spinner)).setSelection(country);
		click(signUp, R.id.signup);
	}

	@Test
	public void signUpRegistersAndLogsInToTheExpiredScreen() {
		Activity signUp = launch();
		assertEquals("Kenya", ((Spinner) signUp.findViewById(R.id.spinner)).getItemAtPosition(1));
		// A new account has no paid subscription, so after registering and logging in, the app
		// opens the expired screen rather than the archive.
		fillSignUp(signUp, "new@example.com", true, 1);
		assertTrue(next(signUp) instanceof SubscriptionExpiredActivity);
		assertTrue(prefs.getLoginStatus());
	}

	@Test
	public void signUpChecksItsFormAndShowsTheServersError() throws Exception {
		Activity signUp = launch();
		// The invalid cases run in turn on one screen: a bad email gives a field error, while
		// unchecked terms and country position 0 each give a toast.
		fillSignUp(signUp, "not-an-email", true, 1);
		assertEquals("Please enter valid Email.", error(signUp, R.id.email_signup));
		fillSignUp(signUp, "new@example.com", false, 1);
		assertEquals("Select Terms & Conditions", ShadowToast.getTextOfLatestToast());
		fillSignUp(signUp, "new@example.com", true, 0);
		assertEquals("Select Country", ShadowToast.getTextOfLatestToast());
		// The mail is registered first, so the app's own register call gets the server's error,
		// which the toast shows word for word; no activity starts.
		account("taken@example.com", false);
		fillSignUp(signUp, "taken@example.com", true, 2);
		assertEquals("The e-mail address taken@example.com is already taken.",
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(signUp).getNextStartedActivity());
	}

	@Test
	public void anErrorWithoutABodyIsAFailedRequest() throws Exception {
		// Port 0 lets the system choose a free port; length -1 sends the 503 with no body, so
		// getErrorStream returns null and getJSONFromUrl returns an empty string.
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		down.createContext("/", exchange -> {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		down.start();
		try {
			assertEquals("", new JSONParser().getCountryDetailsFromUrl("http://127.0.0.1:"
					+ down.getAddress().getPort() + "/issues/views/countries"));
		} finally {
			down.stop(0);
		}
	}

	/**
	 * Goes from sign-up through its login link and submits; it returns the login activity so that
	 * callers can check what it started.
	 */
	Activity logIn(String mail, String password) {
		Activity signUp = launch();
		click(signUp, R.id.tv_login_txt);
		Activity login = next(signUp);
		type(login, R.id.email_login, mail);
		type(login, R.id.password_login, password);
		click(login, R.id.login);
		return login;
	}

	@Test
	public void logInOpensTheArchiveOrTheExpiredScreen() throws Exception {
		account("paid@example.com", true);
		account("unpaid@example.com", false);
		assertTrue(next(logIn("paid@example.com", PASSWORD)) instanceof NewsArchiveActivity);
		// Clearing the stored login flag makes the next launch stop at sign-up again, so the
		// second login goes through the form.
		prefs.setLoginStatus(false);
		assertTrue(next(logIn("unpaid@example.com", PASSWORD)) instanceof SubscriptionExpiredActivity);
	}

	@Test
	public void logInShowsTheServersErrorAndNeedsASim() throws Exception {
		account("reader@example.com", false);
		Activity login = logIn("reader@example.com", "wrong");
		assertEquals("Wrong e-mail or password.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// With the SIM serial removed, login is refused with the no-SIM message before any
		// activity starts.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimSerialNumber(null);
		login = logIn("reader@example.com", PASSWORD);
		assertEquals(app.getString(R.string.no_sim_card), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	String resetPassword(String mail) {
		// logIn is used here only to reach the login screen, where the forgot-password link lives.
		Activity login = logIn("", "");
		click(login, R.id.tv_forgot_paswd);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(mail);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the background request and the dialog it posts finish before the latest dialog's
		// message is read.
		idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void forgotPasswordShowsTheServersMessageOrError() throws Exception {
		account("reader@example.com", false);
		assertEquals("Further instructions have been sent to reader@example.com.",
				resetPassword("reader@example.com"));
		resetPassword("nobody@example.com");
		assertEquals("Sorry, nobody@example.com is not recognized as an e-mail address.",
				ShadowToast.getTextOfLatestToast());
	}
}
