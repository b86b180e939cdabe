/*
 * Lazily built singleton wrapping a Retrofit stats service made through ApiClient, so it shares
 * ApiClient's base URL and main-thread callbacks. getInstance compares its stored URL with
 * ApiClient's current one and rebuilds when they differ.
 */
package com.welsania.p2p.net;

import com.welsania.pglive.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.GET;

/**
 * 统计服务的客户端，和 ApiClient 用同一个服务地址设置。
 */
public class WelsaniaClient {
    private static WelsaniaClient instance;

    private final String baseUrl;
    private final StatService service;

    interface StatService {
        @GET("api/stat")
        Call<WelsaniaStatResponse> getStat();
    }

    private WelsaniaClient(String baseUrl) {
        this.baseUrl = baseUrl;
        this.service = ApiClient.create(StatService.class);
    }

    public static synchronized WelsaniaClient getInstance() {
        // 服务地址改过之后按新地址重建
        if (instance == null || !instance.baseUrl.equals(ApiClient.getBaseUrl())) {
            instance = new WelsaniaClient(ApiClient.getBaseUrl());
        }
        return instance;
    }

    /**
     * 获取 P2P 穿透统计，结果在主线程回调。
     */
    public void getStat(Callback<WelsaniaStatResponse> callback) {
        // Each call starts a fresh request; nothing is cached between calls.
        service.getStat().enqueue(callback);
    }
}
