/*
 * Click handler whose only job is to close the popup menu owned by the main index activity it was
 * built with.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;

// 关闭弹出菜单
final class DismissPopupClickListener implements
        View.OnClickListener {
    final MainIndexActivity_wuxi activity;

    DismissPopupClickListener(MainIndexActivity_wuxi activity_wuxi) {
        activity = activity_wuxi;
    }

    @Override
    public final void onClick(View view) {
        activity.popupMenu.dismiss();
    }
}
