/*
 * 代替：P2P SDK 的客户端 p2p.sdk.core.client.P2PClient（外部库，拿不到）和它背后的摄像机。
 * 不走网络：摄像机是内存里的一张表（编号、是否在线、设置、镜像位、清晰度、云台方向、对讲与音频开关、录像文件名），
 * 命令在本地按摄像机的方式应答；事件用主线程 Handler 投递给回调。
 * 测试或启动器用 addCamera 加摄像机，用 postEvent 投递一个事件。
 */
package p2p.sdk.core.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class P2PClient {
    public static final int ERR_OFFLINE = 6;
    public static final int ERR_PARAM = 2;
    public static final int ERR_IO = 9;

    /**
     * SDK 事件：事件名、数据（多为 a=1&b=2 形式）、对端编号
     */
    public interface EventCallback {
        void onEvent(String event, String data, String capID);
    }

    /**
     * 表中的一台摄像机
     */
    public static class Camera {
        public final String id;
        public volatile boolean online;
        public final List<String> recordings = Collections.synchronizedList(new ArrayList<>());
        // 镜像位：高位水平（画面镜像），低位垂直（声音）
        public int mirror = 0;
        public int mode = 11;
        public int width = 1920;
        public int height = 1080;
        // 云台最近一次转动方向（set_PTZ 的值），-1 为未转动
        public int ptz = -1;
        // 手机端音频：麦克风送出（对讲）、扬声器播放，以及是否在对讲
        public volatile boolean audioInput = true;
        public volatile boolean audioOutput = true;
        public volatile boolean talking = false;
        public final JSONObject settings;

        Camera(String id, boolean online) {
            this.id = id;
            this.online = online;
            try {
                settings = new JSONObject()
                        .put("syncTime", "")
                        .put("record", new JSONObject().put("value", 1).put("sdcard", true).put("enable", true))
                        .put("rx", new JSONObject().put("value", 1).put("enable", true))
                        .put("rt", new JSONObject().put("value", 1).put("enable", true)
                                .put("sensors", new JSONArray().put(true).put(true).put(true)).put("sensor", true))
                        .put("storage", new JSONObject().put("totalSpace", 29.5).put("availableSpace", 12.25))
                        .put("deviceInfo", new JSONObject().put("wifi", "HomeWiFi").put("ip", "127.0.0.1")
                                .put("mac", "a0:b1:c2:d3:e4:f5").put("firmwareVersion", "1.0.3")
                                .put("hardwareVersion", "1.0").put("model", "C1").put("type", "cam"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * 摄像机对一条 JSON 命令的应答："command" 原样带回，附上存储的状态
         */
        synchronized JSONObject answer(JSONObject request) throws JSONException {
            String command = request.getString("command");
            JSONObject reply = new JSONObject().put("command", command);
            switch (command) {
                case "set_mirror":
                    mirror = request.getInt("value");
                case "get_mirror":
                    reply.put("value", mirror);
                    break;
                case "set_video_definition":
                    mode = request.getInt("mode");
                    width = request.getInt("width");
                    height = request.getInt("height");
                    reply.put("result", true);
                case "get_video_definition":
                    reply.put("mode", mode).put("width", width).put("height", height);
                    break;
                case "sync_setting":
                    reply.put("settings", new JSONObject(settings.toString()));
                    break;
                case "sync_time":
                    settings.put("syncTime", request.getString("value"));
                    reply.put("value", request.getString("value"));
                    break;
                case "set_record":
                    settings.getJSONObject("record").put("enable", request.getBoolean("enable"))
                            .put("value", request.getInt("level"));
                    break;
                case "mir":
                    settings.getJSONObject("rx").put("enable", request.getBoolean("enable"))
                            .put("value", request.getInt("level"));
                    break;
                case "pir":
                    settings.getJSONObject("rt").put("enable", request.getBoolean("enable"))
                            .put("value", request.getInt("level")).put("sensors", request.getJSONArray("sensor"));
                    break;
                case "set_PTZ":
                    ptz = request.getInt("value");
                    reply.put("value", ptz);
                    break;
                case "clean_sdcard":
                    recordings.clear();
                    JSONObject storage = settings.getJSONObject("storage");
                    storage.put("availableSpace", storage.getDouble("totalSpace"));
                    break;
                default:
                    if (request.has("value")) {
                        reply.put("value", request.get("value"));
                    }
                    break;
            }
            return reply;
        }
    }

    private static final Map<String, Camera> cameras = new ConcurrentHashMap<>();
    private static final List<P2PClient> clients = new CopyOnWriteArrayList<>();

    private volatile EventCallback callback;
    private boolean initialized = false;
    private final Set<String> connected = ConcurrentHashMap.newKeySet();
    // 正在出视频的对端（直播 0 或回放 10）
    private final Set<String> videos = ConcurrentHashMap.newKeySet();
    private final Set<String> audios = ConcurrentHashMap.newKeySet();
    private final Map<String, String> records = new ConcurrentHashMap<>();
    private int streamMode = 0;
    private final int[] videoQuality = new int[3];

    public P2PClient() {
        clients.add(this);
    }

    /**
     * 加一台摄像机（同号替换），带 SD 卡上的录像文件名
     */
    public static Camera addCamera(String id, boolean online, String... recordings) {
        Camera camera = new Camera(id, online);
        Collections.addAll(camera.recordings, recordings);
        cameras.put(id, camera);
        return camera;
    }

    /**
     * 向所有设置了回调的客户端投递一个事件
     */
    public static void postEvent(String event, String data, String capID) {
        for (P2PClient client : clients) {
            client.post(event, data, capID);
        }
    }

    private void post(String event, String data, String capID) {
        new Handler(Looper.getMainLooper()).post(() -> {
            EventCallback cb = callback;
            if (cb != null) {
                cb.onEvent(event, data, capID);
            }
        });
    }

    private Camera onlineCamera(String id) {
        Camera camera = id == null ? null : cameras.get(id);
        return camera != null && camera.online ? camera : null;
    }

    public synchronized int initialize(String user, String password, String server, String relay,
                                       int mode, String param, Context context) {
        if (server == null || context == null) {
            return ERR_PARAM;
        }
        initialized = true;
        return 0;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public void setCallback(EventCallback callback) {
        this.callback = callback;
    }

    public String getVersion() {
        return "1.0.0-standin";
    }

    /**
     * 连接对端：在线投递 Connect，离线投递 Offline；已连接时不再投递
     */
    public int connect(String id) {
        if (onlineCamera(id) == null) {
            post("Offline", "", id);
            return ERR_OFFLINE;
        }
        if (connected.add(id)) {
            post("Connect", "", id);
        }
        return 0;
    }

    /**
     * 查询在线状态（0 为在线）；未连接的对端同时按 connect 投递 Connect 或 Offline
     */
    public int checkStatus(String id) {
        return connect(id);
    }

    public void disconnect(String id) {
        connected.remove(id);
        videos.remove(id);
        audios.remove(id);
        records.remove(id);
    }

    /**
     * 停止本客户端全部音视频
     */
    public void stop() {
        videos.clear();
        audios.clear();
    }

    public void release() {
        callback = null;
        connected.clear();
        stop();
        records.clear();
        clients.remove(this);
    }

    /**
     * 向对端发送消息；摄像机的应答以 Message 事件回来
     */
    public int sendMessage(String id, String message) {
        Camera camera = onlineCamera(id);
        if (camera == null) {
            return ERR_OFFLINE;
        }
        try {
            post("Message", camera.answer(new JSONObject(message)).toString(), id);
            return 0;
        } catch (JSONException e) {
            return ERR_PARAM;
        }
    }

    public synchronized void setStreamMode(int mode) {
        streamMode = mode;
    }

    /**
     * 开始视频：投递 PeerInfo（通道信息）和 VideoStatus（帧统计）
     */
    public int startVideo(String id, int mode, String param, SurfaceView view) {
        if (onlineCamera(id) == null) {
            post("Offline", "", id);
            return ERR_OFFLINE;
        }
        videos.add(id);
        post("PeerInfo", "peer=PEER-" + id + "&through=1&proxy=127.0.0.1:7781&addrlcl=127.0.0.1:5001"
                + "&addrrmt=127.0.0.1:5002&tunnellcl=127.0.0.1:5003&tunnelrmt=127.0.0.1:5004&privatermt=127.0.0.1:5005", id);
        post("VideoStatus", "bitrate=512000&frmrate=15&frmplay=15&frmkeycount=1&frmtotal=0", id);
        return 0;
    }

    public void stopVideo(String id, int mode) {
        videos.remove(id);
    }

    public int startAudio(String id, int mode, String param) {
        if (onlineCamera(id) == null) {
            return ERR_OFFLINE;
        }
        audios.add(id);
        return 0;
    }

    public void stopAudio(String id, int mode) {
        audios.remove(id);
    }

    public synchronized void setAudioInOut(String id, int mode, boolean input, boolean output) {
        Camera camera = cameras.get(id);
        if (camera != null) {
            camera.audioInput = input;
            camera.audioOutput = output;
        }
    }

    public synchronized void talk(String id, int mode, boolean enable) {
        Camera camera = cameras.get(id);
        if (camera != null) {
            camera.talking = enable && audios.contains(id);
        }
    }

    public synchronized void setVideoQuality(int qosRttAdjust, int flowLimit, int fps) {
        videoQuality[0] = qosRttAdjust;
        videoQuality[1] = flowLimit;
        videoQuality[2] = fps;
    }

    /**
     * 摄像机抓拍，图片写到 path，结果以 VideoCameraReply 事件回来
     */
    public int cameraSnapshot(String id, int mode, String path) {
        if (onlineCamera(id) == null) {
            return ERR_OFFLINE;
        }
        Bitmap bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        int error = 0;
        try (OutputStream out = open(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            error = ERR_IO;
        }
        post("VideoCameraReply", "error=" + error + "&path=" + path, id);
        return error;
    }

    /**
     * 开始录像到 path，需正在出视频
     */
    public int startRecord(String id, String path, int mode, int audio) {
        if (onlineCamera(id) == null || !videos.contains(id)) {
            return ERR_OFFLINE;
        }
        try (OutputStream out = open(path)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        } catch (IOException e) {
            return ERR_IO;
        }
        records.put(id, path);
        return 0;
    }

    /**
     * 结束录像，结果以 RecordStopVideo 事件回来
     */
    public void stopRecord(String id) {
        String path = records.remove(id);
        if (path != null) {
            post("RecordStopVideo", "error=0&path=" + path, id);
        }
    }

    /**
     * 取对端文件：录像文件名逐行写到 localPath，完成后投递 FileFinish
     */
    public int fileGet(String id, String localPath, String remotePath) {
        Camera camera = onlineCamera(id);
        if (camera == null) {
            return ERR_OFFLINE;
        }
        try (OutputStream out = open(localPath)) {
            synchronized (camera.recordings) {
                for (String name : camera.recordings) {
                    out.write((name + "\n").getBytes("UTF-8"));
                }
            }
        } catch (IOException e) {
            return ERR_IO;
        }
        post("FileFinish", "path=" + localPath, id);
        return 0;
    }

    private static OutputStream open(String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        return new FileOutputStream(file);
    }
}
