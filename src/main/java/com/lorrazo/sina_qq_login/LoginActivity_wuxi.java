/*
 * Hosts the social login screen: onCreate wires a Weibo login button and a hidden QQ button to
 * their helper objects, and both flows end in submitLogin, which builds a credential token and
 * passes it to CredentialLoginLoader with a LoginResultListener. onActivityResult forwards results
 * to sinaAuthHandler, which SinaLoginClickListener sets on each click, so results that arrive
 * before any click are dropped.
 */
package com.lorrazo.sina_qq_login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renleria.buswuxi.R;
import com.lorrazo.account.LoginActivity;
import com.lorrazo.ba.login.CredentialLoginLoader;
import com.lorrazo.ba.util.CryptoUtil;
import com.sina.weibo.sdk.widget.LoginButton;

public class LoginActivity_wuxi extends LoginActivity {
	// 新浪授权处理，授权结果由onActivityResult转交
	public com.sina.weibo.sdk.a.a.a sinaAuthHandler;

    /****** 登录凭证 credentials ********/
    protected final String accessRightTag = "AUTOTRAFFIC_ACCESSRIGHT"; 
    protected final String tokenPrefix = "AUTOTRAFFIC_TOKEN_";
    
    SinaLoginHelper sinaHelper;
    QqLoginHelper qqHelper;
    
    private Button qqLoginButton;
    private LoginButton sinaLoginButton;

	@Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	sinaLoginButton = (LoginButton) findViewById(R.id.btn_sinaLogin);
        sinaLoginButton.a(1);
        qqLoginButton = (Button) findViewById(R.id.btn_qqLogin);
        // The QQ button is hidden but still bound below, so from the UI only the Weibo path can be
        // reached.
        qqLoginButton.setVisibility(View.GONE);
        
        qqHelper = new QqLoginHelper(this);
        qqHelper.bindButton(qqLoginButton);
        
        sinaHelper = new SinaLoginHelper(this);
        sinaLoginButton.a(new com.sina.weibo.sdk.a.b.a(sinaHelper.activity, "YOUR_SINA_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"),
                sinaHelper.new SinaAuthListener());
        // setOnClickListener replaces any earlier click listener on the button; each click then
        // builds a new sinaAuthHandler.
        sinaLoginButton.setOnClickListener(new SinaLoginClickListener(sinaHelper));
    }

	public final void submitLogin(String userId, String loginType, String accessToken) {
		// Each field is followed by a carriage return; for example, user 123, type sina and token
		// abc give 123\rsina\rAUTOTRAFFIC_ACCESSRIGHT\rabc\r.
		String userData = userId + "\r" + loginType + "\r" + accessRightTag + "\r" + accessToken + "\r";
		String token = userData;
		try {
			token = CryptoUtil.decode(CryptoUtil.encode(userData));
			// The prefix is added only when both CryptoUtil calls succeed; on an exception the
			// loader gets the unprefixed userData.
			token = tokenPrefix + token;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Username and password are empty, so the token alone carries the credentials;
		// LoginResultListener reports the outcome back to this activity.
		CredentialLoginLoader.login(this, "", "", token, new LoginResultListener(this));
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 将授权结果交给新浪授权处理
        if (sinaAuthHandler != null) {
            sinaAuthHandler.a(requestCode, resultCode, data);
        }
    }
}
