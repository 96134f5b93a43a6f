/*
 * File helpers: a static recursive delete of a file or directory tree, and an instance method that
 * copies one asset to a path on disk.
 */
package com.solberix.sixztc.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileUtils {

    public FileUtils() {
    }

    /**
     * 删除文件或目录（含其中所有内容）
     */
    public static void deleteDirWihtFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so a file skips the loop. Children are deleted
        // first because a directory must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirWihtFile(child);
            }
        }
        file.delete();
    }

    /**
     * 把assets中的文件拷贝到destPath（父目录不存在时创建）
     */
    public void copyFilesFassets(Context context, String assetPath, String destPath) {
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        // Both streams close on exit. Any IOException, including a missing asset, is printed and
        // not rethrown, so the caller cannot tell whether the copy happened.
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end; writing only len bytes keeps a partly filled last buffer
            // from adding stale bytes.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
