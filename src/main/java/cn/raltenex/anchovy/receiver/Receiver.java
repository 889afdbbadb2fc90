/*
 * Acts only on intents whose "actionSub" extra equals the alarm marker. A missing extra compares
 * unequal, so every other broadcast to this receiver is ignored.
 */
package cn.raltenex.anchovy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.raltenex.anchovy.apricot.TheApp1;

/**
 * Target of TheApp1's repeating alarm: on each tick the app ends itself when it is in the background and memory
 * is short.
 */
public class Receiver extends BroadcastReceiver {
	public static boolean debugMode = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("cn.raltenex.anchovy.START_ALRAM_TIMING".equals(intent.getStringExtra("actionSub"))) {
			TheApp1.killIfBackground();
		}
	}
}
