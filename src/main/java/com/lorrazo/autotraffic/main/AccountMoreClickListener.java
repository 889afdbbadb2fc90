package com.lorrazo.autotraffic.main;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;

// 更多
final class AccountMoreClickListener implements
        View.OnClickListener {
    final MainIndexActivity_wuxi activity;

    AccountMoreClickListener(MainIndexActivity_wuxi activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Closes the menu through the activity given to the constructor before navigating.
        this.activity.popupMenu.dismiss();
        UserApp.getInstance().openUrl(this.activity, "act://com.lorrazo.account.more.CommonMoreActivity/");
    }
}
