/*
 * Fills the name field with the last saved user name and checks both fields when the login button
 * is pressed. It then hands them to CredentialLoginLoader, which reports back through the loader
 * callbacks; success returns RESULT_OK to the caller.
 */
package com.lorrazo.account;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.login.CredentialLoginLoader;
import com.renleria.buswuxi.R;

/**
 * Login with user name and password; the app's subclass adds the Sina and QQ buttons.
 */
public class LoginActivity extends Activity implements CtDataLoader.OnCtDataEvent {
    EditText nameInput;
    EditText passwordInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        // A caller can pass loginReason to say why login is needed; it replaces the window title.
        String reason = getIntent().getStringExtra("loginReason");
        if (reason != null)
            setTitle(reason);
        nameInput = (EditText) findViewById(R.id.account_name);
        passwordInput = (EditText) findViewById(R.id.account_password);
        nameInput.setText(UserApp.getInstance().getSetting("lastUserName", ""));
        findViewById(R.id.login_Bt).setOnClickListener(v -> login());
    }

    void login() {
        String name = nameInput.getText().toString().trim();
        // The password is not trimmed, so spaces in it count.
        String pwd = passwordInput.getText().toString();
        if (name.length() == 0) {
            UserApp.showMessage(this, "请输入用户名");
        } else if (pwd.length() == 0) {
            UserApp.showMessage(this, "请输入密码");
        } else {
            CredentialLoginLoader.login(this, name, pwd, null, this);
        }
    }

    public void onLoginSuccess() {
        UserApp.hideProgress();
        // RESULT_OK tells the starting activity that the login went through.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDataLoaded(CtDataLoader loader) {
        onLoginSuccess();
    }

    @Override
    public void onDataError(String msg) {
        // On error the screen stays open, so the user can correct the input and retry.
        UserApp.showMessage(this, msg);
    }

    @Override
    public void onDataCanceled() {
    }

    @Override
    public void afterFetchData() {
    }
}
