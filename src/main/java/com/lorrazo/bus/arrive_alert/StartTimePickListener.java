/*
 * Mirror of EndTimePickListener for the start: shows the picked "hour:minute" in the start-time
 * view and writes it before the "-" of the alert's alarm_time.
 */
package com.lorrazo.bus.arrive_alert;

final class StartTimePickListener extends ArriveAlertDetailActivity.TimePickerListener {
	final ArriveAlertDetailActivity activity;

	StartTimePickListener(ArriveAlertDetailActivity arrivealertdetailactivity,
			ArriveAlertDetailActivity arrivealertdetailactivity1) {
		arrivealertdetailactivity.super();
		activity = arrivealertdetailactivity1;
	}

	@Override
	public final void onTimePicked(String s, String s1) {
		super.onTimePicked(s, s1);
		// Replaces only the start half of "start-end"; for example, "07:30-09:00" with 08 and 15
		// becomes "08:15-09:00". alarm_time must contain "-".
		s = (new StringBuilder(String.valueOf(s))).append(":").append(s1)
				.toString();
		activity.startTimeView.setText(s);
		s1 = (String) this.activity.alarmInfo.get("alarm_time");
		// split("-")[1] takes only the text between the first dash and any second one, so anything
		// after a second dash is dropped.
		s = (new StringBuilder(String.valueOf(s))).append("-").append(s1.split("-")[1])
				.toString();
		this.activity.alarmInfo.put("alarm_time", s);
	}
}
