package com.gardarel.ui;

import java.util.Locale;

/**
 * Receives the date and time picked in DateTimeDialog; cancelling goes back to the current time.
 */
class DateTimeSetListener {
	private final jiangsuComplainActivity activity;
	private final String[] options;

	DateTimeSetListener(jiangsuComplainActivity activity, String[] options) {
		this.activity = activity;
		this.options = options;
	}

	void onDateTimeSet(int year, int month, int day, int hour, int minute) {
		// The picker counts months from 0, so 0 is printed as 01. Every field is zero-padded,
		// giving text of a fixed width.
		activity.occurTime = String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", year, month + 1, day, hour, minute);
		activity.dateText.setText(activity.occurTime);
	}

	void onCancel() {
		// The time becomes now, while the label shows the first date option instead of a
		// timestamp.
		activity.occurTime = jiangsuComplainActivity.currentTimestamp();
		activity.dateText.setText(options[0]);
	}
}
