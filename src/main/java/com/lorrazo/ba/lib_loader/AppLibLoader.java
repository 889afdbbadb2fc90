/*
 * Base for feature loaders: every lifecycle, login, URL, share, activity-result and network hook
 * does nothing, and subclasses override only the hooks they need. The defaults pass things
 * through: onAppURLCall returns the URL it was given, callCustCmd and beforeNetReq return null,
 * and onAppShareInfo returns false.
 */
package com.lorrazo.ba.lib_loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.NoObfuscate;

import java.util.Map;

public class AppLibLoader implements NoObfuscate {
	/**
	 * Read once when the loader is constructed, so subclasses use it without looking up the app
	 * again.
	 */
	protected UserApp theApp=UserApp.getApp();

	public void onAppInit() {
	}
	
	public void onAppStart() {
	}
	
	public void onAppExit() {
	}
	
	public void onActResume(Activity cact) {
	}

	public void onActPause(Activity cact) {		
	}
	public void onActStop(Activity cact) {		
	}
	
	public void onAppEvent(Context context, String eventName, String eventParam1, int i) {
	}
	
	public void onAppError(String errMsg) {
		
	}
	
	public void afterUserLogout() {
		
	}
	public void afterUserLogin() {		
	}

	public String onAppURLCall(Context context, View curView, String appUrl) {
		return appUrl;
	}
	
	public String callCustCmd(Context cact, String cmd, String param1, String param2 ) {
		return null;
	}
	
	public boolean onAppShareInfo(Context context, String title, String sContent, Object userTag) {
		return false;
	}
	
	public void onActivityResult(Activity context, int requestCode,	int resultCode, Intent data) {		
	}
	
	public Object beforeNetReq(String reqName, String reqData, Map<String, Object> reqParams, boolean isPost) {
			return null;
	}
	
	public void afterNetReq(String reqName, String reqData, Map<String, Object> reqParams, Object reqResult, Object callTag) {
	}
	
}
