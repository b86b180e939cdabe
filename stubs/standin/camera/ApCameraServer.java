// Stand-in for a camera's access point during Wi-Fi set-up: the camera listens on TCP port 10086
// and speaks one JSON object per line. It ignores {"command":"ping"}; a net_config_ap body is
// answered with {"command":"net_config_ap","id":"<serial>","result":"0"} after the running REST
// stand-in is told that this serial is now bound to the body's token. Loopback only.
package standin.camera;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import standin.server.RestServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ApCameraServer {
    public static final int PORT = 10086;

    private final Gson gson = new Gson();
    private final String serial;
    private volatile String reply;
    private volatile boolean serving;
    private ServerSocket serverSocket;

    public ApCameraServer(String serial) {
        this.serial = serial;
    }

    /**
     * The line sent back instead of the normal reply (a faulty camera); null restores the normal one.
     * After an empty line the camera sends nothing more, and waits for the phone to close.
     */
    public void setReply(String reply) {
        this.reply = reply;
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        Thread thread = new Thread(this::acceptLoop, "ap-camera-" + serial);
        thread.setDaemon(true);
        thread.start();
    }

    /** True while a phone's connection is open: the camera serves one at a time, until the phone closes it. */
    public boolean isServing() {
        return serving;
    }

    public void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                serving = true;
                serve(socket);
            } catch (IOException | RuntimeException e) {
                // 关闭、客户端断开或数据格式错误
            }
            serving = false;
        }
    }

    private void serve(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = socket.getOutputStream();
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            JsonObject body = gson.fromJson(line, JsonObject.class);
            String command = body.has("command") ? body.get("command").getAsString() : "";
            if (!"net_config_ap".equals(command)) {
                continue;
            }
            String answer = reply;
            if (answer == null) {
                // 配网成功：通知服务器该序列号已绑定到该token
                RestServer server = RestServer.current();
                if (server != null && body.has("token")) {
                    server.markBound(serial, body.get("token").getAsString());
                }
                JsonObject response = new JsonObject();
                response.addProperty("command", "net_config_ap");
                response.addProperty("id", serial);
                response.addProperty("result", "0");
                answer = response.toString();
            }
            out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            if (answer.isEmpty()) {
                socket.shutdownOutput();
            }
        }
    }
}
