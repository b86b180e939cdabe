package com.welsania.p2p.live;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Android 10+ variant: captures are written to the app's external cache, then copied into
 * MediaStore and the source is removed.
 */
@TargetApi(Build.VERSION_CODES.Q)
public class ScopedStorage extends StoragePaths {

    public ScopedStorage(Context context) {
        super(context);
    }

    /**
     * Callers pick this class over StoragePaths by this check, because VOLUME_EXTERNAL_PRIMARY
     * exists only from API 29.
     */
    public static boolean supportsScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * 获取图像文件
     */
    @Override
    public String getImagePath(String deviceId) throws IOException {
        // getExternalCacheDir returns null when shared storage is unavailable, so mounted storage
        // is required. No directory is created here.
        return context.getExternalCacheDir().getAbsolutePath() + "/" + prefix + "_" + deviceId + "_IMG_" + getTimestamp() + ".jpg";
    }

    /**
     * 获取录像文件
     */
    @Override
    public String getVideoPath(String deviceId) throws IOException {
        return context.getExternalCacheDir().getAbsolutePath() + "/" + prefix + "_" + deviceId + "_VID_" + getTimestamp() + ".mp4";
    }

    /**
     * 将文件写入输出流，之后关闭两个流，复制成功才删除源文件
     */
    protected boolean copyFileToStream(String fileName, OutputStream outputStream) {
        // Closes both streams in every case. The source is deleted only after a full copy, so a
        // failed read or write keeps it; the result tells the two apart. The output stream must
        // not be used again after this call.
        File srcFile = new File(fileName);
        FileInputStream srcStream = null;
        boolean copied = false;
        try {
            srcStream = new FileInputStream(srcFile);
            int byteRead;
            byte[] buffer = new byte[1024];
            while ((byteRead = srcStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, byteRead);
            }
            copied = true;
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (srcStream != null) {
                try {
                    srcStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            if (copied && srcFile.exists()) {
                srcFile.delete();
            }
        }
        return copied;
    }

    /**
     * 将照片保存到相册，返回是否保存成功
     */
    public boolean saveImageToGallery(String fileName) {
        final String displayName = new File(fileName).getName();
        ContentValues imageValues = new ContentValues();
        imageValues.put(MediaStore.Images.Media.TITLE, displayName);
        imageValues.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        imageValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // insert returns null when the row can't be created. Nothing is copied then, the source
        // file stays, and the result is false.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);
        if (uri != null) {
            OutputStream outputStream = null;
            try {
                // The stream is handed to copyFileToStream, which closes it. A failed copy
                // removes the incomplete album entry.
                outputStream = context.getContentResolver().openOutputStream(uri);
                if (copyFileToStream(fileName, outputStream)) {
                    return true;
                }
                context.getContentResolver().delete(uri, null, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 将视频保存到相册，返回是否保存成功
     */
    public boolean saveVideoToGallery(String fileName) {
        final String displayName = new File(fileName).getName();
        ContentValues videoValues = new ContentValues();
        videoValues.put(MediaStore.Video.Media.TITLE, displayName);
        videoValues.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
        videoValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

        // Uses the primary-volume URI, which exists only from API 29.
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), videoValues);
        if (uri != null) {
            OutputStream outputStream = null;
            try {
                // If the row can't be opened for writing this throws FileNotFoundException, and
                // the source file is kept. Closing the stream closes the descriptor too.
                ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(uri, "w", null);
                outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(fileDescriptor);
                if (copyFileToStream(fileName, outputStream)) {
                    return true;
                }
                context.getContentResolver().delete(uri, null, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
