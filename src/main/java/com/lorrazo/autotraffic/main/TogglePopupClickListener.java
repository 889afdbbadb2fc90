/*
 * Menu button handler that toggles the popup menu: when hidden it drops down under menuAnchor,
 * shifted 10 pixels left, otherwise it is dismissed.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;

// 弹出/收起菜单
final class TogglePopupClickListener implements
        View.OnClickListener {
    final MainIndexActivity_wuxi activity;

    TogglePopupClickListener(MainIndexActivity_wuxi activity_wuxi) {
        activity = activity_wuxi;
    }

    @Override
    public final void onClick(View view) {
        if (!activity.popupMenu.isShowing()) {
            activity.popupMenu.showAsDropDown(activity.menuAnchor, -10, 0);
            return;
        } else {
            activity.popupMenu.dismiss();
            return;
        }
    }
}
