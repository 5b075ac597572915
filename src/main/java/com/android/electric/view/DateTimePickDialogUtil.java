/*
 * Builds and shows a dialog holding a date picker and a 24-hour time picker. The constructor
 * stores the activity and the starting text. dateTimePicKDialog parses that text to set both
 * pickers, and the OK listener formats the picked values back into the given EditText, so the
 * starting text must already match FORMAT.
 */
package com.android.electric.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.android.electric.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择对话框: starts at the field's "yyyy-MM-dd HH:mm" text and writes the chosen date
 * and time back to the field in the same form when OK is pressed.
 */
@SuppressLint("SimpleDateFormat")
public class DateTimePickDialogUtil {

	private static final String FORMAT = "yyyy-MM-dd HH:mm";

	private Activity mActivity = null;

	private String mInitDateTime = null;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		mActivity = activity;
		mInitDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final EditText inputDate) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		// A text not matching FORMAT makes parse throw ParseException before any view is inflated,
		// so the caller gets no dialog.
		calendar.setTime(new SimpleDateFormat(FORMAT).parse(mInitDateTime));

		View dateTimeLayout = mActivity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		// Calendar and DatePicker both count months from zero, so the month passes through
		// unchanged: index 2 is March in both.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		// The 24-hour view matches the HH field, so hours 0 to 23 map directly.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		// The title stays the starting text while picking; show() is called here, so the returned
		// dialog is already on screen, and Cancel closes it without touching the field.
		AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(mInitDateTime).setView(dateTimeLayout)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar picked = Calendar.getInstance();
						// This set leaves the seconds and milliseconds of the current moment in
						// place, which is harmless because FORMAT stops at minutes.
						picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputDate.setText(new SimpleDateFormat(FORMAT).format(picked.getTime()));
					}
				}).setNegativeButton(R.string.cancel, null).show();
		return dialog;
	}
}
