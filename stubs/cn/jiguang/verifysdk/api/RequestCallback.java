// Stand-in for the JVerification sign-in SDK's init callback (cn.jiguang.verifysdk.api.RequestCallback).
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T result);
}
