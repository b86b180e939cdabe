/*
 * Downloads a cloud video with OkHttp into cloud_video/<eventId>.mp4 under the cache directory and
 * reports through a DownloadListener. download checks the cache first and then enqueues the
 * request. save streams the response on OkHttp's thread, and every later callback goes through
 * post to the main looper. The call field and the released flag are shared by download, the
 * callbacks and release: release cancels the request and makes post drop any callback still
 * queued.
 */
package com.welsania.pglive.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.welsania.p2p.support.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 把云端视频下载到缓存目录，按事件 id 缓存，已下载过的直接复用。
 * 请求带 Authorization 头；所有回调都在主线程执行，release 之后不再回调。
 */
public class VideoDownloader {
    private static final String TAG = VideoDownloader.class.getSimpleName();

    /**
     * This is only a path; save creates the directory the first time a file is written.
     */
    private final File cacheDir;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the request most recently started by download, which is the one release cancels.
     */
    private Call call;
    /**
     * volatile because it is written by release and read by every posted runnable before it runs a
     * callback.
     */
    private volatile boolean released;

    /**
     * Callbacks arrive in this order: onCached alone when a cached file exists; otherwise onStart,
     * then any onProgress calls, then onComplete or onError.
     */
    public interface DownloadListener {
        void onStart();

        //本地已有缓存
        void onCached(File cacheFile);

        //speed 单位 KB/s，progress 为 0-100
        void onProgress(float speed, int progress);

        void onComplete(File localFile);

        void onError(Exception e);
    }

    public VideoDownloader(Context context) {
        cacheDir = new File(context.getCacheDir(), "cloud_video");
    }

    public void download(String eventId, String auth, String url, DownloadListener listener) {
        File cacheFile = new File(cacheDir, eventId + ".mp4");
        // File.length() returns 0 for a missing file, so both a file never downloaded and an empty
        // file lead to a new download. Because save writes to a .tmp file and renames it only when
        // complete, a non-empty file here is a whole download.
        if (cacheFile.length() > 0) {
            // onCached and onStart run directly on the caller's thread, not through post, so
            // release does not suppress them.
            listener.onCached(cacheFile);
            return;
        }
        listener.onStart();

        Request.Builder builder = new Request.Builder().url(url);
        // With a null auth, the request is sent without an Authorization header.
        if (auth != null) {
            builder.header("Authorization", auth);
        }
        // Overwrites call, so release cancels only the most recent download.
        call = client.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // A cancelled call also ends here; once released is set, post drops the onError.
                post(() -> listener.onError(e));
            }

            @Override
            public void onResponse(Call c, Response response) {
                // try-with-resources closes the body on every path, including after an error
                // response.
                try (ResponseBody body = response.body()) {
                    // A non-2xx code or a missing body becomes an IOException, so the single catch
                    // reports every failure through onError.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("下载失败，HTTP " + response.code());
                    }
                    // save blocks OkHttp's thread while it streams. onComplete is posted only
                    // after the rename has succeeded.
                    save(body, cacheFile, listener);
                    post(() -> listener.onComplete(cacheFile));
                } catch (IOException e) {
                    post(() -> listener.onError(e));
                }
            }
        });
    }

    /**
     * 先写到临时文件，完整下载后再改名，中断的下载不会被当成缓存。
     */
    private void save(ResponseBody body, File cacheFile, DownloadListener listener) throws IOException {
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new IOException("无法创建缓存目录：" + cacheDir);
        }
        // For example, eventId 42 streams into 42.mp4.tmp next to the final 42.mp4.
        File tmp = new File(cacheDir, cacheFile.getName() + ".tmp");
        // contentLength is -1 when the server sends no length, which keeps progress at 0 in the
        // loop below.
        long total = body.contentLength();
        long done = 0;
        long startTime = SystemClock.elapsedRealtime();
        int lastProgress = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                // Percent of bytes written: for example, 409,600 of 1,024,000 bytes gives 40. done
                // * 100 is computed as a long, so large files do not overflow.
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                // Posts only when the whole percent changes, so a file produces at most 101
                // progress posts. With an unknown length, only the first chunk posts.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    // Elapsed time in ms, at least 1, so the first chunk never divides by zero.
                    long elapsed = Math.max(1, SystemClock.elapsedRealtime() - startTime);
                    // Average KB/s since the start: for example, 512,000 bytes after 2,000 ms is
                    // 500 KB × 1000 / 2000 = 250 KB/s.
                    float speed = done / 1024f * 1000f / elapsed;
                    // speed and progress are new locals on each pass, so every posted lambda keeps
                    // its own values.
                    post(() -> listener.onProgress(speed, progress));
                }
            }
        } catch (IOException e) {
            // Removes the partial file so the next attempt starts clean; the IOException still
            // reaches onError.
            tmp.delete();
            throw e;
        }
        // renameTo reports failure by returning false rather than throwing, so the leftover tmp
        // file is deleted and an IOException is thrown here.
        if (!tmp.renameTo(cacheFile)) {
            tmp.delete();
            throw new IOException("无法保存文件：" + cacheFile);
        }
        Logger.debug(TAG, "saved " + cacheFile.getAbsolutePath() + " " + done + " bytes");
    }

    /**
     * Every listener call made after the request starts passes through here, so it runs on the
     * main thread and is skipped once release has run, even if it was queued earlier.
     */
    private void post(Runnable r) {
        mainHandler.post(() -> {
            if (!released) {
                r.run();
            }
        });
    }

    /**
     * released is never reset, so later download calls on this instance still run but report
     * nothing back beyond onCached or onStart.
     */
    public void release() {
        released = true;
        if (call != null) {
            call.cancel();
            call = null;
        }
    }
}
