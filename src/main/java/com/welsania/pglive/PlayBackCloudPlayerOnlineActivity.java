/*
 * Streams a cloud recording straight from its media URL in the VideoView, sending the token as an
 * Authorization header. onCreate shows a waiting indicator and starts playback. Once the video is
 * prepared, both the preview and the waiting indicator are hidden.
 */
package com.welsania.pglive;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welsania.p2p.support.Logger;
import com.welsania.pglive.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class PlayBackCloudPlayerOnlineActivity extends BasePreviewActivity {
    private final String tag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showWaiting();
        playOnline(getMessageEvent().getMediaUrl(), getToken());
    }

    /**
     * Preparation is the point where both the preview image and the waiting indicator shown in
     * onCreate are cleared.
     */
    private void onVideoPrepared(android.media.MediaPlayer mp) {
        Logger.debug(tag, "onPrepared");
        hidePreview();
        hideLoading();
    }

    private void onVideoCompletion(android.media.MediaPlayer mp) {
        Logger.info(tag, "onCompletion");
    }

    private boolean onVideoError(android.media.MediaPlayer mp, int what, int extra) {
        Logger.error(tag, "onError：" + what);
        ToastUtils.showToast(this, "无法播放此视频");
        // Any playback error shows a toast and leaves the screen; true: handled, so VideoView shows
        // no dialog of its own.
        finish();
        return true;
    }

    private void playOnline(String url, String auth) {
        VideoView videoView = this.findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        // The header map goes with the URI, so the stream requests carry the token as the
        // Authorization value. The token is put into the map exactly as received.
        Map<String, String> headerParam = new HashMap<>();
        headerParam.put("Authorization", auth);
        videoView.setVideoURI(Uri.parse(url), headerParam);

        videoView.setOnPreparedListener(mp -> onVideoPrepared(mp));
        videoView.setOnCompletionListener(mp -> onVideoCompletion(mp));
        videoView.setOnErrorListener((mp, what, extra) -> onVideoError(mp, what, extra));
        videoView.requestFocus();
        videoView.start();
    }
}
