/*
 * Downloads a cloud recording named by a message event to a local file, then plays that file in
 * the layout's VideoView. onCreate starts the download with the event's id and media URL and the
 * token, all taken from BasePreviewActivity. The listener shows a waiting indicator on start and
 * plays the file on onCached and again on onComplete; the onComplete path is posted to the UI
 * thread. Playback callbacks hide the preview once the video is ready and close the screen on
 * error. onDestroy releases and clears the downloader.
 */
package com.welsania.pglive;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welsania.p2p.support.Logger;
import com.welsania.pglive.api.response.XMessageEvent;
import com.welsania.pglive.network.VideoDownloader;
import com.welsania.pglive.util.ToastUtils;

import common.ui.widget.dialog.WaitingDialog;

import java.io.File;

/**
 * 下载到本地再播放
 */
@Deprecated
public class PlayBackCloudPlayerLocalCacheActivity extends BasePreviewActivity {
    private final String tag = getClass().getSimpleName();
    /**
     * Kept in a field so onDestroy can release it; it is null before onCreate and after onDestroy.
     */
    private VideoDownloader downloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startDownload(getMessageEvent(), getToken());
    }

    /**
     * Runs once the media is ready to play, which is when the preview image gives way to the
     * video.
     */
    private void onVideoPrepared(android.media.MediaPlayer mp) {
        Logger.debug(tag, "onPrepared");
        hidePreview();
    }

    private void onVideoCompletion(android.media.MediaPlayer mp) {
        Logger.info(tag, "onCompletion");
    }

    private boolean onVideoError(android.media.MediaPlayer mp, int what, int extra) {
        Logger.error(tag, "onError：" + what);
        ToastUtils.showToast(this, "无法播放此视频");
        finish();
        // Any playback error shows a toast and closes the screen. Returning true tells VideoView
        // the error was handled here, so it shows no dialog of its own on the closing screen.
        return true;
    }

    /**
     * The event supplies the id and the media URL, and auth is passed to the downloader alongside
     * them. Each call replaces the downloader field with a new instance.
     */
    private void startDownload(XMessageEvent event, String auth) {
        downloader = new VideoDownloader(this);
        downloader.download(event.getId(), auth, event.getMediaUrl(), new VideoDownloader.DownloadListener() {

            @Override
            public void onStart() {
                showWaiting();
            }

            // onCached hides the loading indicator and starts playback directly. onComplete, by
            // contrast, posts its view work to the UI thread. Both call playLocalFile, so when
            // both arrive, the VideoView is set up again with the later file.
            @Override
            public void onCached(File cacheFile) {
                hideLoading();
                Logger.info(tag, "cache:" + cacheFile.getAbsolutePath());
                playLocalFile(cacheFile);
            }

            @Override
            public void onProgress(float speed, int progress) {
                Logger.debug(tag, progress + "%");
            }

            @Override
            public void onComplete(File localFile) {
                Logger.info(tag, "ok:" + localFile.getAbsolutePath());
                // runOnUiThread makes the dialog dismissal and the VideoView setup run on the main
                // thread, whichever thread delivers onComplete.
                runOnUiThread(() -> dismissAndPlay(localFile));

            }

            private void dismissAndPlay(File localFile) {
                WaitingDialog.dismiss();
                playLocalFile(localFile);
            }

            // A download failure dismisses the waiting dialog and leaves the screen open with
            // nothing playing.
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                WaitingDialog.dismiss();
            }
        });
    }

    /**
     * Each call creates a new MediaController and rebinds the path and listeners on the same
     * VideoView before starting. VideoView accepts start before preparation finishes and begins
     * playing once prepared.
     */
    private void playLocalFile(File localFile) {
        VideoView videoView = this.findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(localFile.getAbsolutePath());

        videoView.setOnPreparedListener(mp -> onVideoPrepared(mp));
        videoView.setOnCompletionListener(mp -> onVideoCompletion(mp));
        videoView.setOnErrorListener((mp, what, extra) -> onVideoError(mp, what, extra));
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release comes after super.onDestroy, and nulling the field makes a repeated call do
        // nothing.
        if (downloader != null) {
            downloader.release();
            downloader = null;
        }
    }
}
