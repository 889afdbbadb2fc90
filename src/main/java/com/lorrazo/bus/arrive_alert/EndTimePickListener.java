/*
 * After the base TimePickerListener handling, shows the picked hour and minute joined by ":" in
 * the end-time view. It also writes them as the end of the alert's alarm_time.
 */
package com.lorrazo.bus.arrive_alert;

final class EndTimePickListener extends ArriveAlertDetailActivity.TimePickerListener {
	final ArriveAlertDetailActivity activity;

	EndTimePickListener(ArriveAlertDetailActivity arrivealertdetailactivity,
			ArriveAlertDetailActivity arrivealertdetailactivity1) {
		// The first argument is the enclosing instance that the inner TimePickerListener needs;
		// the second is the activity whose fields are updated.
		arrivealertdetailactivity.super();
		activity = arrivealertdetailactivity1;
	}

	@Override
	public final void onTimePicked(String s, String s1) {
		super.onTimePicked(s, s1);
		// Replaces only the end half; for example, "07:30-09:00" with 10 and 45 becomes
		// "07:30-10:45". alarm_time must contain "-".
		s = (new StringBuilder(String.valueOf(s))).append(":").append(s1)
				.toString();
		activity.endTimeView.setText(s);
		s1 = (String) this.activity.alarmInfo.get("alarm_time");
		s1 = (new StringBuilder(String.valueOf(s1.split("-")[0])))
				.append("-").append(s).toString();
		this.activity.alarmInfo.put("alarm_time", s1);
	}
}
