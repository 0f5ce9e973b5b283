/*
 * Turns WidgetStorage's widget directory path into a File, the folder SdcardConfig searches for
 * config.json.
 */
package com.sdcard.debug.widget.config;

import com.lansabex.widget.storage.sync.util.WidgetStorage;

import java.io.File;

/**
 * 外部存储上的调试 widget 目录（EngineConstants.USE_SDCARD_CONFIG），即 WidgetStorage.getWidgetDir()。
 */
public class SdcardConfigDir {

    public static File getDir() {
        return new File(WidgetStorage.getWidgetDir());
    }
}
