/*
 * Common feature loader: at init it first initializes AppInitializer with the application context.
 * It then registers the shared URL parsers for video, web view, select, notify bar, phone calls
 * and generic URLs, and maps short names to common activity class names. After login it notifies
 * ConnectionHelper, and on each activity resume it asks PopupHelper to show its operation tip for
 * that activity.
 */
package com.lorrazo.ba.lib_loader;

import android.app.Activity;

import com.lorrazo.ba.ct.AppInitializer;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.common.CommonUrlParsers;
import com.lorrazo.common.helpers.ConnectionHelper;
import com.lorrazo.common.helpers.NotifyBar;
import com.lorrazo.common.helpers.PopupHelper;
import com.lorrazo.common.helpers.UrlParserHelper;
import com.lorrazo.common.select.SelectParsers;
import com.lorrazo.common.video.PlayVideoActivity;
import com.lorrazo.common.webview.ShowWebView;

public class NettedCommonLibLoader extends AppLibLoader {

	@Override
	public void onAppInit() {
		AppInitializer.getInstance().init(theApp.getApplicationContext());
		AppUrlManager.registerParser(new PlayVideoActivity.VideoUrlParser());
		AppUrlManager.registerParser(new ShowWebView.WebViewUrlParser());
		AppUrlManager.registerParser(new SelectParsers.SelectUrlParser());
		AppUrlManager.registerParser(new NotifyBar.InitNotifyBarUrlParser());
		AppUrlManager.registerActParser("switchcity","com.lorrazo.common.switchcity.SwitchCityActivity");
		AppUrlManager.registerActParser("guide","com.lorrazo.common.welcome.OperGuideActivity");
		AppUrlManager.registerActParser("dateselect","com.lorrazo.common.calendar.BaseCalendar");
		AppUrlManager.registerParser(new CommonUrlParsers.CallTelUrlParser());
		AppUrlManager.registerParser(new UrlParserHelper.UrlParser());
	}

	@Override
	public void afterUserLogin() {
		super.afterUserLogin();
		ConnectionHelper.onUserLogin(theApp);
	}

	@Override
	public void onActResume(Activity cact) {
		super.onActResume(cact);
		// Runs on every resume, not once, so the tip check repeats each time an activity returns
		// to the front.
		PopupHelper.showOperationTip(cact);
	}

}
