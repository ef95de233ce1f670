/*
 * Builds named subfolders of the app's external files directory, returning their paths, and copies
 * single files byte for byte.
 */
package com.alroza.xinfeng.util;

import com.alroza.xinfeng.AirMxApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用的文件目录：日志、相册图片、分享图片
 */
public class FileHelper {

    private static String dir(String name) {
        File dir = new File(AirMxApplication.getInstance().getExternalFilesDir(null), name);
        // Created on every call with the result ignored, so an existing folder is no obstacle.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getLogDir() {
        return dir("log");
    }

    public static String getPhotoDir() {
        return dir("photo");
    }

    public static String getShareDir() {
        return dir("share");
    }

    /**
     * The target is overwritten, not appended to. Any IOException is printed and becomes false,
     * and a copy that fails midway can leave a partial target file.
     */
    public static boolean copyFile(File from, File to) {
        // Both streams close on every exit, including the failing one.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
