/*
 * Binds a screen's shared title bar: init finds its views once and makes back finish the screen,
 * and initCitySwitch can then make the bar open the city switch. The static helpers pass activity
 * results to every library loader, set list defaults and forward tracking events to UserApp.
 */
package com.lorrazo.common.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.lib_loader.AppLibLoader;
import com.lorrazo.common.R;

/**
 * Binds a screen's title bar (layout comm_nav_header) and carries the helpers that many screens share.
 */
public class ActivityHelper {
	public Activity activity;
	protected Context context;
	public View titleBar;
	public TextView titleText;
	public TextView subtitleView;
	public View titleIcon;
	public View backButton;
	public View rightButton;
	public View toolPanel;
	public View optionView;

	/**
	 * Finds the title-bar views (each may be absent) and lets back finish the screen.
	 */
	public void init(Activity activity) {
		// Each lookup returns null when the layout lacks that id. The field then stays null, and
		// later code checks for that.
		this.activity = activity;
		this.context = activity;
		titleBar = activity.findViewById(R.id.header);
		titleText = (TextView) activity.findViewById(R.id.middle_title);
		subtitleView = (TextView) activity.findViewById(R.id.sub_title);
		titleIcon = activity.findViewById(R.id.icon);
		backButton = activity.findViewById(R.id.left_layout);
		rightButton = activity.findViewById(R.id.layout_right);
		toolPanel = activity.findViewById(R.id.tool_panel);
		optionView = activity.findViewById(R.id.option_view);
		if (backButton != null)
			backButton.setOnClickListener(new FinishClickListener(activity));
	}

	/**
	 * attach and bindActivity are other names for init and behave the same way.
	 */
	public void attach(Activity activity) {
		init(activity);
	}

	public void bindActivity(Activity activity) {
		init(activity);
	}

	/**
	 * A tap on the title opens the city switch.
	 */
	public void initCitySwitch(Activity activity) {
		// Must be called after init, because the views it touches are found there; if they are
		// missing it does nothing.
		if (titleIcon != null)
			titleIcon.setVisibility(View.VISIBLE);
		if (titleBar != null)
			titleBar.setOnClickListener(new CitySwitchClickListener(activity));
	}

	public static void initActivity(Activity activity) {
		// The helper itself is discarded; only the listeners it set on the views remain.
		new ActivityHelper().init(activity);
	}

	public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Every loader gets the same result, in list order.
		for (AppLibLoader loader : UserApp.getInstance().libLoaders)
			loader.onActivityResult(activity, requestCode, resultCode, data);
	}

	public static void _onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		handleActivityResult(activity, requestCode, resultCode, data);
	}

	public static void setupListView(ListView listView) {
		// A transparent cache colour hint stops the list from drawing a solid background while it
		// scrolls.
		listView.setCacheColorHint(Color.TRANSPARENT);
	}

	public static void trackEvent(Activity activity, String event, String label) {
		UserApp.getInstance().trackEvent(activity, event, label);
	}
}
