/*
 * Appends timestamped lines to record.log in the app's internal files directory, opening and
 * closing the file on each call; write failures are printed and dropped, never thrown to the
 * caller.
 */
package com.pelronor.hybird.md.engine.record;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 操作记录：每条操作以带时间的一行追加到应用内部文件 record.log
 */
public class RecordLog {
    private static final String FILE_NAME = "record.log";

    /**
     * Static and synchronized, so calls from different threads of this process write their lines
     * one after another.
     */
    public static synchronized void write(Context context, String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        FileWriter writer = null;
        try {
            // The true argument opens in append mode, keeping earlier lines; the file is created
            // on the first write.
            writer = new FileWriter(new File(context.getFilesDir(), FILE_NAME), true);
            writer.write(time + " " + message + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
