/*
 * Reports whether the external-storage debug widget can be used. The widget commit runs first, and
 * only then is config.json looked for.
 */
package com.sdcard;

import com.lansabex.widget.storage.sync.util.WidgetStorage;
import com.sdcard.debug.widget.config.SdcardConfigDir;

import java.io.File;

/**
 * 外部存储调试 widget 是否可用。
 */
public class SdcardConfig {

    /**
     * 先提交待同步的 widget（WidgetStorage.commitSync），目录中有 config.json 时为 true
     */
    public static boolean isReady() {
        WidgetStorage.commitSync();
        return new File(SdcardConfigDir.getDir(), "config.json").exists();
    }
}
