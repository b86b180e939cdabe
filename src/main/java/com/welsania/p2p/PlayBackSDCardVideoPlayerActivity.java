/*
 * Plays back one recorded SD-card file from a device in a surface view supplied by LiveManager.
 * onCreate requires the "id", "fileName" and "date" extras. It adds the playback view to the
 * container, registers this activity as the playback callback and starts playback. onVideoStarted
 * and onNoVideo hide and show the spinner. onDestroy stops playback, posts an exit event and
 * detaches the surface from its parent.
 */
package com.welsania.p2p;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welsania.p2p.callback.LifecycleCallback;
import com.welsania.p2p.live.LiveManager;
import com.welsania.p2p.model.MessageEventP2P;

import org.greenrobot.eventbus.EventBus;

public class PlayBackSDCardVideoPlayerActivity extends AppCompatActivity implements LifecycleCallback {

    private final String className = getClass().getName();
    private ProgressBar progressBar = null;
    private String deviceId = "";
    private String fileName = "";
    private String date = "";
    private SurfaceView surfaceView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback_sdcard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("SD卡回放视频");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.deviceId = extras.getString("id");
            this.fileName = extras.getString("fileName");
            this.date = extras.getString("date");
        }
        // Any missing or empty extra throws, which aborts the activity before playback starts.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(date)) {
            throw new RuntimeException("缺少参数id、fileName和date");
        }
        TextView tv = findViewById(R.id.date_text);
        tv.setText(this.date);
        progressBar = findViewById(R.id.progress_bar);
        // The surface comes from LiveManager rather than the layout, so it must be detached again
        // in onDestroy.
        surfaceView = LiveManager.getInstance().getPlaybackView();
        LiveManager.getInstance().setPlaybackCallback(this);
        ((ViewGroup) findViewById(R.id.video_container)).addView(surfaceView);
        startPlayback();
    }

    @Override
    public void onVideoStarted() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onNoVideo() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayback();
        detachSurface();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 开启回放，并在surface上显示回放视图
     */
    private void startPlayback() {
        // The spinner shows at once, and onVideoStarted hides it.
        this.progressBar.setVisibility(View.VISIBLE);
        // The file is requested first, and then the device's stream is bound to the surface.
        LiveManager.getInstance().startPlayback(this.fileName);
        LiveManager.getInstance().startPlaybackView(this.deviceId, surfaceView);
    }

    /**
     * 暂停回放，关闭回放
     */
    private void stopPlayback() {
        // Pauses, stops the device's stream and leaves playback mode in that order.
        LiveManager.getInstance().pausePlayback();
        LiveManager.getInstance().stopPlayback(this.deviceId);
        // 退出回放，直播页面收到后恢复直播
        LiveManager.getInstance().exitPlayback();
        // Posted sticky so a subscriber that registers later still receives it.
        EventBus.getDefault().postSticky(new MessageEventP2P("exit_back_video"));
    }

    /**
     * 从父视图中移除surface
     */
    private void detachSurface() {
        // A view with a parent cannot be added to another parent. Clearing the container frees the
        // shared surface so a later screen can add it again.
        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeAllViews();
        }
    }
}
