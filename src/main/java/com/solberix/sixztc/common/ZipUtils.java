/*
 * Unpacks a zip archive into a directory one entry at a time, creating folders as needed; any I/O
 * error propagates to the caller.
 */
package com.solberix.sixztc.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压工具
 */
public class ZipUtils {

    /**
     * 把zip解压到outDir（目录及子目录自动创建）
     */
    public static void UnZipFolder(String zipPath, String outDir) throws Exception {
        new File(outDir).mkdirs();
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                // Entry names are resolved against outDir as written, so an entry "a/b.txt" lands
                // at outDir/a/b.txt.
                File target = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file entry can come before its directory entry, or have none, so its parent
                // folder is created here.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int len;
                    // zin.read stops at the end of the current entry, not of the archive, so each
                    // file receives only its own bytes.
                    while ((len = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
    }
}
