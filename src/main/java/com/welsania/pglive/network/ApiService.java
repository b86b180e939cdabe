/*
 * Declares the server's HTTP API for Retrofit, with one method per request; each method returns a
 * Call that the caller runs and whose body is parsed into a response object. Every method except
 * login takes the user's token first and sends it unchanged as the Authorization header, so
 * callers read it from TokenStore before calling. Form posts send their @Field arguments
 * url-encoded in the body, and GET methods put their arguments in the query string. Binding takes
 * two steps: requestToken returns a bind token, then checkBinding asks with that token and the
 * device sn, where 201 means the device is still waiting.
 */
package com.welsania.pglive.network;

import com.welsania.pglive.api.response.XDefaultResponse;
import com.welsania.pglive.api.response.XDevicesV2Response;
import com.welsania.pglive.api.response.XFamilyResponse;
import com.welsania.pglive.api.response.XMessageEventResponse;
import com.welsania.pglive.api.response.XMyShareResponse;
import com.welsania.pglive.api.response.XTokenResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 服务端接口。第一个参数是用户的 token，作为 Authorization 请求头发送。
 * 业务结果看返回体里的 code：200 成功，201 等待绑定，405 身份过期，418 成员已存在，400 以上为错误并带 message。
 */
public interface ApiService {

    /**
     * 一键登录：运营商的登录 token 换取用户 token，sign 由 SignatureUtils.signLoginRequest 计算。
     */
    @FormUrlEncoded
    @POST("api/login")
    Call<XTokenResponse> login(@Field("loginToken") String loginToken, @Field("operator") String operator,
                               @Field("timestamp") long timestamp, @Field("appVersion") String appVersion,
                               @Field("p2pVersion") String p2pVersion, @Field("platforms") String platforms,
                               @Field("sign") String sign);

    /**
     * 申请配网用的绑定 token，同时用来检测是否能访问互联网。
     */
    @GET("api/bind/token")
    Call<XTokenResponse> requestToken(@Header("Authorization") String token);

    /**
     * 查询设备 sn 是否已经用绑定 token 绑到当前用户：200 已绑定，201 等待中。
     */
    @GET("api/bind/check")
    Call<XDefaultResponse> checkBinding(@Header("Authorization") String token, @Query("sn") String sn,
                                        @Query("token") String bindToken, @Query("tokenType") String tokenType);

    // ---------------- 设备 ----------------

    @GET("api/devices")
    Call<XDevicesV2Response> getDevices(@Header("Authorization") String token);

    /**
     * Deletes one of the user's own devices by deviceId. A device shared to the user is dropped
     * through cancelShare, which takes a share id.
     */
    @FormUrlEncoded
    @POST("api/devices/delete")
    Call<XDefaultResponse> deleteDevice(@Header("Authorization") String token, @Field("deviceId") String deviceId);

    /**
     * Renames a device the user owns by deviceId. For a device shared to the user,
     * renameShareDevice takes the share id instead.
     */
    @FormUrlEncoded
    @POST("api/devices/rename")
    Call<XDefaultResponse> renameDevice(@Header("Authorization") String token, @Field("deviceId") String deviceId,
                                        @Field("title") String title);

    /**
     * 修改分享给我的设备的名称（按分享 id）。
     */
    @FormUrlEncoded
    @POST("api/shares/rename")
    Call<XDefaultResponse> renameShareDevice(@Header("Authorization") String token, @Field("shareId") String shareId,
                                             @Field("title") String title);

    /**
     * 被分享者取消别人分享给自己的设备。
     */
    @FormUrlEncoded
    @POST("api/shares/cancel")
    Call<XDefaultResponse> cancelShare(@Header("Authorization") String token, @Field("shareId") String shareId);

    // ---------------- 家庭成员 ----------------

    @GET("api/families")
    Call<XFamilyResponse> getFamilies(@Header("Authorization") String token);

    /**
     * Adds a family member by phone number and display name. Going by the codes above, a 418
     * response means the member already exists.
     */
    @FormUrlEncoded
    @POST("api/families/add")
    Call<XDefaultResponse> addFamily(@Header("Authorization") String token, @Field("phone") String phone,
                                     @Field("name") String name);

    /**
     * Removes a family member. The phone number is the key, so it must match the one passed to
     * addFamily.
     */
    @FormUrlEncoded
    @POST("api/families/delete")
    Call<XDefaultResponse> deleteFamily(@Header("Authorization") String token, @Field("phone") String phone);

    // ---------------- 分享 ----------------

    @FormUrlEncoded
    @POST("api/shares/add")
    Call<XDefaultResponse> share(@Header("Authorization") String token, @Field("phones") String[] phones,
                                 @Field("deviceId") String deviceId);

    /**
     * Queries shares by deviceId. deleteShare and cancelShare both take a share id, not a device
     * id.
     */
    @GET("api/shares")
    Call<XMyShareResponse> getMyShares(@Header("Authorization") String token, @Query("deviceId") String deviceId);

    /**
     * 设备主人删除自己发出的分享。
     */
    @FormUrlEncoded
    @POST("api/shares/delete")
    Call<XDefaultResponse> deleteShare(@Header("Authorization") String token, @Field("shareId") String shareId);

    // ---------------- 消息与云视频 ----------------

    @GET("api/messages")
    Call<XMessageEventResponse> getMessageEvents(@Header("Authorization") String token, @Query("page") int page,
                                                 @Query("pageSize") int pageSize);

    /**
     * Marks one message as read, sending its id as a form field rather than in the path.
     */
    @FormUrlEncoded
    @POST("api/messages/read")
    Call<XDefaultResponse> markAsRead(@Header("Authorization") String token, @Field("id") String id);

    /**
     * Uses the same endpoint as getCloudVideosByDate but sends no start or end, so no date range
     * reaches the server. page and pageSize step through the results.
     */
    @GET("api/cloud/videos")
    Call<XMessageEventResponse> getCloudVideos(@Header("Authorization") String token, @Query("deviceId") String deviceId,
                                               @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * start、end 的格式为 yyyy-MM-dd HH:mm:ss。
     */
    @GET("api/cloud/videos")
    Call<XMessageEventResponse> getCloudVideosByDate(@Header("Authorization") String token, @Query("deviceId") String deviceId,
                                                     @Query("start") String start, @Query("end") String end,
                                                     @Query("page") int page, @Query("pageSize") int pageSize);
}
