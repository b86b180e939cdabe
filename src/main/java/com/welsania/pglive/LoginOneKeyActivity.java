/*
 * Runs phone-number one-tap login: the verification SDK returns a login token and an operator,
 * which are signed together with a timestamp and version details and posted to the server. A
 * code-200 reply carries an access token, which is stored with its type before the main screen
 * opens and this activity finishes. Every failure path only shows a message and leaves the user on
 * this screen.
 */
package com.welsania.pglive;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.welsania.p2p.support.Logger;
import com.welsania.pglive.api.response.XToken;
import com.welsania.pglive.api.response.XTokenResponse;
import com.welsania.pglive.network.ApiClient;
import com.welsania.pglive.util.AppUtils;
import com.welsania.pglive.util.SignatureUtils;

import common.base.ui.BaseActivity;
import common.storage.local.prefs.TokenStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/////////////////////////////////////////////////////////////////////////////////////
// Describe : 本机号码一键登录（极光认证），登录token换取用户token
/////////////////////////////////////////////////////////////////////////////////////
public class LoginOneKeyActivity extends BaseActivity {
    /**
     * Goes into both the signature input and the request fields, so the two always use this one
     * constant.
     */
    private static final String PLATFORM = "android";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_one_key);
        setupToolbar(false, "登录");
        findViewById(R.id.btnLogin).setOnClickListener(v -> oneKeyLogin());
    }

    private void oneKeyLogin() {
        // The code treats content as the login token on success and as error text otherwise.
        JVerificationInterface.loginAuth(this, true, (code, content, operator) -> {
            Logger.debug(TAG, "loginAuth: code=" + code + ", operator=" + operator);
            if (code == JVerificationInterface.LOGIN_SUCCESS) {
                login(content, operator);
            } else {
                showMessage("一键登录失败：" + content);
            }
        });
    }

    /**
     * 签名后请求服务器登录，成功则保存token并进入主界面
     */
    private void login(String loginToken, String operator) {
        // The same timestamp, version and platform values must go to both the signer and the
        // request; computing any of them twice could make the two differ.
        long timestamp = System.currentTimeMillis();
        String version = AppUtils.getVersionName(this);
        String p2pVersion = AppUtils.getP2pVersion();
        String sign = SignatureUtils.signLoginRequest(this, loginToken, operator, timestamp, version, p2pVersion, PLATFORM);
        ApiClient.getInstance().login(loginToken, operator, timestamp, version, p2pVersion, PLATFORM, sign)
                .enqueue(new Callback<XTokenResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<XTokenResponse> call, @NonNull Response<XTokenResponse> response) {
                        XTokenResponse body = response.body();
                        // Success needs both a body and body code 200; a successful HTTP reply
                        // with another body code falls through to the message branch.
                        if (body != null && body.getCode() == 200) {
                            XToken token = body.getData();
                            // Saved as the type, a space, then the token: a type of Bearer and a
                            // token of abc are stored as "Bearer abc".
                            TokenStore.getInstance().saveToken(LoginOneKeyActivity.this, token.getTokenType() + " " + token.getAccessToken());
                            startActivity(new Intent(LoginOneKeyActivity.this, MainActivity.class));
                            // finish removes the login screen, so Back from the main screen does
                            // not return here.
                            finish();
                        } else if (body != null) {
                            showMessage(body.getMessage());
                        } else {
                            // With no parsed body, as with an error HTTP status, the message shows
                            // the HTTP code, for example 登录失败：500.
                            showMessage("登录失败：" + response.code());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<XTokenResponse> call, @NonNull Throwable t) {
                        // Network and parsing failures both land here; the user sees one generic
                        // message and the stack trace goes to the log.
                        showMessage("无法访问服务");
                        t.printStackTrace();
                    }
                });
    }
}
