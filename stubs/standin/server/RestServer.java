// Stand-in for the app's REST server and its P2P statistics server: a small HTTP server (JDK
// com.sun.net.httpserver) on a loopback port serving every endpoint of ApiService and WelsaniaClient
// on in-memory state (users by token, bound and shared devices, families, shares, message events and
// cloud videos, binding by serial, statistics) plus the media files of the cloud players. Answers
// are HTTP 200 with the X*Response JSON shapes; the business code is in the body (200, 201 while a
// bind is awaited, 405 for an unknown token, 418 for an existing family member, >= 400 with a
// message for errors). Run on its own: see README ("REST server stand-in").
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class RestServer {
    private static final Object[] NO_SUCH_API = {404, "接口不存在"};
    private static volatile RestServer current;

    private final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
            .create();
    private final HttpServer httpServer;

    // token -> phone, phone -> user
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    // 配网用的绑定 token -> phone
    private final Map<String, String> bindTokens = new HashMap<>();
    private final Set<String> usedLoginTokens = new HashSet<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Share> shares = new LinkedHashMap<>();
    private final List<Event> events = new ArrayList<>();
    private final Map<String, Integer> scores = new LinkedHashMap<>();
    private String loginPhone = "13800138000";
    private String loginAppVersion;
    private long nextId = 1;

    static class User {
        String phone;
        String name;
        List<Family> families = new ArrayList<>();
    }

    static class Family {
        String name;
        String phone;
    }

    static class Device {
        String deviceId;
        String title;
        String role = "owner";
        String wifi;
        String bindDate;
        String avatarUrl;
        transient String owner;
    }

    static class Share {
        String id;
        String deviceId;
        String deviceName;
        String phone;
        String name;
        boolean enable = true;
        String date;
    }

    static class Event {
        boolean read;
        String id;
        String title;
        String content;
        int eventType;
        String mediaUrl;
        String mediaName;
        String tag;
        String imgUrl;
        String imgName;
        String mediaExt;
        Date createDate;
        transient String deviceId;
    }

    /**
     * port 0 = any free port. The server is bound here and serves after start().
     */
    public RestServer(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", this::handle);
        httpServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "rest-server");
            t.setDaemon(true);
            return t;
        }));
    }

    public RestServer start() {
        httpServer.start();
        current = this;
        return this;
    }

    public void stop() {
        httpServer.stop(0);
        if (current == this) {
            current = null;
        }
    }

    /** The running server (the camera-AP stand-in reports bindings to it). */
    public static RestServer current() {
        return current;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/";
    }

    // ---------------------------------------------------------------- seeding

    /** A user with this phone; returns a new token for it. */
    public synchronized String addUser(String phone, String name) {
        User user = users.computeIfAbsent(phone, p -> new User());
        user.phone = phone;
        user.name = name;
        String token = "tk-" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return token;
    }

    /** The phone number the one-key login answers for (the phone's SIM); null: the operator finds none. */
    public synchronized void setLoginPhone(String phone) {
        loginPhone = phone;
    }

    /** The appVersion field of the last login request. */
    public synchronized String getLoginAppVersion() {
        return loginAppVersion;
    }

    /** The camera told by the AP set-up that it belongs to the holder of token (a bind token or a user token). */
    public synchronized boolean markBound(String serial, String token) {
        String phone = bindTokens.containsKey(token) ? bindTokens.get(token) : tokens.get(stripBearer(token));
        Device device = devices.get(serial);
        if (phone == null || (device != null && !phone.equals(device.owner))) {
            return false;
        }
        if (device == null) {
            device = new Device();
            device.deviceId = serial;
            device.title = "摄像头" + serial.substring(Math.max(0, serial.length() - 4));
            device.bindDate = now();
            device.owner = phone;
            devices.put(serial, device);
        }
        return true;
    }

    /** A camera uploads an event; with media it is also a cloud video. Returns its id. */
    public synchronized String addEvent(String deviceId, String title, String content, boolean withMedia, Date createDate) {
        Event event = new Event();
        event.id = "ev" + (nextId++);
        event.deviceId = deviceId;
        event.title = title;
        event.content = content;
        event.eventType = withMedia ? 1 : 0;
        event.tag = deviceId;
        event.createDate = createDate;
        event.imgName = event.id + ".jpg";
        event.imgUrl = getBaseUrl() + "media/" + event.imgName;
        if (withMedia) {
            event.mediaExt = "mp4";
            event.mediaName = event.id + ".mp4";
            event.mediaUrl = getBaseUrl() + "media/" + event.mediaName;
        }
        events.add(event);
        return event.id;
    }

    /** One P2P connection counted under its channel type. */
    public synchronized void addScore(String type, int count) {
        scores.merge(type, count, Integer::sum);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, List<String>> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            String auth = stripBearer(exchange.getRequestHeaders().getFirst("Authorization"));
            if (path.startsWith("/media/")) {
                serveMedia(exchange, auth, path.substring("/media/".length()));
                return;
            }
            Object[] answer;
            synchronized (this) {
                answer = route(path, params, auth);
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("code", answer[0]);
            body.put("message", answer[1]);
            body.put("timestamp", System.currentTimeMillis());
            if (answer.length > 2) {
                body.put("data", answer[2]);
            }
            // 业务结果在返回体的 code 里；只有不存在的接口是 HTTP 404
            send(exchange, answer == NO_SUCH_API ? 404 : 200, "application/json; charset=utf-8",
                    gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object[] route(String path, Map<String, List<String>> p, String auth) {
        if (path.equals("/api/login")) {
            return login(p);
        }
        if (path.equals("/api/stat")) {
            return stat();
        }
        if (!path.startsWith("/api/")) {
            return NO_SUCH_API;
        }
        User user = auth == null ? null : users.get(tokens.get(auth));
        if (user == null) {
            return err(405, "身份已过期，请重新登录");
        }
        switch (path) {
            case "/api/bind/token":
                return bindToken(user);
            case "/api/bind/check":
                return checkBinding(user, one(p, "sn"));
            case "/api/devices":
                return devices(user);
            case "/api/devices/delete":
                return deleteDevice(user, one(p, "deviceId"));
            case "/api/devices/rename":
                return renameDevice(user, one(p, "deviceId"), one(p, "title"));
            case "/api/shares/rename":
                return renameShareDevice(user, one(p, "shareId"), one(p, "title"));
            case "/api/shares/cancel":
                return cancelShare(user, one(p, "shareId"));
            case "/api/families":
                return ok(user.families);
            case "/api/families/add":
                return addFamily(user, one(p, "phone"), one(p, "name"));
            case "/api/families/delete":
                return deleteFamily(user, one(p, "phone"));
            case "/api/shares/add":
                return share(user, p.getOrDefault("phones", Collections.emptyList()), one(p, "deviceId"));
            case "/api/shares":
                return myShares(user, one(p, "deviceId"));
            case "/api/shares/delete":
                return deleteShare(user, one(p, "shareId"));
            case "/api/messages":
                return messages(user, null, null, null, p);
            case "/api/messages/read":
                return markAsRead(user, one(p, "id"));
            case "/api/cloud/videos":
                return messages(user, one(p, "deviceId"), one(p, "start"), one(p, "end"), p);
            default:
                return NO_SUCH_API;
        }
    }

    private Object[] login(Map<String, List<String>> p) {
        String loginToken = one(p, "loginToken");
        loginAppVersion = one(p, "appVersion");
        if (isEmpty(loginToken) || isEmpty(one(p, "sign")) || isEmpty(one(p, "operator"))) {
            return err(400, "登录参数错误");
        }
        if (!usedLoginTokens.add(loginToken)) {
            return err(401, "登录凭证已失效，请重新登录");
        }
        String phone = loginPhone;
        if (phone == null) {
            return err(403, "无法获取本机号码，请使用其他方式登录");
        }
        String name = users.containsKey(phone) ? users.get(phone).name : "用户" + phone.substring(Math.max(0, phone.length() - 4));
        return ok(token(addUser(phone, name), 7 * 24 * 3600, "Bearer"));
    }

    private Object[] stat() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : scores.entrySet()) {
            Map<String, Object> score = new LinkedHashMap<>();
            score.put("type", e.getKey());
            score.put("count", e.getValue());
            list.add(score);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("scores", list);
        return ok(data);
    }

    private Object[] bindToken(User user) {
        String bindToken = "bd-" + UUID.randomUUID().toString().substring(0, 8);
        bindTokens.put(bindToken, user.phone);
        return ok(token(bindToken, 600, "bind"));
    }

    private Object[] checkBinding(User user, String sn) {
        if (isEmpty(sn)) {
            return err(400, "缺少设备序列号");
        }
        Device device = devices.get(sn);
        if (device == null) {
            return err(201, "等待设备绑定");
        }
        return user.phone.equals(device.owner) ? ok(sn) : err(409, "该设备已被其他账号绑定");
    }

    private Object[] devices(User user) {
        List<Device> bind = new ArrayList<>();
        for (Device d : devices.values()) {
            if (user.phone.equals(d.owner)) {
                bind.add(d);
            }
        }
        List<Map<String, Object>> shareToMe = new ArrayList<>();
        for (Share s : shares.values()) {
            if (user.phone.equals(s.phone)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", s.id);
                m.put("date", s.date);
                m.put("deviceId", s.deviceId);
                m.put("deviceName", s.deviceName);
                m.put("enable", s.enable);
                shareToMe.add(m);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bind", bind);
        data.put("shareToMe", shareToMe);
        return ok(data);
    }

    private Device owned(User user, String deviceId) {
        Device d = deviceId == null ? null : devices.get(deviceId);
        return d != null && user.phone.equals(d.owner) ? d : null;
    }

    private Object[] deleteDevice(User user, String deviceId) {
        if (owned(user, deviceId) == null) {
            return err(404, "设备不存在");
        }
        devices.remove(deviceId);
        shares.values().removeIf(s -> s.deviceId.equals(deviceId));
        return ok(null);
    }

    private Object[] renameDevice(User user, String deviceId, String title) {
        Device d = owned(user, deviceId);
        if (d == null) {
            return err(404, "设备不存在");
        }
        if (isEmpty(title)) {
            return err(400, "名称不能为空");
        }
        d.title = title;
        return ok(null);
    }

    private Share receivedShare(User user, String shareId) {
        Share s = shareId == null ? null : shares.get(shareId);
        return s != null && user.phone.equals(s.phone) ? s : null;
    }

    private Object[] renameShareDevice(User user, String shareId, String title) {
        Share s = receivedShare(user, shareId);
        if (s == null) {
            return err(404, "分享不存在");
        }
        if (isEmpty(title)) {
            return err(400, "名称不能为空");
        }
        s.deviceName = title;
        return ok(null);
    }

    private Object[] cancelShare(User user, String shareId) {
        if (receivedShare(user, shareId) == null) {
            return err(404, "分享不存在");
        }
        shares.remove(shareId);
        return ok(null);
    }

    private Family family(User user, String phone) {
        for (Family f : user.families) {
            if (f.phone.equals(phone)) {
                return f;
            }
        }
        return null;
    }

    private Object[] addFamily(User user, String phone, String name) {
        if (isEmpty(phone)) {
            return err(400, "手机号不能为空");
        }
        if (phone.equals(user.phone)) {
            return err(400, "不能添加自己");
        }
        if (family(user, phone) != null) {
            return err(418, "该成员已存在");
        }
        Family f = new Family();
        f.phone = phone;
        f.name = isEmpty(name) ? phone : name;
        user.families.add(f);
        return ok(null);
    }

    private Object[] deleteFamily(User user, String phone) {
        Family f = family(user, phone);
        if (f == null) {
            return err(404, "成员不存在");
        }
        user.families.remove(f);
        return ok(null);
    }

    private Object[] share(User user, List<String> phones, String deviceId) {
        Device d = owned(user, deviceId);
        if (d == null) {
            return err(404, "设备不存在");
        }
        if (phones.isEmpty()) {
            return err(400, "请选择分享对象");
        }
        for (String phone : phones) {
            boolean exists = false;
            for (Share s : shares.values()) {
                exists |= s.deviceId.equals(deviceId) && s.phone.equals(phone);
            }
            if (!exists) {
                Family f = family(user, phone);
                Share s = new Share();
                s.id = "sh" + (nextId++);
                s.deviceId = deviceId;
                s.deviceName = d.title;
                s.phone = phone;
                s.name = f != null ? f.name : phone;
                s.date = now();
                shares.put(s.id, s);
            }
        }
        return ok(null);
    }

    private Object[] myShares(User user, String deviceId) {
        if (owned(user, deviceId) == null) {
            return err(404, "设备不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Share s : shares.values()) {
            if (s.deviceId.equals(deviceId)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", s.id);
                m.put("enable", s.enable);
                m.put("name", s.name);
                m.put("phone", s.phone);
                list.add(m);
            }
        }
        return ok(list);
    }

    private Object[] deleteShare(User user, String shareId) {
        Share s = shareId == null ? null : shares.get(shareId);
        if (s == null || owned(user, s.deviceId) == null) {
            return err(404, "分享不存在");
        }
        shares.remove(shareId);
        return ok(null);
    }

    private boolean canSee(User user, String deviceId) {
        if (owned(user, deviceId) != null) {
            return true;
        }
        for (Share s : shares.values()) {
            if (s.deviceId.equals(deviceId) && user.phone.equals(s.phone)) {
                return true;
            }
        }
        return false;
    }

    /** Messages of every device the user sees, or the cloud videos of one device (deviceId set). */
    private Object[] messages(User user, String deviceId, String start, String end, Map<String, List<String>> p) {
        int page;
        int pageSize;
        Date from = null;
        Date to = null;
        try {
            page = Integer.parseInt(one(p, "page"));
            pageSize = Integer.parseInt(one(p, "pageSize"));
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (start != null) {
                from = fmt.parse(start);
            }
            if (end != null) {
                to = fmt.parse(end);
            }
        } catch (NumberFormatException | ParseException e) {
            return err(400, "参数错误：" + e.getMessage());
        }
        if (page < 0 || pageSize <= 0) {
            return err(400, "分页参数错误");
        }
        if (deviceId != null && !canSee(user, deviceId)) {
            return err(404, "设备不存在");
        }
        List<Event> list = new ArrayList<>();
        for (Event e : events) {
            boolean match = deviceId == null ? canSee(user, e.deviceId) : deviceId.equals(e.deviceId) && e.mediaUrl != null;
            match &= (from == null || !e.createDate.before(from)) && (to == null || !e.createDate.after(to));
            if (match) {
                list.add(e);
            }
        }
        list.sort((a, b) -> b.createDate.compareTo(a.createDate));
        int fromIndex = Math.min(list.size(), page * pageSize);
        return ok(new ArrayList<>(list.subList(fromIndex, Math.min(list.size(), fromIndex + pageSize))));
    }

    private Object[] markAsRead(User user, String id) {
        for (Event e : events) {
            if (e.id.equals(id) && canSee(user, e.deviceId)) {
                e.read = true;
                return ok(null);
            }
        }
        return err(404, "消息不存在");
    }

    // ---------------------------------------------------------------- media

    private void serveMedia(HttpExchange exchange, String auth, String name) throws IOException {
        Event event = null;
        synchronized (this) {
            User user = auth == null ? null : users.get(tokens.get(auth));
            if (user == null) {
                send(exchange, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (Event e : events) {
                if ((name.equals(e.mediaName) || name.equals(e.imgName)) && canSee(user, e.deviceId)) {
                    event = e;
                }
            }
        }
        if (event == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else if (name.endsWith(".mp4")) {
            send(exchange, 200, "video/mp4", video(event.id));
        } else {
            send(exchange, 200, "image/jpeg", image());
        }
    }

    /** A small MP4-shaped file: an ftyp box and an mdat box of bytes made from the event id. */
    static byte[] video(String id) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        out.write(ftyp, 0, ftyp.length);
        int size = 64 * 1024;
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        out.write('m');
        out.write('d');
        out.write('a');
        out.write('t');
        int seed = id.hashCode();
        for (int i = 8; i < size; i++) {
            seed = seed * 1103515245 + 12345;
            out.write(seed >>> 16);
        }
        return out.toByteArray();
    }

    /** A grey preview picture. */
    static byte[] image() throws IOException {
        BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, 64, 36);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private static Object[] ok(Object data) {
        return new Object[]{200, "ok", data};
    }

    private static Object[] err(int code, String message) {
        return new Object[]{code, message};
    }

    private static Map<String, Object> token(String accessToken, int expiresIn, String tokenType) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("accessToken", accessToken);
        t.put("expiresIn", expiresIn);
        t.put("tokenType", tokenType);
        return t;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String stripBearer(String auth) {
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : auth;
    }

    private static String one(Map<String, List<String>> p, String key) {
        List<String> values = p.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static Map<String, List<String>> parse(String raw) {
        Map<String, List<String>> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** java -cp ... standin.server.RestServer [port]: serves on 127.0.0.1 until the process is stopped. */
    public static void main(String[] args) throws IOException {
        RestServer server = new RestServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("REST server stand-in on " + server.getBaseUrl());
    }
}
