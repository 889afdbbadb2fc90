/*
 * Builds the picker dialog from resources found by name and presets both pickers to the current
 * moment. Either button reports to the DateTimeSetListener and then dismisses the dialog. The
 * listener must not be null, because both paths call it.
 */
package com.gardarel.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks the date and time of the problem, starting at now.
 */
class DateTimeDialog extends Dialog implements View.OnClickListener {
	private final DateTimeSetListener listener;
	private final DatePicker datePicker;
	private final TimePicker timePicker;
	private final View confirmButton;

	DateTimeDialog(Context context, DateTimeSetListener listener) {
		super(context);
		this.listener = listener;
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(ResourceIds.getResId(context, "complain_dt_dialog", "layout"));
		((TextView) findViewById(ResourceIds.getResId(context, "complain_dt_tv_time_tip", "id")))
				.setText(ResourceIds.getResId(context, "str_set_dt", "string"));
		datePicker = (DatePicker) findViewById(ResourceIds.getResId(context, "complain_dt_date", "id"));
		timePicker = (TimePicker) findViewById(ResourceIds.getResId(context, "complain_dt_time", "id"));
		// The 24-hour view keeps the hour in the 0 to 23 range, which the listener formats
		// directly.
		timePicker.setIs24HourView(true);
		Calendar now = Calendar.getInstance();
		// Calendar and DatePicker both count months from 0, so the month passes through unchanged.
		datePicker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		// setHour and setMinute need API level 23 or later.
		timePicker.setHour(now.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(now.get(Calendar.MINUTE));
		confirmButton = findViewById(ResourceIds.getResId(context, "complain_dt_confirm", "id"));
		confirmButton.setOnClickListener(this);
		findViewById(ResourceIds.getResId(context, "complain_dt_confirm_cancel", "id")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any other view that uses this listener, such as the cancel button, counts as cancel.
		if (v == confirmButton) {
			listener.onDateTimeSet(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
					timePicker.getHour(), timePicker.getMinute());
		} else {
			listener.onCancel();
		}
		// Dismissal follows either callback, so the dialog never stays open after a button is
		// pressed.
		dismiss();
	}
}
