/*
 * Data loader preset for notices. configure must run before loading; it binds the fixed source id,
 * the demo-mode and city_sys_type params, and a one-week cache.
 */
package com.lorrazo.common.helpers;

import android.content.Context;
import android.text.format.DateUtils;

import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CvtDataLoader;

public final class NotifyDataLoader extends CvtDataLoader {
	private int cvtId = 610061;
	
	public final void configure(Context context)
	{
    	init(context,cvtId);
    	extraParams="addparam=P_DEMOMODE:${GPARAM[DEMO_MODE]}&addparam=P_SYSTYPE:" + AppUrlManager.getAndroidResourceString(context, "city_sys_type");
    	cacheExpireTm = DateUtils.WEEK_IN_MILLIS;
	}
}
