package com.lannozo.jaguar.ereader;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest extends AppHost {

	@Test
	public void launchOpensSignUpLoggedOutAndTheArchiveLoggedIn() throws Exception {
		assertTrue(launch() instanceof SignUpActivity);
		assertTrue(launchLoggedIn("reader@example.com", true) instanceof NewsArchiveActivity);
	}
}
