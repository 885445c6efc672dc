/*
 * Checks which screen a launch reaches with and without a stored login, and that screens report to
 * the analytics libraries, by searching the log that Robolectric captures.
 */
package com.lannozo.jaguar.ereader;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LaunchTest extends AppHost {

	@Test
	public void launchOpensSignUpLoggedOutAndTheArchiveLoggedIn() throws Exception {
		assertTrue(launch() instanceof SignUpActivity);
		assertTrue(launchLoggedIn("reader@example.com", true) instanceof NewsArchiveActivity);
	}

	/**
	 * True only when a single log entry under the tag contains every given part; parts spread over
	 * several entries do not match.
	 */
	static boolean logged(String tag, String... parts) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			boolean all = true;
			for (String part : parts) {
				all &= item.msg.contains(part);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void screensReachTheAnalyticsStandIns() {
		launch();
		assertTrue(logged("DataLayer", "openScreen", "screenName=SplashScreenActivity"));
		assertTrue(logged("DataLayer", "openScreen", "screenName=SignUpActivity"));
		assertTrue(logged("EasyTracker", "activity start SignUpActivity"));
		assertTrue(logged("FlurryAgent", "start session SignUpActivity"));
	}
}
