/*
 * Taps a DatePickerControl, picks a date in the dialog that opens, and checks that the control
 * then reads that date as yyyy-MM-dd.
 */
package com.android.electric.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DatePickerControlTest {

	@Test
	public void tapOpensADateDialogAndWritesThePickedDate() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		DatePickerControl control = new DatePickerControl(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(control);
		control.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is March and gives "2026-03-05".
		dialog.updateDate(2026, 2, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs any work queued on the main looper before the date is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2026-03-05", control.getDate());
	}
}
