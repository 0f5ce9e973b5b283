/*
 * Resolves the directories the app stores files in. getAppDir is the base: a package-named folder
 * on external storage when it is mounted, else the internal files directory. The work, cache,
 * temp, download and app-storage getters all return that same directory. The photo,
 * compressed-photo, video, apk and exp getters create named subfolders in it. Widget directories
 * are resolved separately, and getConfig reads config.json from the internal one.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {
    public static final String VOLLEY_DIR_NAME = "volley";
    public static final String LOCAL_APK_NAME = "local.apk";
    private static final String EXP_DIR_NAME = "exp";

    /**
     * 获取外置内存的默认目录
     */
    public static File getExternalStorageDir() {
        // When external storage is not mounted, /mnt/sdcard2 is used if it exists; otherwise the
        // result is null, which callers must handle.
        return isExternalStorageMounted() ? Environment.getExternalStorageDirectory()
                : (new File("/mnt/sdcard2").exists() ? new File("/mnt/sdcard2") : null);
    }

    public static File getAppStorageDir(Context context) {
        return getAppDir(context);
    }

    /**
     * The path is relative to the work directory. A missing file is ignored, and the result of
     * delete is not checked.
     */
    public static void deleteFile(String fileName, Context context) {
        File workDir = getWorkDir(context);
        File f = new File(workDir, fileName);
        if (f.exists()) {
            f.delete();
        }
    }

    public static File getCacheStorageDir(Context context) {
        return getAppDir(context);
    }

    public static boolean isExternalStorageMounted() {
        // Compares with MEDIA_MOUNTED only, so a read-only mount counts as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 0 when no external directory is available. Example: 1,000,000 blocks × 4096 bytes / 1024 /
     * 1024 = 3906 MB; integer division discards the fraction before the float conversion.
     */
    public static float getAvailableStorageMb() {
        File baseDir = StorageUtil.getExternalStorageDir();
        if (baseDir == null) {
            return 0;
        }
        StatFs stat = new StatFs(baseDir.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        return availableBlocks * blockSize / 1024 / 1024;
    }

    /**
     * 功能描述：获取图片压缩保存路径
     */
    public static File getPhotoCompressDir(Context c) {
        // Null when getAppDir returns null; otherwise the folder is created if absent.
        File photoCompressDir = null;
        File baseDir = getAppDir(c);
        if (baseDir != null) {
            photoCompressDir = new File(baseDir, "photoImgCom");
            if (!photoCompressDir.exists()) {
                photoCompressDir.mkdirs();
            }
        }
        return photoCompressDir;
    }

    public static File getWorkDir(Context c) {
        return getAppDir(c);
    }

    public static File getPhotoDir(Context c) {
        File photoDir = null;
        File baseDir = getAppDir(c);
        if (baseDir != null) {
            photoDir = new File(baseDir, "photoImg");
            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }
        }
        return photoDir;
    }

    public static File getVideoDir(Context c) {
        File videoDir = null;

        File baseDir = getAppDir(c);
        if (baseDir != null) {

            videoDir = new File(baseDir, "video");
            if (!videoDir.exists()) {
                videoDir.mkdirs();
            }
        }

        return videoDir;
    }

    public static File getTempDir(Context c) {
        return getAppDir(c);
    }

    public static File getApkDir(Context c) {
        File apkDir = null;
        File baseDir = getAppDir(c);
        if (baseDir != null) {
            apkDir = new File(baseDir, "apk");
            if (!apkDir.exists()) {
                apkDir.mkdirs();
            }
        }

        return apkDir;
    }

    public static File getDownloadDir(Context c) {
        return getAppDir(c);
    }

    /**
     * Checks the mount state itself, so unlike getWidgetDir it never uses the /mnt/sdcard2
     * fallback. When storage is mounted, the package folder is created on first use.
     */
    public static File getAppDir(Context c) {
        File workDir = null;
        if (isExternalStorageMounted()) {
            File externalDir = getExternalStorageDir();
            workDir = new File(externalDir, c.getPackageName());
            if (!workDir.exists()) {
                workDir.mkdirs();
            }
        } else {
            workDir = getInternalFilesDir(c);
        }
        return workDir;
    }

    /**
     * 获取外置存储空间widget目录
     */
    public static File getWidgetDir(Context context) {
        // Example: with external storage at /sdcard and package com.example.app, the result is
        // /sdcard/com.example.app/widget, created if missing.
        File widgetDir = null;
        File externalDir = getExternalStorageDir();
        String dir = context.getPackageName() + "/widget";
        // Without external storage the internal widget directory is used, as getAppDir does.
        widgetDir = externalDir != null ? new File(externalDir, dir) : getInternalWidgetDir(context);
        if (!widgetDir.exists()) {
            widgetDir.mkdirs();
        }
        return widgetDir;
    }

    /**
     * 获取内部存储空间widget目录
     */
    public static File getInternalWidgetDir(Context context) {
        // The leading slash does not make the path absolute, because File(parent, child) joins it
        // under filesDir. Unlike getWidgetDir, this method does not create the folder.
        File filesDir = context.getFilesDir();
        return new File(filesDir, "/widget");
    }

    /**
     * 获取内部存储空间的目录
     */
    public static File getInternalFilesDir(Context c) {
        return c.getFilesDir();
    }

    /**
     * Deletes only direct children; non-empty subdirectories such as photoImg survive because
     * File.delete fails on them. A missing or unreadable directory is left as it is.
     */
    public static void clearWorkDir(Context c) {
        File workDir = getWorkDir(c);
        String[] childs = workDir.list();
        if (childs == null) {
            return;
        }
        for (String child : childs) {
            File temp = new File(workDir, child);
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * getCacheStorageDir resolves to the same directory as getWorkDir, so this removes the same
     * entries as clearWorkDir.
     */
    public static void clearCacheDir(Context c) {
        File cacheDir = getCacheStorageDir(c);
        String[] childs = cacheDir.list();
        if (childs == null) {
            return;
        }
        for (String child : childs) {
            File temp = new File(cacheDir, child);
            if (temp.exists()) {
                temp.delete();
            }
        }
    }


    /**
     * Creates the exp subfolder under the app directory on first use; null when the app directory
     * is null.
     */
    public static File getExpDir(Context context) {
        File expDir = null;

        File appDir = getAppDir(context);
        if (appDir != null) {

            expDir = new File(appDir, EXP_DIR_NAME);
            if (!expDir.exists()) {
                expDir.mkdirs();
            }
        }

        return expDir;
    }
}
