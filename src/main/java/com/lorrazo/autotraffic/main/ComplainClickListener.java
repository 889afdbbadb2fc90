/*
 * Click handler for the "complain" popup item: it closes the activity's popup menu, then asks the
 * app singleton to open the complaint screen by URL.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;

// 我要投诉
final class ComplainClickListener implements
        View.OnClickListener {
    final MainIndexActivity_wuxi activity_wuxi;

    ComplainClickListener(MainIndexActivity_wuxi activity_wuxi) {
        this.activity_wuxi = activity_wuxi;
    }

    @Override
    public final void onClick(View view) {
        activity_wuxi.popupMenu.dismiss();
        UserApp.getInstance().openUrl(this.activity_wuxi, "act://com.gardarel.ui.jiangsuComplainActivity/");
    }
}
