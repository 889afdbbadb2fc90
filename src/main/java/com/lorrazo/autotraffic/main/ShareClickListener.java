package com.lorrazo.autotraffic.main;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;

// 分享给朋友点击处理
final class ShareClickListener implements
        View.OnClickListener {
    final MainIndexActivity_wuxi activity_wuxi;

    ShareClickListener(MainIndexActivity_wuxi activity_wuxi) {
        this.activity_wuxi = activity_wuxi;
    }

    @Override
    public final void onClick(View view) {
        activity_wuxi.popupMenu.dismiss();
        // Java sends the ${GPARAM[...]} text to openUrl as literal characters and does not fill it
        // in.
        UserApp.getInstance().openUrl(this.activity_wuxi, "cmd://sendmsg/?title=分享&msg=${GPARAM[APP_SETTINGS.APP_SHARE_MSG]}");
    }
}
