// Stand-in for the JVerification sign-in SDK (cn.jiguang.verifysdk.api.JVerificationInterface):
// only the calls the app makes. No network: verification is enabled (a test may switch it off with
// setVerifyEnable); once init has run in this process (application), pre-login succeeds and every
// login answers with a new sign-in token and the operator name; before that both answer NOT_INIT.
package cn.jiguang.verifysdk.api;

import android.content.Context;

import java.util.UUID;

public class JVerificationInterface {
    public static final int INIT_SUCCESS = 8000;
    public static final int PRE_LOGIN_SUCCESS = 7000;
    public static final int LOGIN_SUCCESS = 6000;
    public static final int NOT_INIT = 1;
    public static final String OPERATOR = "CM";

    private static boolean debugMode;
    // the application of the process that ran init
    private static Context initializedApp;
    private static boolean verifyEnable = true;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static void init(Context context, RequestCallback<String> callback) {
        initializedApp = context.getApplicationContext();
        callback.onResult(INIT_SUCCESS, "init success");
    }

    public static boolean checkVerifyEnable(Context context) {
        // Ignores context and returns the flag, unlike the SDK, which checks whether the phone's
        // current network allows verification.
        return verifyEnable;
    }

    /**
     * 测试用：本机是否支持一键登录（默认支持）
     */
    public static void setVerifyEnable(boolean enable) {
        verifyEnable = enable;
    }

    private static boolean isInitialized(Context context) {
        return initializedApp == context.getApplicationContext();
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        if (!isInitialized(context)) {
            listener.onResult(NOT_INIT, "sdk not initialized");
            return;
        }
        listener.onResult(PRE_LOGIN_SUCCESS, "prelogin success");
    }

    /**
     * 一键登录：回调登录令牌和运营商
     */
    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener) {
        if (!isInitialized(context)) {
            listener.onResult(NOT_INIT, "sdk not initialized", null);
            return;
        }
        // Shows no authorization page and ignores autoFinish, unlike the SDK, which opens that
        // page before answering.
        listener.onResult(LOGIN_SUCCESS, UUID.randomUUID().toString(), OPERATOR);
    }
}
