/*
 * A text view that shows a count of seconds as "HH : MM : SS" and, once started, raises it by one
 * every second. A Timer thread produces the numbers and posts them to a Handler. The Handler
 * updates the value and text on the thread that created the view.
 */
package com.welsania.p2p.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.Timer;
import java.util.TimerTask;

public class TimeCountDown extends AppCompatTextView {
    private int value;

    public TimeCountDown(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            int t = (int) msg.obj;
            setValue(t);
        }
    };

    /**
     * Clears the text and pending updates but keeps value, so the next startCountDown continues
     * from the last number shown.
     */
    public void reset() {
        this.setText("");
        if (timer != null)
            timer.cancel();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public int getValue() {
        return value;
    }

    /**
     * Splits seconds into hours, minutes and seconds, each zero-padded to two digits; e.g. 3725
     * gives "01 : 02 : 05". Hours above 99 print all their digits.
     */
    public String formatTime(int t) {
        int h = t / 3600;
        String hs;
        if (h > 9) {
            hs = h + "";
        } else {
            hs = "0" + h;
        }
        t = t % 3600;
        int m = t / 60;
        String ms;
        if (m > 9) {
            ms = m + "";
        } else {
            ms = "0" + m;
        }

        int s = t % 60;
        String ss;
        if (s > 9) {
            ss = s + "";
        } else {
            ss = "0" + s;
        }
        return hs + " : " + ms + " : " + ss;
    }

    private Timer timer;
    private TimerTask countDownTask;

    /**
     * Starts from the current value, shows it at once, then adds one each second. A running count
     * stops first; reset() and leaving the window stop the timer.
     */
    public void startCountDown() {
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        countDownTask = new CountDownTask(this.getValue());
        timer.schedule(countDownTask, 0, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null)
            timer.cancel();
    }

    public void setValue(int value) {
        this.value = value;
        this.setText(formatTime(value));
    }

    class CountDownTask extends TimerTask {
        private int t;

        public CountDownTask(int t) {
            this.t = t;
        }

        @Override
        public void run() {
            Message message = handler.obtainMessage();
            // Posts the current number before incrementing it, so the first tick shows the start
            // value.
            message.obj = t++;
            handler.sendMessage(message);
        }
    }
}
