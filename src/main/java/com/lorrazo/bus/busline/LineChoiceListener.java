package com.lorrazo.bus.busline;

import android.content.DialogInterface;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;

/**
 * Opens the metro plan page of the metro line chosen in the dialog.
 */
final class LineChoiceListener implements DialogInterface.OnClickListener {
	final BusLineQueryHelper helper;

	LineChoiceListener(BusLineQueryHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Dismissed first, so the dialog does not stay over the page that opens.
		UserApp.dismissDialog(dialog);
		String url = "act://cv/?cvId=710001&itemId=1&extraParams=[[v=1.0&type=13&reqtype=3&city=${GPARAM[CUR_CITYCODE]}&from="
				+ helper.lineNames[which] + "&to=1&addparam=WMCV_ENNAME:metro_a2&needVerifyCode=1]]";
		AppUrlManager.gotoURL(helper.activity, null, url);
	}
}
