/*
 * Resolves PopupInfo.layoutName to a layout id and, only when the id is positive, inflates that
 * layout and passes it with the delay to showPopup.
 */
package com.lorrazo.common.helpers;

import android.app.Activity;
import android.view.View;

import com.lorrazo.ba.ctact.AppUrlManager;

final class PopupShowTask implements Runnable {
	private final PopupHelper.PopupInfo p;
	private final Activity act;
	private final View rootView;
	
	PopupShowTask(PopupHelper.PopupInfo p, Activity act, View rootView)
	{
		this.p = p;
		this.act = act;
		this.rootView = rootView;
	}
	
	@Override
	public void run() {
		int id = AppUrlManager.getAndroidResourceIdOfURL("res://layout/" + p.layoutName);
		if (id > 0) {
			View v = act.getLayoutInflater().inflate(id, null);
			PopupHelper.showPopup(act, rootView, v, p.delay);
		}
	}
}
