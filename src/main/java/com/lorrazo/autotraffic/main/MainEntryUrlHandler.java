/*
 * Intercepts URLs fired by entry views on the main index screen. Each click is logged and tracked
 * by the cap parameter in the view's tag, and the activity is told an entry was clicked. Bus-query
 * commands are opened here and return true; every other URL returns false.
 */
package com.lorrazo.autotraffic.main;

import android.app.Activity;
import android.view.View;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.common.helpers.ActivityHelper;

// 主页入口点击事件处理
final class MainEntryUrlHandler implements
        CtActEnvHelper.OnCtViewUrlExecEvent {
    final MainIndexActivity_wuxi activity;

    MainEntryUrlHandler(MainIndexActivity_wuxi activity) {
        this.activity = activity;
    }

    // 入口点击事件处理
    @Override
    public final boolean doExecUrl(Activity hostAct, View sender, String url) {
        MainExitHelper exitHelper = this.activity.exitHelper;
        // The sender's tag must be non-null; its text is parsed like a URL to read cap, so an
        // entry without a cap is neither logged nor tracked.
        String sTag = sender.getTag().toString();
        String callCap = UrlUtil.getUrlParam(sTag, "cap");
        if(callCap != null && callCap.length() != 0) {
            UserApp.log("进入主菜单功能: "+ callCap);
            UserApp.getInstance().trackEvent(exitHelper.activity, "MainEntryClick", callCap);
        }
        // Runs before the URL is inspected, so it happens for every entry, handled or not.
        this.activity.onEntryClicked();
        boolean handled = false;
        if(url.startsWith("cmd://busquery/")){
            handled = true;
            this.activity.openBusQuery(url); return handled;
        }
        // Share commands are only tracked here; handled stays false for them.
        if(url.startsWith("cmd://sendmsg/?title=分享")){
            ActivityHelper.trackEvent(this.activity, "Share_App", "应用分享");
        }
        return handled;
    }
}
