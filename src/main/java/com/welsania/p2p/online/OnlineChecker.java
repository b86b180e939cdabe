/*
 * Checks which devices in a list are reachable through a P2P SDK client and reports each result to
 * subclass hooks. startCheck stores the list and initializes the client once, using the first
 * device id. It then queues a status request for every device and a call to the client's stop() on
 * a two-thread pool. Each device that is sent a request gets a start time in taskStartTimes. SDK
 * callbacks arrive in handleEvent, which calls onOnline, onOffline or onLoginError and queues
 * finishTask to log the elapsed time, drop the entry and disconnect that device; release queues
 * client teardown on a separate executor and then stops the pool.
 */
package com.welsania.p2p.online;

import android.content.Context;

import com.welsania.p2p.live.LiveManager;
import com.welsania.p2p.model.P2PDevices;
import com.welsania.p2p.support.Logger;

import p2p.sdk.core.client.P2PClient;
import p2p.sdk.core.client.SdkInitializer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;

public abstract class OnlineChecker {
    private final String tag = "OnlineCheckerAsync";
    // startCheck replaces the list while pool and callback threads iterate it
    private final List<P2PDevices> devices = new CopyOnWriteArrayList<P2PDevices>();
    private P2PClient sdk;
    private ExecutorService pool;

    private ExecutorService cleanupExecutor;

    /**
     * Maps each device id to the System.currentTimeMillis() value recorded when its status request
     * was sent. The first event for that id removes the entry, so an empty map means no request is
     * pending.
     */
    public Map<String, Long> taskStartTimes = new ConcurrentHashMap<>();

    /**
     * Masks ids for logs. Null gives an empty string, and ids under five characters are logged
     * unchanged. Longer ids keep only their last four characters, e.g. "AB12345678" becomes
     * "****5678".
     */
    private String maskId(String id) {
        if (id == null) return "";
        if (id.length() < 5) return id;
        return "****" + id.substring(id.length() - 4);
    }

    public OnlineChecker(Context context) {
        this.context = context;
        // With parallelism 2, the check loop, the stop() call and finishTask jobs can run side by
        // side. The final true selects FIFO order for queued tasks that are never joined.
        pool = new ForkJoinPool(2, ForkJoinPool.defaultForkJoinWorkerThreadFactory, null, true);
        cleanupExecutor = Executors.newSingleThreadExecutor();
        // SDK-wide setup runs only if no earlier instance did it. The callback is registered once
        // here and feeds every event into handleEvent.
        if (!SdkInitializer.isInitialized()) {
            SdkInitializer.init(context);
        }
        sdk = new P2PClient();
        sdk.setCallback((event, data, capID) -> {
            handleEvent(event, data, capID);
        });
    }

    private Context context;

    /**
     * key is the event name, and param and id carry its data. Event names not listed below are
     * ignored.
     */
    private void handleEvent(String key, String param, String id) {
        switch (key) {
            case "LanScanResult":
                // For a LAN scan hit, the device id comes from the "id" field of param parsed as
                // query parameters, not from the id argument.
                Map<String, String> map = LiveManager.parseQueryParams(param);
                String deviceId = map.get("id");
                Logger.info(tag, "Online LAN " + maskId(deviceId));
                onOnline(deviceId);
                disconnectAsync(deviceId);
                break;
            case "Login":
                // A login failure is reported for every device in the current list. No finishTask
                // is queued, so their start times stay until the next checkAllDevices clears them.
                if ("0".equals(param)) {
                    Logger.info(tag, "login success");
                } else {
                    Logger.warn(tag, "login err:" + param);
                    for (P2PDevices device : devices) {
                        onLoginError(device.getDeviceId());
                    }
                }
                break;
            // Connect, Reject and Notify all count as proof that the device is online.
            case "Connect":
            case "Reject":
            case "Notify":
                Logger.info(tag, "Online P2P " + maskId(id));
                onOnline(id);
                disconnectAsync(id);
                break;
            case "Offline":
                Logger.warn(tag, "Offline capID=" + maskId(id));
                onOffline(id);
                disconnectAsync(id);
                break;
        }
    }

    /**
     * Runs on cleanupExecutor and disconnects each listed device before releasing the client.
     */
    private void releaseSdk() {
        // 断开所有
        for (P2PDevices device : devices) {
            sdk.disconnect(device.getDeviceId());
            Logger.debug(tag, "release disconnect ->" + maskId(device.getDeviceId()));
        }
        Logger.debug(tag, "release sdk clean");
        sdk.release();
    }

    private void pollSdk() {
        sdk.stop();
    }

    private void checkAllDevices() {
        // Leftover entries from an unfinished earlier round are logged and dropped before new
        // start times are recorded.
        if (!taskStartTimes.isEmpty()) {
            Logger.debug(tag, "上次刷新还有未完成的任务:" + taskStartTimes.size());
            taskStartTimes.clear();
        }
        for (P2PDevices device : devices) {
            // The start time is stored before checkStatus, so a callback that arrives during the
            // call still finds the entry.
            taskStartTimes.put(device.getDeviceId(), System.currentTimeMillis());
            int checkStatus = sdk.checkStatus(device.getDeviceId());
            Logger.debug(tag, "Check ->" + maskId(device.getDeviceId()) + ", result=" + checkStatus);
        }
    }

    /**
     * Only ids with a pending start time are handled, so a second event for the same device does
     * nothing. Example: an event 1500 ms after the request logs "use time 1500ms", then removes
     * the entry and disconnects the device.
     */
    private void finishTask(String deviceId) {
        if (taskStartTimes.containsKey(deviceId)) {
            Long startTime = taskStartTimes.get(deviceId);
            // get can return null if another pool thread removed the entry after containsKey. In
            // that case only the timing log is skipped.
            if (startTime != null) {
                long useMillis = System.currentTimeMillis() - startTime;
                Logger.debug(tag, maskId(deviceId) + " use time " + useMillis + "ms");
            }
            taskStartTimes.remove(deviceId);
            Logger.debug(tag, "disconnect ->" + maskId(deviceId));
            sdk.disconnect(deviceId);
            if (isAllTasksFinished()) {
                Logger.info(tag, "-------------- all task exec finish. --------------");
            }
        }
    }

    private void scheduleCheck() {
        pool.execute(this::checkAllDevices);
    }

    /**
     * Moves finishTask, and with it sdk.disconnect, off the callback thread and onto the pool.
     */
    private void disconnectAsync(String deviceId) {
        pool.submit(() -> {
            finishTask(deviceId);
        });
    }

    /**
     * Also returns true before any check has started.
     */
    public boolean isAllTasksFinished() {
        return taskStartTimes.isEmpty();
    }


    public void release() {
        // SDK teardown is queued on its own single-thread executor because the pool is shut down
        // right after; that executor ends once the teardown has run.
        cleanupExecutor.submit(this::releaseSdk);
        cleanupExecutor.shutdown();
        if (pool != null) {
            Logger.debug(tag, "release executor shutdown now");
            // shutdownNow drops queued checks and finishTask jobs and interrupts running ones.
            // Entries left in taskStartTimes are not cleared.
            pool.shutdownNow();
        }
    }

    /**
     * The given list is copied, so later changes to it do not affect this round. An empty list
     * stops here with nothing scheduled.
     */
    public void startCheck(List<P2PDevices> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
        if (this.devices.isEmpty()) {
            Logger.error(tag, "devices is null ,not checker online");
            return;
        }
        // Initialization happens once per client, with the first device's id. Later calls skip it
        // even if the list has changed.
        if (!sdk.isInitialized()) {
            int state = sdk.initialize(devices.get(0).getDeviceId(),
                    "",
                    "connect.peergine.com:7781",
                    "",
                    3690,
                    "(Debug){0}",
                    context);
            Logger.info(tag, "Initialize result:" + state);
        } else {
            Logger.debug(tag, "Initialized");
        }
        // Both tasks go to the same two-thread pool, so the stop() call can run while status
        // requests are still being sent.
        scheduleCheck();
        pool.execute(() -> {
            pollSdk();
        });
    }


    /**
     * Called directly inside the SDK callback, on whatever thread delivers it.
     */
    public abstract void onOnline(String deviceId);

    public abstract void onOffline(String deviceId);

    public abstract void onLoginError(String deviceId);
}
