package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.pelronor.hybird.md.engine.log.ConsoleLogger;
import com.pelronor.hybird.md.engine.entity.ConfigInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * MD插件公共工具类
 */
public class MDModlueUtil {

	/** 文件路径前缀 */
	public static final String URL_FILE_SECUREME = "fs://";
	/** widget 路径前缀 */
	public static final String URL_WIDGET_SECUREME = "wgt://";
	/**
	 * Starts false and changes only through setAppForeground.
	 */
	private static boolean isAppForeground; //应用是否位于前台


	/**
	 * 根据给定的路径获取文件流
	 */
	public static InputStream getPathStream(String filePath,Context context) {
		// Returns null for http and https URLs and when opening fails, for example on a missing
		// file. A null filePath throws inside the try and also gives null.
		try {
			if (filePath.startsWith(URL_FILE_SECUREME)) {
				String realFsPath = getRealFsPath(filePath,context);
				if (!TextUtils.isEmpty(realFsPath)) {
					return new FileInputStream(new File(realFsPath));
				}
			} else if (filePath.startsWith(URL_WIDGET_SECUREME)) {
				String realWgtPath = getRealWgtPath(filePath);
				// With USE_ASSETS_CONFIG false, the relative wgt path is opened as a file just as
				// returned; only the assets branch below checks it for empty.
				if (!EngineConstants.USE_ASSETS_CONFIG) {
					return new FileInputStream(new File(realWgtPath));
				}
				if (!TextUtils.isEmpty(realWgtPath)) {
					return context.getAssets().open("widget"+File.separator+realWgtPath);
				}
			}else if(!filePath.startsWith("http://") && !filePath.startsWith("https://")){
				return new FileInputStream(new File(filePath));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获得FS路径或WGT路径的真实路径
	 */
	public static String getRealFilePath(String filePath,Context context){
		// Paths with neither prefix, http URLs included, come back unchanged.
		if(filePath.startsWith(URL_FILE_SECUREME)){
			return  getRealFsPath(filePath,context);
		}else if(filePath.startsWith(URL_WIDGET_SECUREME)){
			return  getRealWgtPath(filePath);
		}
		return filePath;
	}


	/**
	 * 获取FS路径的文件真实路径
	 * 
	 * @param fsPath
	 *            fs://xxx.xxx
	 */
	public static String getRealFsPath(String fsPath,Context context) {
		// The result joins the app directory, a file separator and getFsRelativePath's result;
		// input without the prefix gives null.
		if (fsPath.startsWith(URL_FILE_SECUREME)) {
			return new StringBuilder().append(StorageUtil.getAppDir(context).toString()).append(File.separator).append(
					PathUtil.getFsRelativePath(fsPath)).toString();
		}
		return null;
	}

	/**
	 * 获取wgt路径文件真实路径
	 * 
	 * @param wgtPath
	 *            wgt://
	 */
	public static String getRealWgtPath(String wgtPath) {
		return PathUtil.getWgtRelativePath(wgtPath);
	}

	/**
	 * 获取第三方SDK的配置信息
	 * 
	 * @param name
	 *            第三方名称
	 */
	public static String getThirdConfigInfo(String name,Context context) {
		String config = null;
		// An empty name, a missing thirdPartySDKConfig or no section of that name gives null;
		// otherwise the result is the section's JSON text.
		if (!TextUtils.isEmpty(name)) {
			ConfigInfo modleConfig = ModuleConfigLoader.getConfig(context);
			if (modleConfig.thirdPartySDKConfig != null && modleConfig.thirdPartySDKConfig.has(name)) {
				JsonObject object = modleConfig.thirdPartySDKConfig.getAsJsonObject(name);
				config = object.toString();
			}
		}
		return config;
	}

	/**
	 * 判断app是否位于前台
	 */
	public static boolean isAppForeground() {
		return isAppForeground;
	}

	/**
	 * 打印LOG
	 */
	public static void log(String message){
		ConsoleLogger.print(message);
	}

	/**
	 * 解析颜色值
	 */
	public static int parseCssColor(String color){
		return ColorUtil.parseColor(color);
	}

	/**
	 * 解析px字段
	 */
	public static int parseCssPx(int value,Context context){
		// value is read as dp and returned in pixels.
		return  DeviceUtil.dpToPx(value, context);
	}

	/**
	 * 设置App是否在前台
	 */
	public static void setAppForeground(boolean appForeground) {
		isAppForeground = appForeground;
	}

}
