package com.lorrazo.autotraffic.main;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;

// 我的收藏
final class CollectClickListener implements
        View.OnClickListener {
    final MainIndexActivity_wuxi activity;

    CollectClickListener(MainIndexActivity_wuxi activity_wuxi) {
        activity = activity_wuxi;
    }

    @Override
    public final void onClick(View view) {
        activity.popupMenu.dismiss();
        // Unlike the "more" item, this URL carries a checkLogin=1 query parameter.
        UserApp.getInstance().openUrl(this.activity, "act://com.lorrazo.account.more.CollectActivity/?checkLogin=1");
    }
}
