package com.lannozo.jaguar.ereader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: launches the app from its launcher activity on the host
 * (Robolectric) against the server replacement and prints each screen it reaches.
 * Not a test: its name keeps it out of the default test run.
 */
public class StartApp extends AppHost {

	@Test
	public void start() {
		// Same steps as launch(), but the splash is printed before moving on.
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		print(splash);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		print(next(splash));
	}

	static void print(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
		texts(activity.getWindow().getDecorView(), out);
		// Only the latest toast is printed, and it may have been shown on an earlier screen.
		if (ShadowToast.getLatestToast() != null) {
			out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		System.out.println(out);
	}

	/**
	 * Walks the view tree depth first. Spinners list every item, groups recurse, and text views
	 * print their text, else their hint. Empty ones are skipped.
	 */
	static void texts(View view, StringBuilder out) {
		// Spinner is itself a ViewGroup, so it must be tested first or its items would never be
		// listed.
		if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			for (int i = 0; i < spinner.getCount(); i++) {
				out.append("  [").append(spinner.getItemAtPosition(i)).append("]\n");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				out.append("  ").append(shown).append('\n');
			}
		}
	}
}
