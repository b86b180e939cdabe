/*
 * Static holder of the server base URL and a lazily created Retrofit service built from it. create
 * builds any interface with Gson conversion and with callbacks posted to the main thread.
 * setBaseUrl normalises the URL and drops the cached service so that the next getInstance rebuilds
 * against the new address.
 */
package com.welsania.pglive.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 服务端接口的唯一入口。服务地址是一个设置，默认指向本机（loopback），
 * 测试和启动程序用 setBaseUrl 改成服务替身的地址。回调都在主线程执行。
 */
public final class ApiClient {
    //默认服务地址：本机
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    private static String baseUrl = DEFAULT_BASE_URL;
    private static ApiService service;

    private ApiClient() {
    }

    public static synchronized ApiService getInstance() {
        if (service == null) {
            service = create(ApiService.class);
        }
        return service;
    }

    /**
     * 用当前服务地址创建一个 Retrofit 接口（WelsaniaClient 也用它）。
     */
    public static <T> T create(Class<T> api) {
        // Posting callbacks to the main looper means enqueue callbacks run on the main thread,
        // where views can be updated directly.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(api);
    }

    public static synchronized String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 修改服务地址，之后的 getInstance 按新地址创建接口。
     */
    public static synchronized void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url : url + "/";
        // Services already handed out keep the old address; only later getInstance calls see the
        // new one.
        service = null;
    }
}
