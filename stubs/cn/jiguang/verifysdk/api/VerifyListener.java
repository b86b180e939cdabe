// Stand-in for the JVerification sign-in SDK's login callback (cn.jiguang.verifysdk.api.VerifyListener).
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
