/*
 * Resolves two folders under the app storage directory: a live widget folder, whose path is cached
 * in a static field once it has been found and created, and a sync staging folder. commitSync
 * replaces the live folder with the staged one. It deletes the old tree depth-first and then
 * renames the staging folder onto the cached widget path.
 */
package com.lansabex.widget.storage.sync.util;

import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.StorageUtil;

import java.io.File;

public class WidgetStorage {

    /**
     * Cached absolute path. It is empty until the first getWidgetDir call, and after that it is
     * reused without checking the file system again.
     */
    public static String widgetDir;
    public static final String WIDGET_DIR_NAME = "widget";
    public static final String SYNC_DIR_NAME = "wgtSync";

    /**
     * 获取widget资源文件夹
     *
     * @return dir
     */
    public static String getWidgetDir() {
        // mkdirs runs only on the first call, so a folder that is deleted later is not recreated
        // here. commitSync relies on this: after its delete, the cached path is still the target
        // of the rename.
        if (MDTextUtil.isEmpty(widgetDir)) {
            File dir = StorageUtil.getAppDir(MDApplication.getInstance().getApplicationContext());
            File toFile = new File(dir, WIDGET_DIR_NAME);
            if (!toFile.exists()) {
                toFile.mkdirs();
            }
            widgetDir = toFile.toString();
        }
        return widgetDir;
    }


    public static boolean deleteRecursively(File f) {
        // Children are deleted first because File.delete removes only empty directories. The first
        // failure stops the walk and leaves the remaining entries in place.
        if (f.isDirectory()) {
            for (String child : f.list()) {
                boolean success = deleteRecursively(new File(f, child));
                if (!success) {
                    return false;
                }
            }
        }
        return f.delete();
    }

    /**
     * 获取同步文件夹
     *
     * @return dir
     */
    public static File getSyncDir() {
        File appDir = StorageUtil.getAppDir(MDApplication.getInstance().getApplicationContext());
        return new File(appDir, SYNC_DIR_NAME);
    }

    public static boolean commitSync() {
        // A missing staging folder means there is nothing to commit, and that counts as success.
        File syncDir = getSyncDir();
        if (!syncDir.exists()) {
            return true;
        } else {
            File wgtDir = new File(getWidgetDir());
            if (deleteRecursively(wgtDir)) {
                wgtDir.delete();
                return syncDir.renameTo(new File(getWidgetDir()));
            } else {
                return false;
            }
        }
    }
}
