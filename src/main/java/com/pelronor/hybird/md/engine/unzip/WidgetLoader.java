/*
 * Unzips widget.zip from the app assets into the parent of the internal widget directory and
 * reports success as a boolean. An IOException, such as a missing asset, becomes false.
 */
package com.pelronor.hybird.md.engine.unzip;

import android.content.Context;

import com.pelronor.hybird.md.engine.log.Log;
import com.pelronor.hybird.md.engine.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * WEB资源解压
 */
public class WidgetLoader {
	/**
	 * 解压WEB资源文件
	 */
	public static boolean extractWidgets(Context context) {
		boolean hasBeenUnzipped;
		try {
			// The trailing separator matters because ZipExtractor builds each target path by
			// appending the entry name to this string.
			String webFileDir = StorageUtil.getInternalWidgetDir(context)
					.getParentFile().toString()
					+ File.separator;
			InputStream ins = context.getAssets().open("widget.zip");
			if (ins == null) {
				Log.print("widget.zip不存在");
				hasBeenUnzipped = false;
			} else {
				ZipExtractor extractor = new ZipExtractor();
				hasBeenUnzipped = extractor.extract(ins, webFileDir);
			}
		} catch (IOException e) {
			e.printStackTrace();
			hasBeenUnzipped = false;
		}
		return hasBeenUnzipped;
	}

}
