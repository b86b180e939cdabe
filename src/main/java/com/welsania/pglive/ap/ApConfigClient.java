/*
 * Talks to a device over TCP port 10086 at the Wi-Fi gateway address while the phone is connected
 * to the device's access point. startPing and configure queue their work on one background thread,
 * so a ping and a configuration never overlap and they run in submission order. Each task opens
 * its own socket and writes one newline-terminated JSON line; configure then waits for a single
 * reply line. Results reach the ApConfigListener through a Handler on the thread that built this
 * client, and release clears that handler and listener.
 */
package com.welsania.pglive.ap;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welsania.p2p.support.Logger;
import com.welsania.pglive.util.IpAddressUtil;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApConfigClient {
    private final String logTag = ApConfigClient.class.getName();
    // 调试模式，true表示连接固定地址，false表示连接由wifiManager获取到的地址
    private boolean debugMode = false;
    /**
     * A single thread, so queued tasks run one at a time in the order they were submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Gson gson = new Gson();
    private WifiManager wifiManager;
    /**
     * volatile because the worker thread reads it in post while release may clear it from another
     * thread.
     */
    private volatile Handler handler;
    private ApConfigListener listener;

    public ApConfigClient(ApConfigListener listener, WifiManager wifiManager) {
        this.wifiManager = wifiManager;
        // Binds to the calling thread's Looper, so the constructor must run on a thread that has
        // one, and listener calls arrive on that thread.
        this.handler = new Handler();
        this.listener = listener;
    }

    private void writeBytes(Socket socket, byte[] data) throws IOException {
        OutputStream outputStream = socket.getOutputStream();
        outputStream.write(data);
        outputStream.flush();
    }

    private void postError(Exception exception) {
        post(() -> {
            notifyError(exception);
        });
    }

    private void postResponse(APResponse apResponse) {
        post(() -> {
            notifyResponse(apResponse);
        });
    }

    private void postFormatError(String data) {
        post(() -> {
            notifyFormatError(data);
        });
    }

    private void postConnected() {
        post(() -> {
            notifyConnected();
        });
    }

    private void postFailure(Exception exception) {
        post(() -> {
            notifyFailure(exception);
        });
    }

    private void post(Runnable runnable) {
        // The field is read once, so a release between the check and the call cannot lead to a
        // null dereference; after release, results are dropped.
        Handler currentHandler = this.handler;
        if (currentHandler != null) {
            currentHandler.post(runnable);
        }
    }

    private Socket connect(String addr) throws IOException {
        Socket socket = new Socket();
        // The 3 s read timeout is the ping value, and sendPayload raises it to 15 s after
        // connecting; the connect itself gives up after 5 s.
        socket.setSoTimeout(3000);
        socket.connect(new InetSocketAddress(addr, 10086), 5000);
        return socket;
    }

    private void closeSocket(Socket socket) throws IOException {
        if (socket != null) {
            socket.close();
        }
    }

    private String resolveApAddress() {
        String addr;
        String addr1;
        // Debug mode targets a fixed address; otherwise the DHCP gateway is used, with a fixed
        // fallback when it converts to an empty string.
        if (this.debugMode) {
            Logger.warn(logTag, "正在Debug模式");
            Logger.warn(logTag, "正在Debug模式");
            Logger.warn(logTag, "正在Debug模式");
            addr1 = "192.168.0.30";
        } else {
            // 手机连着设备的AP，网关就是设备的地址
            int ip = this.wifiManager.getDhcpInfo().gateway;
            addr = IpAddressUtil.intToIp(ip);
            if (TextUtils.isEmpty(addr)) {
                addr = "192.168.1.1";
            }
            addr1 = addr;
        }
        return addr1;
    }

    /**
     * Connect errors (postError) and read or write failures (postFailure) both end in onFailure;
     * the ping path can pass a null exception here.
     */
    private void notifyError(Exception exception) {
        ApConfigListener apConfigListener = this.listener;
        if (apConfigListener != null) {
            apConfigListener.onFailure(exception);
        }
    }

    private void notifyResponse(APResponse apResponse) {
        ApConfigListener apConfigListener = this.listener;
        if (apConfigListener != null) {
            apConfigListener.onResponse(apResponse);
        }
    }

    private void notifyFormatError(String data) {
        ApConfigListener apConfigListener = this.listener;
        if (apConfigListener != null) {
            // The line that was received, which may be empty, is wrapped in a RuntimeException for
            // onProtocolError.
            apConfigListener.onProtocolError(new RuntimeException("协议数据格式错误：" + data));
        }
    }

    private void notifyConnected() {
        ApConfigListener apConfigListener = this.listener;
        if (apConfigListener != null) {
            apConfigListener.onConnected();
        }
    }

    private void notifyFailure(Exception exception) {
        ApConfigListener apConfigListener = this.listener;
        if (apConfigListener != null) {
            apConfigListener.onFailure(exception);
        }
    }

    private void pingAp() {
        Socket socket = null;
        try {
            // Waits one second before connecting; an interruption is only logged, and the ping
            // goes ahead.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            try {
                String addr = resolveApAddress();
                socket = connect(addr);
                socket.setSoTimeout(3000);
                Logger.debug(logTag, "ping " + addr);
                // The ping only writes and never reads a reply, so a connect and write without an
                // exception count as connected.
                writeBytes(socket, "{\"command\":\"ping\"}\n".getBytes());
                Logger.debug(logTag, "ping end");
                if (socket.isConnected()) {
                    postConnected();
                } else {
                    postError(null);
                }

            } catch (IOException e) {
                e.printStackTrace();
                postError(e);
            }
            try {
                Logger.debug(logTag, "关闭 ping socket");
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
            try {
                Logger.debug(logTag, "关闭 ping socket");
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            throw t;
        }

    }

    /**
     * A connect failure is reported through postError, and then nothing is sent. Write or read
     * failures, including the 15 s read timeout, are reported through postFailure. The socket is
     * closed in every case.
     */
    private void sendPayload(String data) {
        Socket socket = null;
        try {
            String addr = resolveApAddress();
            Logger.debug(logTag, "AP 配网网关: " + resolveApAddress());
            socket = connect(addr);
            // 配网读取超时15s
            socket.setSoTimeout(15000);
        } catch (IOException e) {
            postError(e);
            e.printStackTrace();
        }
        if (socket != null) {
            try {
                writeBytes(socket, (data + "\n").getBytes());
                readResponses(socket);
            } catch (IOException e) {
                e.printStackTrace();
                postFailure(e);
            } finally {
                try {
                    closeSocket(socket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads until the first non-empty line. That line is parsed and the socket closed in finally,
     * so one response or format error ends the loop. Empty lines are reported and reading
     * continues; an end of stream before a response is a read failure.
     */
    private void readResponses(Socket socket) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        // An empty line leaves the socket open, so the next readLine waits for up to the 15 s
        // timeout for more data.
        while (!socket.isClosed()) {
            String receive = bufferedReader.readLine();
            if (receive == null) {
                throw new EOFException("设备未应答即断开");
            }
            System.out.println("receive :" + receive);
            if (!TextUtils.isEmpty(receive)) {
                try {
                    postResponse(gson.fromJson(receive, APResponse.class));
                } catch (Exception e) {
                    e.printStackTrace();
                    postFormatError(receive);
                } finally {
                    closeSocket(socket);
                }
            } else {
                postFormatError(receive);
            }
        }
    }

    public void configure(APBody apBody) {
        // Serialised on the calling thread before queueing, so changes to apBody after this call
        // do not affect what is sent.
        final String payload = gson.toJson(apBody);
        executor.submit(() -> {
            ApConfigClient.this.sendPayload(payload);
        });
    }

    public void startPing() {
        executor.submit(() -> {
            // Queued behind any configure or ping already submitted.
            ApConfigClient.this.pingAp();
        });
    }

    /**
     * Drops pending callbacks and stops future ones, and lets the worker thread end. Tasks already
     * submitted still finish, but their results are not delivered.
     */
    public void release() {
        Handler currentHandler = this.handler;
        if (currentHandler != null) {
            currentHandler.removeCallbacksAndMessages(null);
            handler = null;
        }
        listener = null;
        // After shutdown, later startPing or configure calls are rejected by the executor with
        // RejectedExecutionException.
        executor.shutdown();
    }
}
