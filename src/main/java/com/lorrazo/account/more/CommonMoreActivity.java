/*
 * Shows the More screen, whose tagged views CtActEnvHelper wires, and turns one button into a
 * login or logout entry. The button's label follows UserApp's login state. It is redrawn on every
 * resume and right after a logout.
 */
package com.lorrazo.account.more;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.renleria.buswuxi.R;

/**
 * "More": login or logout, and the favourites, city switch and feedback entries (tag URLs in act_more).
 */
public class CommonMoreActivity extends Activity {
    TextView accountEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_more);
        CtActEnvHelper.createCtTagUI(this, null, null);
        accountEntry = (TextView) findViewById(R.id.btn_logout);
        accountEntry.setOnClickListener(v -> {
            UserApp app = UserApp.getInstance();
            if (app.isLoggedIn()) {
                app.clearUserInfo();
                // The user is cleared, then the cleared state is persisted, then listeners are
                // told, so the stored login is gone before anyone reacts.
                app.saveUserInfo();
                app.notifyLoginChanged();
                UserApp.showToast(this, "已退出登录");
                showAccount();
            } else {
                AppUrlManager.showLoginFormEx(this, null, "1", "登录");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawn here so the label is current after returning from the login form.
        showAccount();
    }

    void showAccount() {
        UserApp app = UserApp.getInstance();
        accountEntry.setText(app.isLoggedIn() ? "退出登录 (" + app.getUserName() + ")" : "登录");
    }
}
