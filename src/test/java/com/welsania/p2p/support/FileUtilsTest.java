/*
 * Checks that FileUtils.readLines returns a file's non-empty lines in order, and an empty list
 * instead of an error when the path is missing or names a directory.
 */
package com.welsania.p2p.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilsTest {
    @Test
    public void readLinesSkipsEmptyLinesAndMissingFiles() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File file = new File(dir, "lines.txt");
        try (FileWriter w = new FileWriter(file)) {
            // With "a", an empty line, "b" and a trailing newline, the expected result is exactly
            // [a, b]: neither the blank line nor the final newline adds an entry.
            w.write("a\n\nb\n");
        }
        assertEquals(Arrays.asList("a", "b"), FileUtils.readLines(file.getPath()));
        // A path that does not exist gives an empty list, not null.
        assertTrue(FileUtils.readLines(new File(dir, "none.txt").getPath()).isEmpty());
        // a directory is not a file either
        assertTrue(FileUtils.readLines(dir.getPath()).isEmpty());
    }
}
