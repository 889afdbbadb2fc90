/*
 * Shows an operation tip popup for an activity. A PopupInfo registered under the activity's class
 * name is shown at most once per process and once per version. PopupShowTask inflates and shows it
 * 200 ms after the call.
 */
package com.lorrazo.common.helpers;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.lorrazo.ba.ct.UserApp;

import java.util.HashMap;
import java.util.Map;

public final class PopupHelper {
	/**
	 * key names the stored setting, version is compared against it, delay goes to showPopup, and
	 * layoutName names the layout resource.
	 */
	public static final class PopupInfo {
		boolean popped = false;
		String key;
		String version;
		int delay;
		String layoutName;
	}
	public static Map<String, PopupInfo> registry = new HashMap<String,PopupInfo>();
	
	public static void showOperationTip(Activity act)
	{
		UserApp.log("act resume: "+act.getClass().getName());
		PopupInfo p = registry.get(act.getClass().getName());
		if (p == null || p.popped) return;
		// Set before the version check, so even a skipped tip is not checked again in this
		// process.
		p.popped = true;
		String cv = UserApp.getInstance().getSetting("APP_CONFIG.OPERATION_TIP_POPUPED_VERSION." + p.key,null);
		if (cv != null && cv.equals(p.version)) return;
		// Stored before anything is shown, so a failed inflate still counts. For example, a stored
		// "2" against a registered "2" returns early, while a registered "3" shows the tip and
		// stores "3".
		UserApp.getInstance().putSetting("APP_CONFIG.OPERATION_TIP_POPUPED_VERSION." + p.key,p.version);
		View rootView = act.findViewById(android.R.id.content);
		if (rootView != null) {
			rootView.postDelayed(new PopupShowTask(p,act,rootView), 200);
		}
	}
	
	/**
	 * Full-screen popup at top-left. A tap goes to PopupCloseClickListener; a delay above 0 schedules
	 * PopupTimeoutTask after that many ms.
	 */
	public static void showPopup(Activity act,View rootView,View layout,int delay) {
		PopupWindow popup = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popup.showAtLocation(rootView, Gravity.LEFT|Gravity.TOP, 0, 0);  
		popup.setOnDismissListener(new PopupDismissListener());
		layout.setOnClickListener(new PopupCloseClickListener(act, popup));
		if (delay > 0)
			layout.postDelayed(new PopupTimeoutTask(act, popup), delay);
	}
}
