/*
 * Base activity that waits for a page-loaded broadcast and then runs start-up checks. onCreate
 * turns logging off in release builds, registers one receiver for the load-finished, connectivity
 * and manual-close actions, and opens SplashActivity over itself. onDestroy unregisters that
 * receiver. The first load-finished broadcast calls onPageLoaded, which may broadcast the
 * splash-finish action and then runs the whitelist and signature checks. Either check can show a
 * blocking dialog whose button finishes the activity. Connectivity changes reach the page as
 * offline or online callbacks.
 */
package com.pelronor.hybird.md.engine.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.pelronor.hybird.md.engine.entity.AppInfo;
import com.pelronor.hybird.md.engine.entity.AppSetting;
import com.pelronor.hybird.md.engine.log.ConsoleLogger;
import com.pelronor.hybird.md.engine.log.DebugLogger;
import com.pelronor.hybird.md.engine.util.DeviceUtil;
import com.pelronor.hybird.md.engine.util.EngineConstants;
import com.pelronor.hybird.md.engine.util.MDResourcesUtil;
import com.pelronor.hybird.md.engine.util.ModuleConfigLoader;
import com.pelronor.hybird.md.engine.util.SignatureUtil;
import com.pelronor.hybird.md.engine.window.MDActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面初次加载Activity;主要关心页面加载完成后释放广播，关闭activity
 */
public abstract class BaseLoadedFinish extends MDActivity {
	/**
	 * Guards onPageLoaded so repeated load-finished broadcasts run it only once per activity
	 * instance.
	 */
	boolean loaded;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.pelronor.html.loadingfinish")) {
				if (!loaded) {
					loaded = true;
					onPageLoaded();
				}
			} else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				String connectionType = DeviceUtil
						.getNetworkType(getApplicationContext());
				JSONObject json = new JSONObject();
				try {
					json.put("connectionType", connectionType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only the type "none" maps to offline; every other type maps to online. Both
				// callbacks carry the same JSON holding the type.
				if (connectionType.equals("none")) {
					getNavigator().dispatchCallback("offline", json.toString());
				} else {
					getNavigator().dispatchCallback("online", json.toString());
                }
            } else if (action.equals("com.pelronor.manualclose")) {
                //加载结束广播
                BaseLoadedFinish.this.sendBroadcast(new Intent("com.pelronor.splashfinish"));
            }
		}
	};

	/**
	 * The dialog cannot be dismissed with back or an outside tap, so its only exit is the button,
	 * which finishes the activity through FinishClickListener.
	 */
	private void showDialog(String title, String message) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, 5);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
		dialogBuilder.setNegativeButton("确定", new FinishClickListener(this));
		AlertDialog dialog = dialogBuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void resetLogFlags() {
		// In non-release builds the logging flags keep whatever values they already had.
		if (EngineConstants.IS_RELEASE) {
			ConsoleLogger.enabled = false;
			DebugLogger.enabled = false;
			DebugLogger.enabled = false;
		}
	}

	private void launchSplashTemp() {
		Intent intent = new Intent(this, SplashActivity.class);
		// The same no-animation resource is used for both enter and exit, so the splash appears
		// without a transition.
		intent.putExtra("isTem", true);
		startActivity(intent);
		int loadNoAnim = MDResourcesUtil.getResAnimID("loading_no_anim");
		overridePendingTransition(loadNoAnim, loadNoAnim);
	}

	/**
	 * 白名单检测
	 */
	private void checkWhitelist() {
		AppSetting appSetting = ModuleConfigLoader.getConfig(
				getApplicationContext()).appSetting;
		// A missing or empty whitelist lets every device through. Otherwise the device uuid must
		// match an entry, or the blocking dialog is shown.
		if (appSetting == null || appSetting.whitelist == null
				|| appSetting.whitelist.size() == 0)
			return;
		JsonArray whitelist = appSetting.whitelist;
		if (whitelist != null && whitelist.size() > 0
				&& isWhitelisted(whitelist))
			return;
		showDialog("提示", "本手机没有该APP的使用权限");
	}

	/**
	 * 签名检测
	 */
	private void checkSignature() {
		// Only release builds check the signature. A missing app info, an empty configured
		// signature, or one that differs from SignatureUtil.getSignatureMd5 all fail.
		if (!EngineConstants.IS_RELEASE)
			return;
		AppInfo appInfo = ModuleConfigLoader
				.getConfig(getApplicationContext()).appInfo;
		if (appInfo == null || TextUtils.isEmpty(appInfo.signInfo) || !appInfo.signInfo
						.equals(SignatureUtil
								.getSignatureMd5(getApplicationContext())))
			showDialog("提示", "应用验证签名失败");
	}

	/**
	 * 同步数据完成回调，关闭白屏，同步数据
	 */
	protected void onPageLoaded() {
		AppSetting appSetting = ModuleConfigLoader.getConfig(
				getApplicationContext()).appSetting;
		// With autoLaunch set, the splash-finish action is broadcast only to this app's package;
		// the two checks below run either way.
		if (appSetting.autoLaunch) {
			final Intent intent = new Intent();
			intent.setPackage(DeviceUtil
					.getPackageName(getApplicationContext()));
			intent.setAction("com.pelronor.splashfinish");
			sendBroadcast(intent);
		}
		checkWhitelist();
		checkSignature();
	}

	/**
	 * 判断设备是否在数组白名单中
	 */
	protected boolean isWhitelisted(JsonArray whitelist) {
		String uuid = DeviceUtil.getUuid(getApplicationContext());
		// Compares each entry as a string for an exact match and returns on the first hit.
		for (int i = 0, len = whitelist.size(); i < len; ++i)
			if (uuid.equals(whitelist.get(i).getAsString()))
				return true;
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resetLogFlags();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelronor.html.loadingfinish");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("com.pelronor.manualclose");
        // The receiver is registered here and unregistered in onDestroy, so the two calls must
        // stay paired.
        registerReceiver(receiver, filter);
		launchSplashTemp();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
