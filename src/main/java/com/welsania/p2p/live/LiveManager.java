/*
 * Wraps a peer-to-peer client SDK to reach one remote camera by device id. It plays live video
 * into a SurfaceView, records, takes snapshots, plays back stored files and sends JSON commands to
 * the device. getOrCreateInstance creates the shared static instance and a two-thread pool
 * together. The expected order of calls is: the constructor runs initialize, then
 * connect(deviceId), then attachSurfaceView and playLive, then stopLive or disconnect, and finally
 * release. The SDK reports back through onEvent, which sets the online and playing flags, forwards
 * device JSON messages to the registered listeners, and saves finished snapshots and recordings.
 * Outgoing commands are JSON objects carrying a command name and a timestamp in Unix seconds, and
 * they go out only while the online flag is set.
 */
package com.welsania.p2p.live;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welsania.p2p.callback.AbstractCallbacks;
import com.welsania.p2p.callback.LifecycleCallback;
import com.welsania.p2p.callback.PushCallback;
import com.welsania.p2p.callback.StartCallback;
import com.welsania.p2p.model.VideoData;
import com.welsania.p2p.net.NetUtils;
import com.welsania.p2p.support.FileUtils;
import com.welsania.p2p.support.Logger;
import com.welsania.pglive.util.DateUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p2p.sdk.core.client.P2PClient;
import p2p.sdk.core.client.SdkInitializer;
import p2p.sdk.core.client.SurfaceViewHelper;

/**
 * Live 封装类
 */
public class LiveManager implements P2PClient.EventCallback {
    /**
     * Shared instance, assigned by getOrCreateInstance or setInstance and cleared by release, so
     * getInstance returns null before the first creation and after release.
     */
    private static LiveManager instance;
    /**
     * Created only in getOrCreateInstance, at the same time as the first instance. connect()
     * submits its work here and release() shuts it down. Because release also clears instance, the
     * next getOrCreateInstance builds a fresh pool.
     */
    private static ExecutorService executor;
    private final String logTag = LiveManager.class.getSimpleName();
    /**
     * Null until initialize runs and null again after release. Apart from initialize,
     * connectDevice, disconnect, release and stopRecording, methods call it without a null check,
     * so they need a live SDK object.
     */
    private P2PClient liveSdk; //Live封装对象
    /**
     * Used for image and video paths and gallery saves when ScopedStorage.supportsScopedStorage()
     * is true. localFileStore covers the other case and also supplies the playback-list and
     * preview paths.
     */
    private ScopedStorage albumStore;
    private String deviceId;
    /**
     * Passed to the image and video path builders in takeSnapshot and startRecording.
     */
    private String deviceType = "CAM";
    private AbstractCallbacks liveCallback;
    private PushCallback messageListener;
    private SurfaceView liveSurface;   //监控布局
    /**
     * Set by setCallPhone. startRecording passes 0 as the last startRecord argument while this is
     * true, and -1 otherwise.
     */
    private boolean phoneCallActive = false; //电话状态
    private int retryCount = 0; //计数器
    private StoragePaths localFileStore;
    /**
     * Kept so that playLive can reapply the last mode chosen with setStreamMode before each start.
     */
    private int streamMode = 0; //视频流模式
    private boolean playWhenOnline = true;  //在线时播放

    private Context appContext;
    /**
     * Set true by playLive and the Connect event, and set false by stopLive. startRecording
     * refuses to run unless this and online are both true.
     */
    private boolean playing = false;
    /**
     * Local flag, not a query to the SDK. It gates every outgoing message, snapshots and
     * recording, and is changed by playLive and by the Connect, Offline and VideoStatus events.
     */
    private boolean online = false;
    /**
     * True only between a startRecord call that returned 0 and the next stopRecording or failed
     * startRecording.
     */
    private boolean recording = false;//是否正在录制
    //回放界面监听
    private LifecycleCallback playbackCallback;
    /**
     * Last callback handed to requestPlaybackList, invoked on each FileFinish event.
     */
    private StartCallback downloadCallback;

    /**
     * Discards the boolean from initialize. A failed setup leaves liveSurface null, so playLive
     * logs and returns. getOrCreateInstance passes the device id here as userName and an empty
     * password.
     */
    public LiveManager(Context context, String userName, String passWord) {
        initialize(context, "connect.peergine.com:7781", userName, passWord);
    }

    /**
     * Returns null until getOrCreateInstance has run, and again after release.
     */
    public synchronized static LiveManager getInstance() {
        return instance;
    }

    /**
     * The class-level lock means concurrent first calls build a single instance and a single pool.
     * Once an instance exists, context and deviceId are ignored.
     */
    public synchronized static LiveManager getOrCreateInstance(Context context, String deviceId) {
        if (instance == null) {
            executor = Executors.newFixedThreadPool(2);
            instance = new LiveManager(context, deviceId, "");
        }
        return instance;
    }

    private void setPlayWhenOnline(boolean playWhenOnline) {
        this.playWhenOnline = playWhenOnline;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private String getDeviceId() {
        return deviceId;
    }

    /**
     * release() calls this with null so that the next getOrCreateInstance builds a new object.
     */
    public static synchronized void setInstance(LiveManager instance) {
        LiveManager.instance = instance;
    }

    /**
     * Splits on '&' and then at the first '=' of each piece, so every piece must contain '='. For
     * example, "peer=ab&through=1" gives peer to "ab" and through to "1", and "a=b=c" gives key
     * "a" the value "b=c". A repeated key keeps its last value.
     */
    public static Map<String, String> parseQueryParams(String str) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        String[] split = str.split("&");
        for (int i = 0; i < split.length; i++) {
            paramsMap.put(split[i].substring(0, split[i].indexOf("=")), split[i].substring(split[i].indexOf("=") + 1));
        }
        return paramsMap;
    }

    /**
     * 初始化播放
     *
     * @param context   上下文
     * @param host      服务器地址
     * @param userName  服务用户名
     * @param passWord  服务密码
     */
    public boolean initialize(Context context, String host, String userName, String passWord) {
        // Stored on every call, even when setup is skipped. It is used later for toasts and
        // network lookups.
        appContext = context;
        // Only the first call builds the SDK object, the storage helpers and the surface. Later
        // calls touch none of them until release() clears liveSdk, and report whether that first
        // setup succeeded (the surface exists only then).
        if (liveSdk == null) {
            this.liveSdk = new P2PClient();
            registerEventListener(this);// 事件通知的回调函数
            // The arguments are user name, password and host, plus fixed values. A nonzero result
            // returns false but leaves liveSdk assigned. Later calls then skip setup and return
            // false, because the surface was never created.
            int iErr = this.liveSdk.initialize(userName, passWord, host, "",
                    1, "", context);
            localFileStore = new StoragePaths(context);
            albumStore = new ScopedStorage(context);//为相册准备

            Logger.error(logTag, "LiveSdk Initialize Login iErr=" + iErr);
            if (iErr != 0) {
                Logger.error(logTag, "LiveStart: Live.Initialize failed! iErr=" + iErr);
                return false;
            }
            // Only logged. Setup continues and still creates the surface.
            if (!SdkInitializer.isInitialized()) {
                Logger.error(logTag, "initCameraView: 库还没有初始化..");
            }
            Logger.info(logTag, "LiveSdk Version=" + liveSdk.getVersion());
            //初始化播放控件
            liveSurface = SurfaceViewHelper.create("view-" + System.currentTimeMillis());
        }
        // True only when the first setup reached surface creation.
        return liveSurface != null;
    }

    private void registerEventListener(P2PClient.EventCallback fEventNotify) {
        this.liveSdk.setCallback(fEventNotify);
    }

    /**
     * 连接设备
     */
    private void connectDevice() {
        //检查连接，release() 之后到达的任务不再连接
        P2PClient sdk = this.liveSdk;
        // The field is read once into a local, so a release() on another thread between the check
        // and the call cannot null the reference being used.
        if (sdk != null) {
            sdk.connect(getDeviceId());
        }
    }


    public void onIdle() {
    }


    /**
     * 启动/播放视频
     */
    public void playLive() {
        // The surface is made in initialize, so a failed or released setup ends here without
        // touching the SDK.
        if (liveSurface == null) {
            Logger.error(logTag, "playLive: surfaceView is null.");
            return;
        }
        // Asks the SDK directly through checkStatus rather than trusting the online flag. When the
        // device is reachable, the flags are set before video starts on channel 0. Otherwise
        // nothing is started here.
        if (isDeviceOnline(deviceId)) {
            setOnline(true);
            setPlaying(true);
            liveSdk.setStreamMode(this.streamMode);  //视频流类型
            liveSdk.startVideo(getDeviceId(), 0, "", liveSurface);
        } else {
            setOnline(false);
            setPlayWhenOnline(true);
        }
    }

    /**
     * 开始回放，获取历史视频播放
     */
    public void startPlayback(String path) {
        // The device receives the file name to play. Like every command here, it is dropped with a
        // warning while offline, and a JSONException is only printed.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "play_back_video");
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            jsonObject.put("name", path);
            sendJsonObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动回放显示
     *
     * @param path
     * @param surfaceView
     */
    public void startPlaybackView(final String path, final SurfaceView surfaceView) {
        // The path serves as the SDK peer id and the channel is 10, against 0 for live video.
        // stopPlayback must pass the same path to end it.
        liveSdk.startVideo(path, 10, "", surfaceView);
    }

    /**
     * 停止回放显示
     */
    public void stopPlayback(final String path) {
        liveSdk.stopVideo(path, 10);
    }

    /**
     * 停止视频
     */
    public void stopLive() {
        // Clears playing first, then stops audio and video on channel 0. The peer connection
        // itself stays open until disconnect.
        setPlaying(false);
        liveSdk.stopAudio(getDeviceId(), 0);
        liveSdk.stopVideo(getDeviceId(), 0);
    }

    public void release() {
        // The surface is detached and released before the SDK object, while liveSdk is still set.
        // After this, initialize would build the SDK object and the surface again.
        releaseSurfaceView();
        if (liveSdk != null) {
            Log.i(logTag, "sdk Clean");
            liveSdk.release();
            liveSdk = null;
        }
        setInstance(null);

        // The pool is static, so shutting it down affects every instance that shared it.
        if (executor != null) {
            Log.i(logTag, "关闭线程池");
            // shutdown() lets already submitted connect tasks run but accepts no new ones; those
            // find liveSdk cleared and connect nothing.
            executor.shutdown();
        }
    }

    /**
     * 查询在线状态
     *
     * @param devId 设备编号
     * @return 是否在线
     */
    public boolean isDeviceOnline(String devId) {
        // A device counts as online only when checkStatus returns 0.
        return liveSdk.checkStatus(devId) == 0;
    }

    /**
     * 连接设备
     *
     * @param deviceId 设备编号
     */
    public void connect(String deviceId) {
        // The id is stored before the task is queued because connectDevice reads it from the field
        // on the pool thread. This needs the pool from getOrCreateInstance. The outcome arrives
        // later as a Connect, Offline or Reject event.
        this.setDeviceId(deviceId);
        executor.execute(this::connectDevice);
        // Registered again because disconnect clears the SDK listener.
        this.registerEventListener(LiveManager.this); //注册事件监听器
    }

    /**
     * 断开设备连接
     */
    public void disconnect() {
        // Live video and audio are stopped before the peer is disconnected. Afterwards the
        // listener is cleared, so onEvent receives nothing until connect registers it again.
        if (liveSdk != null && getDeviceId() != null) {
            stopLive();
            try {
                Logger.debug(logTag, "execute disconnect.");
                this.liveSdk.disconnect(getDeviceId());
            } catch (NullPointerException ex) {
                Logger.warn(logTag, "ignore execute disconnect exception.");
            }
        }
        registerEventListener(null); //反注册事件监听器
    }

    /**
     * 获取设备类型
     *
     * @return 设备类型
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * 设置设备类型
     *
     * @param deviceType 设备类型
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    //设置监控监听器
    public void setLiveCallback(AbstractCallbacks iCallback) {
        // This listener gets device commands, connect and offline notices, server and peer channel
        // text, and video status and start or no-video notices.
        this.liveCallback = iCallback;
    }

    public AbstractCallbacks getLiveCallback() {
        return liveCallback;
    }

    /**
     * 设置接收消息监听
     */
    public void setMessageListener(PushCallback listener) {
        // This listener gets only device commands and connect and offline notices.
        this.messageListener = listener;
    }

    /**
     * 获取接收消息监听
     */
    public PushCallback getMessageListener() {
        return messageListener;
    }

    /**
     * 设置设备是否在线
     *
     * @param onlineState 返回在线结果
     */
    public void setOnline(boolean onlineState) {
        // Public because callers may also set it. The Connect and Offline events overwrite it.
        online = onlineState;
    }

    /**
     * 发送命令消息
     *
     * @param type  命令
     * @param value 值
     */
    private void sendCommandWithValue(String type, Object value) {
        // Builds {"command": type, "value": value, "timestamp": seconds}. For example,
        // setPtzDirection(2) sends command "set_PTZ" with value 2.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("command", type);
            jsonObject.put("value", value);
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            sendMessage(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendCommand(String command) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("command", command);
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            sendMessage(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Messages sent while offline are logged and lost. Nothing is queued for resending.
     */
    private void sendMessage(String string) {
        if (isOnline())
            this.liveSdk.sendMessage(getDeviceId(), string);
        else
            Logger.warn(logTag, "messageSendString: 离线");
    }

    /**
     * 解析消息命令
     */
    private void handleIncomingMessage(String msgString) {
        // Only text starting with '{' or '[' is parsed. A top-level array passes this check but is
        // rejected by the JSONObject constructor, and the JSONException is caught below. A missing
        // "command" key also throws there, so nothing is dispatched.
        Log.d(logTag, "Message或者Notify数据接收回调:\n" + msgString);
        if (msgString == null || (!msgString.startsWith("{") && !msgString.startsWith("[")))
            return;
        try {
            //转换成为json对象.
            JSONObject msgObject = new JSONObject(msgString);
            //获取消息命令
            String commands = msgObject.getString("command");
            if (!TextUtils.isEmpty(commands)) {
                //监听回调
                dispatchCommand(commands, msgObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 回调监听
     *
     * @param command
     * @param msgObject
     * @throws JSONException
     */
    private void dispatchCommand(String command, JSONObject msgObject) throws JSONException {
        // Both listeners receive the same JSONObject instance, the message listener first.
        if (getMessageListener() != null)
            getMessageListener().onCommand(command, msgObject);
        if (getLiveCallback() != null)
            getLiveCallback().onCommand(command, msgObject);
    }

    /**
     * 设备是否在线
     *
     * @return 是否在线
     */
    public boolean isOnline() {
        return online;
    }

    /**
     * 断线回调
     */
    private void onOffline() {
        // Both listeners are told, the message listener first. The playback callback is not.
        if (getMessageListener() != null)
            getMessageListener().onOffline(); //通知对方离线
        if (getLiveCallback() != null)
            getLiveCallback().onOffline();   //通知对方离线
    }

    /**
     * 连接回调
     */
    private void notifyConnected() {
        if (getMessageListener() != null)
            getMessageListener().onConnected();  //通知对方--在线
        if (getLiveCallback() != null)
            getLiveCallback().onConnected();   //通知对方--在线
    }

    /**
     * 没有视频回调
     */
    private void notifyNoVideo() {
        // Goes to the live and playback callbacks only, not to the message listener.
        if (getLiveCallback() != null)
            getLiveCallback().onNoVideo();
        if (getPlaybackCallback() != null)
            getPlaybackCallback().onNoVideo();
    }

    /**
     * 有视频回调
     */
    private void notifyVideoStarted() {
        if (getLiveCallback() != null)
            getLiveCallback().onVideoStarted();
        if (getPlaybackCallback() != null)
            getPlaybackCallback().onVideoStarted();
    }

    /**
     * 是否播放中
     *
     * @return 播放结果
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * 设备是否在播放
     *
     * @param status 播放结果
     */
    public void setPlaying(boolean status) {
        this.playing = status;
    }

    /**
     * 设置视频清晰度
     *
     * @param mode 清晰度模式
     * @param w    自定义分辨率宽度
     * @param h    自定义分辨率高度
     */
    public void setVideoDefinition(int mode, int w, int h) {
        // The device receives the mode plus a custom width and height in a single message.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("command", "set_video_definition");
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            jsonObject.put("mode", mode);
            jsonObject.put("width", w);
            jsonObject.put("height", h);
            sendJsonObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除SD卡
     */
    public void cleanSdcard() {
        sendCommand("clean_sdcard");
    }

    /**
     * 获取设备支持哪些清晰度
     */
    public void getVideoDefinition() {
        sendCommand("get_video_definition");
    }

    /**
     * 获取镜像设置
     */
    public void getMirror() {
        sendCommand("get_mirror");
    }

    /**
     * 发送 mir 设置
     *
     * @param isTurnEnabled 是否启用
     * @param value         级别
     */
    public void setMirrorLevel(boolean isTurnEnabled, int value) {
        // Sends enable and level under the command "mir". This is separate from set_mirror, which
        // setMirrorFlags sends.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("command", "mir");
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            jsonObject.put("enable", isTurnEnabled);
            jsonObject.put("level", value);
            sendMessage(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置PIR的灵敏度
     *
     * @param enable
     * @param level
     * @param sensor
     */
    public void setPirDetection(boolean enable, int level, boolean[] sensor) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("command", "pir");
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            jsonObject.put("enable", enable);
            jsonObject.put("level", level);
            // Each boolean becomes one JSON element in order; for example, {true,false} is sent as
            // [true,false].
            jsonObject.put("sensor", new JSONArray(sensor));
            sendMessage(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 录像设置
     *
     * @param enable 是否启用
     * @param value  级别
     */
    public void setRecordEnabled(boolean enable, int value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("command", "set_record");
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            jsonObject.put("enable", enable);
            jsonObject.put("level", value);
            sendMessage(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送设置，让服务器同步设置
     */
    public void syncSettings() {
        sendCommand("sync_setting");
    }

    /**
     * 同步时间
     */
    public void syncTime() {
        // Formats the local time using the default locale and time zone.
        String systemTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
                Locale.getDefault()).format(new Date());
        long timeZone = getTimeZoneOffsetHours(TimeZone.getDefault());
        // The value is the local time as yyyy/MM/dd HH:mm:ss, then a space, then the whole-hour
        // offset in force now (daylight saving included), e.g. " 8" at the end in a UTC+8 zone.
        String message = systemTime + " " + timeZone;
        // The combined string travels as the "value" field of a sync_time command.
        sendCommandWithValue("sync_time", message);
    }

    /**
     * 获取时区
     *
     * @param timeZone 时区
     * @return 时区偏移的小时数
     */
    private long getTimeZoneOffsetHours(TimeZone timeZone) {
        // 获取时区当前的毫秒数（含夏令时）
        long offsetMillis = timeZone.getOffset(System.currentTimeMillis());

        // 转换成小时
        return TimeUnit.MILLISECONDS.toHours(offsetMillis);
    }

    /**
     * 设置音频开关
     *
     * @param enable 开关是否启用
     */
    public void setAudioEnabled(boolean enable) {
        // Applies one flag to both the microphone and the speaker on channel 0.
        liveSdk.setAudioInOut(getDeviceId(), 0, enable, enable);
    }

    /**
     * 设置音频输入和输出
     * AudioInput:麦克风开关（说话）
     * AudioOutput：听筒开关（听）
     */
    public void setAudioChannels(boolean audioInput, boolean audioOutput) {
        // Applies the two flags separately on live channel 0.
        liveSdk.setAudioInOut(getDeviceId(), 0, audioInput, audioOutput);
    }

    /**
     * 获取回放视频播放窗口
     *
     * @return 视频播放窗口
     */
    public SurfaceView getPlaybackView() {
        // The view is not kept in any field, so releaseSurfaceView does not release it and the
        // caller must manage it.
        return SurfaceViewHelper.create("view-playback");
    }

    /**
     * 暂停回放
     */

    public void pausePlayback() {
        // Sends play=false. Nothing in this class sends play=true for the same command.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "play_pause_back_video");
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            jsonObject.put("play", false);
            sendJsonObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换流视频
     *
     * @param streamMode 流视频模式
     */
    public void setStreamMode(int streamMode) {
        // The mode is saved for the next playLive and also applied to the SDK at once.
        this.streamMode = streamMode;
        liveSdk.setStreamMode(streamMode);
    }

    /**
     * 构建和发送自定义消息
     *
     * @param json JSON 对象
     */
    private void sendJsonObject(JSONObject json) {
        // Shares sendMessage's rule of sending only while online.
        sendMessage(json.toString());
    }

    // 事件监听
    @Override
    public void onEvent(String event, String data, String capID) {
        // event and capID are dereferenced below, so both must be non-null.
        Log.d("KH", "event: " + event);
        Log.d("KH", "data:" + data);
        Log.d("KH", "capID:" + capID);
        //防止乱收消息
        if (event.equals("VideoStatus") && !capID.equals(this.deviceId)) {
            // Only VideoStatus is filtered by device id. Every other event is handled whatever
            // capID it carries.
            Log.w(logTag, "return !!! -> " + "event: " + event + ";" + "capID=" + capID + ";data=" + data + ";currentDevId=" + this.deviceId);
            return;
        }

        // Event names not listed here fall through and are ignored.
        switch (event) {
            case "Reject":
                Log.e(logTag, "event: 设备拒绝连接");
                showToast(appContext, "设备拒绝连接");
                break;
            // The flag is cleared before the listeners run, so isOnline() is already false inside
            // them.
            case "Offline":
                Log.e(logTag, "event: 离线");
                setOnline(false);
                onOffline();
                break;
            case "Notify":
            case "Message":
                handleIncomingMessage(data); //自定义消息处理
                break;
            // Both flags are set before the listeners run, which lets startRecording succeed from
            // within onConnected.
            case "Connect":
                setOnline(true);     //设置在线
                setPlaying(true);    //设置播放
                notifyConnected();   //通知设备连接成功
                break;
            case "Login":
                // 设备服务登录结果
                liveSdk.stop();
                break;
            case "Logout":
                // 设备服务注销
                Log.w(logTag, "event: 注销");
                liveSdk.stop();
                break;
            case "PeerInfo":
                //信息改变接收广播
                notifyVideoStarted(); //视频时通知
                // data is a query string parsed by parseQueryParams. A peer value longer than 12
                // characters is cut to its last 6, so a 20-character peer is shown as "****"
                // followed by its final 6 characters. Values of 12 characters or fewer are shown
                // whole.
                Map<String, String> map = parseQueryParams(data);
                map.put("netType", NetUtils.getNetworkType(this.appContext));
                map.put("TMobile", NetUtils.getCarrierName(this.appContext));
                String peerString = map.get("peer");
                if (peerString != null && peerString.length() > 12) {
                    peerString = peerString.substring(peerString.length() - 6);
                }

                // The server case reports only the channel type, through onServerChannelInfo.
                // Every other capID produces the longer peer and address text for onPeerInfo.
                if ("pgConnectSvr".equals(capID)) {
                    //表示已连接上P2P服务器。
                    String through = map.get("through");
                    String info = String.format("手机通道类型: " + "%s(%s)。\n",
                            through, NetUtils.describeChannel(through));
                    if (getLiveCallback() != null)
                        getLiveCallback().onServerChannelInfo(info);
                } else {
                    String info = String.format("节点：****%s;\n通道类型: %s(%s);\nP2P服务器地址: %s;\n本端登录地址: %s;\n对端登录地址: %s;\n" +
                                    "本端通道地址: %s;\n对端通道地址: %s;\n对端私网地址: %s。\n",
                            peerString, map.get("through"), NetUtils.describeChannel(map.get("through")),
                            map.get("proxy"), map.get("addrlcl"), map.get("addrrmt"),
                            map.get("tunnellcl"), map.get("tunnelrmt"), map.get("privatermt")
                    );
                    String through = map.get("through");
                    if (getLiveCallback() != null)
                        getLiveCallback().onPeerInfo(info, NetUtils.describeChannel(through));
                }
                break;
            case "VideoStatus":
                // Skipped while offline. The bitrate, frmrate, frmplay and frmkeycount fields must
                // all be present integers, or Integer.valueOf throws out of onEvent. frmtotal is
                // only shown as text, so a missing value shows as "null".
                if (isOnline()) {
                    Map<String, String> map2 = parseQueryParams(data);
                    int bitrate = Integer.valueOf(map2.get("bitrate"));
                    int frmrate = Integer.valueOf(map2.get("frmrate"));
                    int frmplay = Integer.valueOf(map2.get("frmplay"));
                    int frmkeycount = Integer.valueOf(map2.get("frmkeycount"));
                    String info2 = String.format("帧率: %s;\n码率(bps): %s;\n关键帧计数: %s;\n回放的视频文件的总帧数: %s;", map2.get("frmrate"),
                            map2.get("bitrate"), map2.get("frmkeycount"),
                            map2.get("frmtotal"));
                    if (getLiveCallback() != null)
                        getLiveCallback().onVideoStatus(info2, bitrate, frmrate, frmplay, frmkeycount);

                    // Both counts must be at most zero to mean no video. For example,
                    // frmkeycount=0 with frmplay=0 reports no video, while frmkeycount=3 with
                    // frmplay=0 reports video started.
                    if (frmkeycount <= 0 && frmplay <= 0) {
                        notifyNoVideo();
                        break;
                    }
                    if (!isOnline()) {
                        setOnline(true);  //设置设备的在线状态
                        notifyConnected();   //通知连接成功
                    }
                    notifyVideoStarted(); //视频时通知
                }
                break;
            case "VideoCameraReply":
                // Returns before any toast, so preview snapshots stay silent.
                if (data.endsWith("IMG_PreView.jpg")) {
                    return;// 过滤预览拍照结果
                }
                Map<String, String> map1 = parseQueryParams(data);
                String error = map1.get("error");
                // Only an error value of exactly "0" counts as success. With scoped storage the
                // gallery copy decides which message is shown. Otherwise a media scan runs and the
                // success message always appears.
                if (error != null && error.equals("0")) {
                    String path = map1.get("path");
                    boolean imageSaved = true;
                    if (ScopedStorage.supportsScopedStorage()) {
                        imageSaved = albumStore.saveImageToGallery(path);
                    } else {
                        localFileStore.scanMediaFile(path);// 通知系统媒体库刷新缩略图
                    }
                    showToast(appContext, imageSaved ? "已保存至相册" : "拍照失败，请检查存储权限和网络质量");
                } else {
                    showToast(appContext, "拍照失败，请检查存储权限和网络质量");
                }
                break;
            case "ForwardAllocReply":
                Log.i(logTag, "event: 分配视频转发资源返回结果 = " + data);
                break;
            case "RecordStopVideo":
                Map<String, String> map2 = parseQueryParams(data);
                String error2 = map2.get("error");
                String path2 = map2.get("path");
                // Saving needs error "0", a path and a file that exists on the phone. If the file
                // is missing, the result is only logged with no toast. The failure message shows
                // the raw error value, or "null" when it is absent.
                if (error2 != null && error2.equals("0") && path2 != null) {
                    if (new File(path2).exists()) {
                        boolean videoSaved = true;
                        if (ScopedStorage.supportsScopedStorage()) {
                            videoSaved = albumStore.saveVideoToGallery(path2);
                        } else {
                            localFileStore.scanMediaFile(path2); //通知媒体库刷新缩略图
                        }
                        showToast(appContext, videoSaved ? "录像已保存" : "保存录像失败");
                    } else {
                        Log.e(logTag, "录制结束，error=0，但手机上没有录制文件");
                    }
                } else {
                    showToast(appContext, "保存录像失败:" + error2);
                }
                break;
            case "LanScanResult":
                Log.i(logTag, "event: 局域网搜索结果 = " + data);
                break;
            case "FileFinish":
                Log.d("FileFinish", "data:" + data);
                // Raised both by a FileFinish event and by a failed requestPlaybackList.
                handleFileFinish();
                break;
        }
    }

    private void handleFileFinish() {
        // The callback is kept after it fires, so every later FileFinish calls it again until it
        // is replaced.
        if (downloadCallback != null) {
            downloadCallback.onFileFinished();
        }
    }

    /**
     * 退出回放
     */
    public void exitPlayback() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Like the other playback commands, this is sent only while the online flag is set.
            jsonObject.put("command", "exit_back_video");
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            sendJsonObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求列表
     */
    public void requestPlaybackList(final StartCallback callback) {
        // The callback replaces any earlier one and is invoked when a FileFinish event arrives, or
        // at once when the request can't be made.
        this.downloadCallback = callback;
        try {
            // The downloaded list goes to the per-device backup path, the same file that
            // getVideoFilePaths reads afterwards.
            String backupTempFile = localFileStore.getBackupPath(getDeviceId());
            Logger.debug(logTag, "请求下载回放列表文件...");
            liveSdk.fileGet(getDeviceId(), backupTempFile, "/");
        } catch (Exception e) {
            e.printStackTrace();
            // 请求失败也通知调用方结束等待
            handleFileFinish();
        }
    }

    /**
     * 设置镜像倒转
     *
     * @param ishm 是否水平转
     * @param isvm 是否垂直转
     */
    public void setMirrorFlags(boolean ishm, boolean isvm) {
        // Horizontal is the high bit and vertical the low bit. For example, ishm=true and
        // isvm=false gives "10", which is 2; both true gives 3; neither gives 0.
        String ishmStr = ishm ? "1" : "0";
        String isvmStr = isvm ? "1" : "0";
        String bits = ishmStr + isvmStr;
        sendCommandWithValue("set_mirror", Integer.valueOf(bits, 2));
    }

    /**
     * 电话通话
     */
    public void setCallPhone(boolean enable) {
        //1开启通话 0关闭通话
        phoneCallActive = enable;
        // The device is told 1 or 0 first. Audio on channel 0 is then started or stopped, and talk
        // mode follows the same flag.
        sendCommandWithValue("call_phone", enable ? 1 : 0);
        if (enable) {
            liveSdk.startAudio(getDeviceId(), 0, "");
        } else {
            liveSdk.stopAudio(getDeviceId(), 0);
        }
        setTalkMode(enable);
    }

    /**
     * 对讲模式
     *
     * @param enable 是否启用
     */
    public void setTalkMode(boolean enable) {
        // setAudioEnabled passes its flag as both audio booleans to setAudioInOut. While talking both are false, and
        // when talking ends both are true.
        setAudioEnabled(!enable);
        // Runs after the audio flags change, on channel 0 of the current device.
        liveSdk.talk(getDeviceId(), 0, enable);
    }

    /**
     * 获取视频列表，从指定的文本文件中读取视频列表
     *
     * @return 视频文件名列表
     * @use 旧的方法
     */
    @Deprecated
    public List<String> getVideoFilePaths() {
        // Starts empty, so a missing device id or an IOException while reading gives an empty
        // list. Otherwise each line of the backup file becomes one entry.
        List<String> videoFiles = new ArrayList<>();  //视频文件对象
        try {
            if (!TextUtils.isEmpty(getDeviceId())) {
                String callbackVideoFilePath = localFileStore.getBackupPath(getDeviceId());
                Logger.debug(logTag, "callback video file path=" + callbackVideoFilePath);
                //获取回放文件里面的内容- 文件名字列表
                videoFiles = FileUtils.readLines(callbackVideoFilePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return videoFiles;
    }

    /**
     * 获取视频文件列表
     *
     * @param start 起始时间
     * @param end   结束时间
     * @return 视频数据列表
     */
    public List<VideoData> getVideosBetween(Calendar start, Calendar end) {
        // Both bounds are exclusive, so a file stamped exactly at start or end is left out. An
        // entry that throws is printed and skipped.
        List<VideoData> selected = new ArrayList<>();
        List<VideoData> videoList = getVideoList();
        Logger.info("Test", "搜索 start:" + formatCalendar(start));
        Logger.info("Test", "搜索 end:" + formatCalendar(end));
        for (int i = 0; i < videoList.size(); i++) {
            try {
                VideoData data = videoList.get(i);

                boolean isHere = data.getTime().after(start) && data.getTime().before(end);

                if (isHere) {
                    selected.add(data);
                    Logger.info("Test", "选择：" + data.getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return selected;
    }

    /**
     * 获取时间戳
     *
     * @param str 时间字符串
     * @return 时间戳
     * @throws RuntimeException 异常处理
     */
    private Calendar parseDateString(String str) throws RuntimeException {
        // Names containing '@' use the compact format. All others use the underscore format. Empty
        // or null input throws.
        Calendar time = null;

        if (TextUtils.isEmpty(str)) {
            throw new RuntimeException("日期数据NULL");
        }
        if (str.contains("@")) {
            time = parseDateWithAt(str);
        } else {
            time = parseUnderscoreDate(str);
        }

        return time;
    }

    private Calendar parseDateWithAt(final String str) throws RuntimeException {
        Calendar time;
        // Only the text before the first '@' is parsed, as eight date digits, a dash and six time
        // digits, in the default time zone. The second formatter exists only for the log line.
        String[] dividedDateTime = str.split("@");
        String dateAndTime = dividedDateTime[0];
        Logger.debug(logTag, "将格式化解析：" + dateAndTime);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
            Date date = sdf.parse(dateAndTime);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String format = formatter.format(date);
            Logger.info(logTag, "重新格式化：" + format);

            time = Calendar.getInstance();
            time.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
            throw new RuntimeException("日期数据解析错误");
        }
        return time;
    }

    private Calendar parseUnderscoreDate(final String str) throws RuntimeException {
        Calendar time = null;
        // The name needs more than three '_' parts. The first part must be year-month-day and the
        // second hour-minute-second, each split into exactly three '-' pieces. Non-numeric pieces
        // throw NumberFormatException, which is also a RuntimeException.
        String parts[] = str.split("_");
        if (parts.length > 3) {
            String dateParts[] = parts[0].split("-");
            String timeParts[] = parts[1].split("-");

            if (dateParts.length == 3 && timeParts.length == 3) {
                int year = Integer.parseInt(dateParts[0]);
                int month = Integer.parseInt(dateParts[1]);
                int day = Integer.parseInt(dateParts[2]);
                int h = Integer.parseInt(timeParts[0]);
                int m = Integer.parseInt(timeParts[1]);
                int s = Integer.parseInt(timeParts[2]);
                time = Calendar.getInstance();
                // The month is lowered by one because Calendar counts months from zero.
                time.set(year, month - 1, day, h, m, s);
                String formatName = formatCalendar(time);
                Logger.debug(logTag, "formatName:" + formatName);
            } else {
                throw new RuntimeException("日期数据解析错误");
            }
        } else {
            throw new RuntimeException("日期数据解析错误");
        }
        return time;
    }

    /**
     * Used only to build log text in the search and parse methods.
     */
    private String formatCalendar(Calendar time) {
        return DateUtils.formatCalendar(time);
    }

    /**
     * Toast提示
     *
     * @param context 视频播放上下文
     * @param text    提示内容
     */
    public void showToast(Context context, String text) {
        // Uses the long duration, and the text is set after creation. The context passed in, not
        // appContext, owns the toast.
        Toast toastStart = Toast.makeText(context, "", Toast.LENGTH_LONG);
        toastStart.setText(text);
        toastStart.show();
    }

    /**
     * 获取同步的录像文件列表
     *
     * @return 录像文件列表
     * @use 返回视频列表
     */
    public List<VideoData> getVideoList() {
        // Entries keep the order of the file's lines. Lines whose date can't be parsed are logged
        // and dropped, so the result can be shorter than the file.
        List<String> videoFiles = getVideoFilePaths();
        List<VideoData> videoDepository = new ArrayList<>();
        if (videoFiles == null || videoFiles.isEmpty()) {
            return videoDepository;
        }
        for (String videoFile : videoFiles) {
            try {
                VideoData data = new VideoData(videoFile, parseDateString(videoFile));
                videoDepository.add(data);
            } catch (Exception e) {
                Logger.warn(logTag, e.getMessage() + ":" + videoFile);
            }
        }
        return videoDepository;
    }

    /**
     * 云台控制，只发送0到5的指令
     *
     * @param PtzCtl 云台指令
     */
    public synchronized void setPtzDirection(int PtzCtl) {
        // Values outside 0 to 5 return silently; for example, 6 sends nothing.
        if (PtzCtl < 0 || PtzCtl > 5) {
            return;
        }
        sendCommandWithValue("set_PTZ", PtzCtl);
    }

    private void releaseSurfaceView() {
        // 界面销毁时清理资源
        Log.d(logTag, "释放资源");
        // Only a surface that currently has a parent is released. A surface never attached is left
        // in place, and liveSurface keeps it.
        if (this.liveSurface != null && this.liveSurface.getParent() != null) {
            SurfaceView iView = this.liveSurface;
            ViewGroup viewGroup = (ViewGroup) this.liveSurface.getParent();
            // Clearing the whole parent also removes any other views that shared that container.
            viewGroup.removeAllViews();
            viewGroup.removeView(iView);
            viewGroup.removeAllViews();
            //移除surfaceView
            SurfaceViewHelper.release(this.liveSurface);
            Log.i(logTag, "Release SurfaceView");
            // Cleared so that attachSurfaceView and playLive treat the surface as absent from now
            // on.
            this.liveSurface = null;
        }
    }

    /**
     * 将播放度放添加到视频容器中
     *
     * @param surface_liveView 视频容器
     */
    public void attachSurfaceView(ViewGroup surface_liveView) {
        // Android refuses to add a view that already has a parent, so the previous container is
        // emptied first. Its other children are removed too.
        if (this.liveSurface != null) {
            if (this.liveSurface.getParent() != null) {
                ((ViewGroup) this.liveSurface.getParent()).removeAllViews();
            }
            surface_liveView.addView(this.liveSurface);
        } else {
            Logger.error(logTag, "surface view not init.");
        }
    }

    /**
     * Camera抓拍图像
     */
    public String takeSnapshot(Context context) {
        // The gallery or app-private path is chosen by the same scoped-storage test that
        // startRecording uses.
        if (!isOnline()) {
            return null; //离线不可以执行
        }
        String iapPath = null;
        try {
            if (ScopedStorage.supportsScopedStorage()) {
                iapPath = albumStore.getImagePath(getDeviceType());
            } else {
                iapPath = localFileStore.getImagePath(getDeviceType());
            }

            // A nonzero SDK code is only logged. The path is still returned, as the existing note
            // below says.
            int liveSdkError = this.liveSdk.cameraSnapshot(getDeviceId(), 0, iapPath);
            if (liveSdkError != 0) {
                Logger.error(logTag, "拍照出错" + liveSdkError);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The path is returned whenever it was built, even if cameraSnapshot reported an error code. Null means
        // offline, or that building the path threw IOException.
        return iapPath;
    }

    /**
     * 抓拍预览图
     */
    public void refreshStorage() {
        if (!isOnline()) {
            return; //离线不可以执行
        }
        try {
            // Always uses the app-private preview path, whatever storage mode applies, and ignores
            // the SDK result code.
            String previewPath = localFileStore.getPreviewPath(getDeviceId());
            this.liveSdk.cameraSnapshot(getDeviceId(), 0, previewPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置视频质量
     *
     * @param qosRttAdjust 视频流质量调节
     * @param flowLimit    码率限制
     * @param fps          帧率限制
     */
    public void setVideoQuality(final int qosRttAdjust, final int flowLimit, final int fps) {
        // Passed straight to the SDK with no online check and no device id.
        this.liveSdk.setVideoQuality(qosRttAdjust, flowLimit, fps);
    }

    //开录
    public boolean startRecording() {
        // A second call while recording returns false and leaves the running recording untouched.
        if (recording) {
            Logger.error(logTag, "已经在录制,无需重复启动录制。"
            );
            return false;
        }
        if (isOnline() && isPlaying()) {
            try {
                String videoPath;
                if (ScopedStorage.supportsScopedStorage()) {
                    videoPath = albumStore.getVideoPath(getDeviceType());
                } else {
                    videoPath = localFileStore.getVideoPath(getDeviceType());
                }

                // Uses the deviceId field directly and a path chosen by scoped-storage support.
                int liveSdkError = this.liveSdk.startRecord(deviceId, videoPath, 0, phoneCallActive ? 0 : -1);
                // recording becomes true only when startRecord returns 0. Every other path below resets it
                // to false.
                if (liveSdkError == 0) {
                    recording = true;
                    return true;
                } else {
                    Logger.error(logTag, "启动录制错误码：" + liveSdkError);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Logger.error(logTag, "设备离线或者已暂停，所以不录制。");
        }
        recording = false;
        return false;
    }

    // 结束录像
    public void stopRecording() {
        // stopRecord is called only while recording. The flag ends false either way, so a later
        // startRecording can run.
        if (recording) {
            if (liveSdk != null) {
                this.liveSdk.stopRecord(getDeviceId());// 停止录像
            } else {
                Logger.error(logTag, "myLiveSdk是null，无法停止录制。");
            }
        }
        recording = false;
    }

    /**
     * 获取回放界面监听器
     */
    public LifecycleCallback getPlaybackCallback() {
        // This callback receives only the video-started and no-video notices.
        return playbackCallback;
    }

    /**
     * 设置播放界面监听器
     *
     * @param iCallback 监听接口
     */
    public void setPlaybackCallback(LifecycleCallback iCallback) {
        // Replaces any earlier playback listener. Passing null stops those notices.
        this.playbackCallback = iCallback;
    }

}
