/*
 * Checks where StoragePaths and ScopedStorage put a device's files, and how ScopedStorage moves a
 * capture into an output stream. StoragePaths works in a per-device folder under the app's files
 * directory. ScopedStorage writes videos to the external cache directory. copyFileToStream deletes
 * the source only when the copy succeeds.
 */
package com.welsania.p2p.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoragePathsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void previewUriOnlyOnceThePreviewExists() throws Exception {
        // getPreviewUri returns null until the preview file exists, but the call has already
        // created the device folder that the next assertion checks.
        assertNull(StoragePaths.getPreviewUri(app, "cam1"));
        // the device folder is created all the same
        File dir = new File(app.getFilesDir(), "cam1");
        assertTrue(dir.isDirectory());

        StoragePaths paths = new StoragePaths(app);
        String preview = paths.getPreviewPath("cam1");
        assertEquals(new File(dir, "IMG_PreView.jpg").getPath(), preview);
        // An empty file is enough for getPreviewUri to return its file Uri, so the file's contents
        // are never read.
        new FileOutputStream(preview).close();
        assertEquals(Uri.fromFile(new File(preview)), StoragePaths.getPreviewUri(app, "cam1"));
        assertEquals(new File(dir, "BAK_cam1.txt").getPath(), paths.getBackupPath("cam1"));
    }

    @Test
    public void capturePathsCarryPrefixDeviceAndKind() throws Exception {
        String image = new File(new StoragePaths(app).getImagePath("cam2")).getName();
        // The date part allows seven or eight digits and the time part exactly six, so the name is
        // matched by pattern rather than compared with a clock value.
        assertTrue(image, image.matches("CAM_cam2_IMG_\\d{7,8}_\\d{6}\\.jpg"));
        ScopedStorage scoped = new ScopedStorage(app);
        String video = scoped.getVideoPath("cam2");
        // Unlike images, a video path is built in the external cache directory, not in the device
        // folder.
        assertEquals(app.getExternalCacheDir().getAbsolutePath(), new File(video).getParent());
        assertTrue(video, new File(video).getName().matches("CAM_cam2_VID_\\d{7,8}_\\d{6}\\.mp4"));
    }

    @Test
    public void copyMovesTheSourceIntoTheStream() throws Exception {
        File src = new File(app.getCacheDir(), "snap.jpg");
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write(new byte[]{1, 2, 3});
        }
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        // On success the method returns true, the three bytes arrive unchanged and the source file
        // is removed.
        assertTrue(new ScopedStorage(app).copyFileToStream(src.getPath(), sink));
        assertArrayEquals(new byte[]{1, 2, 3}, sink.toByteArray());
        assertFalse(src.exists());

        // a write that fails (a full disk) keeps the capture
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Every write to this stream throws, so the copy must return false and leave the source in
        // place.
        assertFalse(new ScopedStorage(app).copyFileToStream(src.getPath(), new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        }));
        assertTrue(src.exists());
    }
}
