/*
 * Opens a DatePickerDialog seeded from the EditText's text and writes the chosen date back into
 * it.
 */
package com.lorvivan.client.ui.common.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择：从输入框当前的日期（无则今天）开始，确定后以 yyyy-MM-dd 写回输入框
 */
public class DateTimePickDialogUtil {

	private final Activity mActivity;

	public DateTimePickDialogUtil(Activity activity) {
		mActivity = activity;
	}

	public void dateTimePicKDialog(final EditText input) {
		// Starts at the current date; only the year, month and day are used.
		Calendar calendar = Calendar.getInstance();
		try {
			// SimpleDateFormat is lenient by default, so out-of-range parts roll over instead of
			// failing, and text after a valid date is ignored.
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(input.getText().toString()));
		} catch (ParseException e) {
			// 不是日期文本时从今天开始
		}
		new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months start at zero, so month 11 is written as 12, and zero padding
				// keeps the fixed yyyy-MM-dd width.
				input.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
