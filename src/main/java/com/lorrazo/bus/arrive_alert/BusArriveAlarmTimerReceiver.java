/*
 * Receives the alarm broadcast and only writes a log line; it changes no state and starts nothing.
 */
package com.lorrazo.bus.arrive_alert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrazo.ba.ct.UserApp;

//公交到站提醒闹钟定时器，每分钟唤醒1次；轮询由服务的工作线程完成
public class BusArriveAlarmTimerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		UserApp.log("bus arrive alert alarm waked..");
	}
}
