/*
 * Builds file paths for captured media and per-device app data, and creates the needed folders
 * along the way. Every getter that touches a folder goes through ensureDirectory, so asking for a
 * path can create that folder and can throw IOException if creation fails. Images and videos go in
 * a package-named folder at the external storage root. Their names join the resource prefix, the
 * device id, a type tag and the current time. ScopedStorage overrides those two getters to use the
 * external cache dir instead. Preview and backup files live in the app's private files dir, in one
 * subfolder per device id.
 */
package com.welsania.p2p.live;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.welsania.p2p.StringRes;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StoragePaths {
    /**
     * Read once from a string resource in the constructor; it starts every media file name.
     */
    protected String prefix;
    protected Context context;

    public StoragePaths(Context context) {
        this.context = context;
        this.prefix = context.getString(StringRes.prefix);
    }

    /**
     * 根据路径创建文件夹， 如果未能创建并且该文件夹不存在，则抛出IOException
     */
    private void ensureDirectory(String dir) throws IOException {
        File file = new File(dir);
        // Only a missing path is created; an existing path passes without a check that it is a
        // folder, and mkdirs returning false becomes an IOException.
        if (!file.exists()) {
            boolean mk = file.mkdirs();
            if (!mk) {
                throw new IOException("创建目录失败：" + dir);
            }
        }
    }

    /**
     * 获取外部APP目录
     */
    private String getExternalAppDir() throws IOException {
        String packageName = this.context.getPackageName();

        String dir = Environment.getExternalStorageDirectory().getPath() + "/" + packageName;
        // Runs on every call, so the folder is created again if it was removed.
        ensureDirectory(dir);

        return dir;
    }

    /**
     * Static helper that builds its own StoragePaths, so no instance is needed; it returns a file
     * Uri only when the preview already exists, otherwise null, and the lookup still creates the
     * device folder.
     */
    public static Uri getPreviewUri(Context context, String name) throws IOException {
        StoragePaths sp = new StoragePaths(context);
        String path = sp.getPreviewPath(name);
        File file = new File(path);
        if (file.exists()) {
            return Uri.fromFile(file);
        }
        return null;
    }

    /**
     * 扫描媒体文件
     */
    public void scanMediaFile(String fileName) {
        // Asks the media scanner to index the file so galleries list it; the file must already be
        // fully written.
        Intent scannerIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(fileName)));
        context.sendBroadcast(scannerIntent);
    }

    /**
     * 获取图像文件
     */
    public String getImagePath(String deviceId) throws IOException {
        // Example: prefix P and device d1 give <appdir>/P_d1_IMG_<timestamp>.jpg.
        return getExternalAppDir() + "/" + prefix + "_" + deviceId + "_IMG_" + getTimestamp() + ".jpg";
    }

    /**
     * 获取录像文件
     */
    public String getVideoPath(String deviceId) throws IOException {
        return getExternalAppDir() + "/" + prefix + "_" + deviceId + "_VID_" + getTimestamp() + ".mp4";
    }

    /**
     * 获取时间戳
     */
    protected String getTimestamp() {
        // SimpleDateFormat is not thread-safe, so a new one is made per call; the month field M
        // has no zero padding, so timestamp length can vary.
        SimpleDateFormat formater = new SimpleDateFormat("yyyyMdd_HHmmss");
        return formater.format(new Date());
    }

    /**
     * 预览图片文件
     */
    public String getPreviewPath(String deviceId) throws IOException {
        String dir = getInternalDir(deviceId);
        return dir + "/IMG_PreView.jpg";
    }

    /**
     * APP内的文件存放目录
     */
    protected String getInternalDir(String subDir) throws IOException {
        // Every caller here passes a device id as subDir, which gives one private folder per
        // device.
        String dir = context.getFilesDir() + "/" + subDir;
        ensureDirectory(dir);
        return dir;
    }

    /**
     * 备份文件
     */
    public String getBackupPath(String deviceId) throws IOException {
        // Example: device d1 gives <filesDir>/d1/BAK_d1.txt.
        return getInternalDir(deviceId) + "/BAK_" + deviceId + ".txt";
    }
}
