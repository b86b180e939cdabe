/*
 * Reads a text file into a list of its non-empty lines. A missing path or a folder gives an empty
 * list with a warning. A read error is printed, and the lines read so far are returned.
 */
package com.welsania.p2p.support;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    /**
     * 逐行读取文件
     */
    public static List<String> readLines(String path) {
        List<String> list = new ArrayList<String>();

        BufferedReader reader = null;
        File file = new File(path);
        if (!file.isFile()) {
            Logger.warn("File", path + "不存在");
            return list;
        }
        try {
            // FileReader decodes with the platform default charset.
            reader = new BufferedReader(new FileReader(file));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Empty lines are skipped, so list indices don't match line positions in the file.
                if (!TextUtils.isEmpty(line)) {
                    list.add(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        return list;
    }
}
