/*
 * Checks where the welcome screen leads. With nothing saved it opens the login screen at once.
 * With a saved login that the server refuses, it reaches the login screen after the server answers
 * and shows the login-failed toast.
 */
package com.android.electric.activity;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.android.electric.AppTestCase;
import com.android.electric.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends AppTestCase {

	@Test
	public void withNothingSavedItOpensTheLoginScreen() {
		// The check follows start directly, with no wait.
		host.start(new Intent(host.app, WelcomeActivity.class));
		assertTrue(host.top() instanceof LoginActivity);
	}

	@Test
	public void savedLoginThatTheServerRefusesOpensTheLoginScreen() throws Exception {
		int port = startServer();
		// With all four values saved, the welcome screen tries them, and the server refuses the
		// wrong password.
		host.app.getSharedPreferences("AppSetting", Context.MODE_PRIVATE).edit().putString("SERVER", "127.0.0.1")
				.putString("PORT", "" + port).putString("USERNAME", ACCOUNT).putString("PASSWORD", "wrong").commit();
		host.start(new Intent(host.app, WelcomeActivity.class));
		assertTrue(host.waitUntil(() -> host.top() instanceof LoginActivity, 10));
		assertTrue(string(R.string.Login_failed_confirm_login_information_is_correct).equals(toast()));
	}
}
