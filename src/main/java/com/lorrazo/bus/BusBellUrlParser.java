package com.lorrazo.bus;

import android.content.Context;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.AppUrlParserIntf;

public final class BusBellUrlParser implements AppUrlParserIntf
{
    @Override
    public final String getParserName() {
        return "BusBellUrlParser";
    }
    
    @Override
    public final String getDescribe() {
        return "公交闹铃或到站提醒URL";
    }
    
    @Override
    public final String getSampleUrl() {
        return "app://busbell/";
    }
    
    @Override
    public final String getUrlProtocol() {
        return "app://busbell/";
    }
    
    @Override
    public final boolean isMyUrl(final String url) {
        return url.trim().startsWith("app://busbell/");
    }
    
    @Override
    public final boolean gotoUrl(final Context context, final String url) {
        if (!this.isMyUrl(url)) {
            return false;
        }
        // "1" selects the bus bell screens, "2" the arrive alert screens
        final String bellSetting = UserApp.getInstance().getSetting("APP_SETTINGS.ENABLE_BUS_BELL");
        final String action = UrlUtil.getParamValue(url, "action");
        String activityClassName;
        if ("1".equals(bellSetting)) {
            activityClassName = ("add".equals(action) ? "com.lorrazo.bus.busbell.BellDetailActivity" : "com.lorrazo.bus.busbell.BellMainActivity");
        }
        else {
            // Any other setting value, null included, only shows a toast, yet still returns true
            // so the URL counts as handled.
            if (!"2".equals(bellSetting)) {
                UserApp.showToastMsg("本应用不支持公交到站提醒");
                return true;
            }
            activityClassName = ("add".equals(action) ? "com.lorrazo.bus.arrive_alert.ArriveAlertDetailActivity" : "com.lorrazo.bus.arrive_alert.ArriveAlertMainActivity");
        }
        AppUrlManager.startActivity(context, "act://" + activityClassName + "/" + url.trim().substring(this.getUrlProtocol().length()));
        return true;
    }
}
