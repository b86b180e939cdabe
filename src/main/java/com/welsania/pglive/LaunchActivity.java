/*
 * Splash screen that decides where the app goes next. onCreate reads the stored token. If the
 * privacy terms are accepted and there is no token, it checks whether one-key login by phone
 * number is possible and prefetches for it. When the splash ends, a present token is loaded and
 * MainActivity opens; otherwise LoginOneKeyActivity opens. The splash closes in both cases.
 */
package com.welsania.pglive;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.PreLoginListener;

import com.welsania.pglive.util.PrivacyPrefs;
import com.welsania.pglive.util.ToastUtils;

import common.base.ui.BaseSplashActivity;
import common.storage.local.prefs.TokenStore;

/////////////////////////////////////////////////////////////////////////////////////
// Describe : 执行一键登录逻辑，使用极光认证sdk
/////////////////////////////////////////////////////////////////////////////////////
public class LaunchActivity extends BaseSplashActivity {
    private final String tag = getClass().getSimpleName();
    /**
     * Read in onCreate. onSplashFinished() uses it to choose between MainActivity and the one-key
     * login screen.
     */
    private String token;

    //极光提供的一键登录
    private void tryOneKeyLogin() {
        // If unsupported, the user gets a toast and no prefetch happens; the login screen still
        // opens later.
        if (!JVerificationInterface.checkVerifyEnable(this)) {
            ToastUtils.showToast(this, "不支持本机号码一键登录");
            return;
        }

        // Only prefetches for one-key login and logs the result. Routing in onSplashFinished() still
        // depends on the token alone.
        JVerificationInterface.preLogin(this, 0, new PreLoginListener() {
            @Override
            public void onResult(int code, String message) {
                Log.d("preLogin", "onResult: code=" + code + ",content=" + message);
            }
        });
    }

    /**
     * These three getters give BaseSplashActivity the splash screen's name, icon and slogan.
     */
    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_webcam_line;
    }

    @Override
    public String getSlogan() {
        return "开启新的生活方式";
    }

    /**
     * 根据情况进行下一个界面跳转
     */
    @Override
    public void onSplashFinished() {
        Intent intent = null;
        if (!TextUtils.isEmpty(token)) { //已经存在token
            // Loads the stored token into TokenStore before MainActivity starts.
            TokenStore.getInstance().loadStoredToken(this);
            intent = new Intent(LaunchActivity.this, MainActivity.class);
        } else {
            intent = new Intent(LaunchActivity.this, LoginOneKeyActivity.class);
        }
        startActivity(intent);
        // Finishing keeps the splash off the back stack.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PrivacyPrefs privacyPrefs = new PrivacyPrefs();
        // Read whether or not privacy is accepted; only the prefetch depends on acceptance.
        token = TokenStore.getInstance().getToken(this);
        if (privacyPrefs.isPrivacyAccepted(this)) {
            if (TextUtils.isEmpty(token)) {
                tryOneKeyLogin();
            }
        }
    }
}
