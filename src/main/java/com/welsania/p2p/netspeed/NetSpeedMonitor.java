/*
 * Samples received network traffic on a Timer thread and reports it to a listener as a
 * kilobytes-per-second string. On each tick, the rate comes from the change in the received total
 * since the previous tick; the last total and time are kept in fields. The text is then posted to
 * a Handler, so the listener runs on that Handler's thread rather than the Timer thread.
 * startSpeedTimer begins sampling, and stopSpeedTimer cancels the timer and drops queued messages.
 */
package com.welsania.p2p.netspeed;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import com.welsania.p2p.support.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class NetSpeedMonitor {
    private static final String TAG = "NetSpeedMonitor";
    /**
     * Received total (KB) and time (ms) of the previous sample; both start at 0, so the first rate
     * is measured against time zero.
     */
    private long lastTotalKb = 0;
    private long lastSampleTime = 0;
    private int intervalMs = 3000;
    private Context context;
    private Timer timer = null;
    private SpeedListener listener;

    public NetSpeedMonitor(Context context, SpeedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private String measureSpeed() {
        int uid = context.getApplicationInfo().uid;
        return formatSpeed(uid);
    }

    private String formatSpeed(int uid) {
        long totalKb = getRxKilobytes(uid);
        long sampleTime = System.currentTimeMillis();
        // Example: 300 KB more over 3000 ms gives 300 * 1000 / 3000 = 100, returned as "100K/s".
        long speed = (totalKb - lastTotalKb) * 1000 / (sampleTime - lastSampleTime);
        lastSampleTime = sampleTime;
        lastTotalKb = totalKb;
        return String.valueOf(speed) + "K/s";
    }

    private long getRxKilobytes(int uid) {
        // Only checks whether per-uid stats are available; when they are, it returns the
        // device-wide received total, in whole KB.
        if (TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED)
            return 0;
        return (TrafficStats.getTotalRxBytes() / 1024);
    }

    public void startSpeedTimer(int periodMs) {
        timer = new Timer();
        TimerTask netSpeedTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                // Measuring happens on the Timer thread; the message carries the text over to the
                // Handler.
                msg.obj = measureSpeed();
                handler.sendMessage(msg);
            }
        };
        // The first sample runs immediately.
        timer.schedule(netSpeedTimerTask, 0, periodMs);

    }


    /**
     * Created during construction with no Looper argument, so it uses the constructing thread's
     * Looper, which must exist.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            String speed = (String) msg.obj;
            if (listener != null) {
                listener.onSpeedChanged(speed);
            }
            return true;
        }
    });

    public void stopSpeedTimer() {
        if (null != timer) {
            Logger.info(TAG, "netSpeedTimer cancel");
            timer.cancel();
            timer = null;
        }
        if (handler != null) {
            // Drops speed messages already queued, so the listener gets none of them after
            // stopping.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public interface SpeedListener {
        void onSpeedChanged(String speed);
    }
}
