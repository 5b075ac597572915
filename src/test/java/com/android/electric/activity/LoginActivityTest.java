package com.android.electric.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.android.electric.AppHost;
import com.android.electric.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherOpensLoginFormWithItsDefaults() {
		Activity login = new AppHost().launch();
		assertTrue(login instanceof LoginActivity);
		assertEquals("9059", ((EditText) login.findViewById(R.id.editPort)).getText().toString());
		assertEquals("60", ((EditText) login.findViewById(R.id.editTimes)).getText().toString());
	}
}
