package com.lorrazo.common.helpers;

import android.app.Activity;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;

final class CitySwitchClickListener implements View.OnClickListener {
	private final Activity activity;

	CitySwitchClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		UserApp.openUrl(activity, "act://switchcity/");
	}
}
