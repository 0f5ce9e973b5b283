/*
 * Launch activity that builds the root container, applies the app configuration and opens the root
 * web window. onCreate keeps a push payload from a matching launch intent and builds a transparent
 * LinearLayout holding the container whose id getContainerId returns. It then calls applyConfig,
 * which sets debug logging, orientation and status bar, sends an app-info request and opens the
 * root window. When the page reports loaded, onPageLoaded passes any stored payload to that
 * window's web view. Later local-notification intents reach the page as notifyclicked callbacks.
 */
package com.pelronor.hybird.md.engine.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sdcard.SdcardConfig;
import com.pelronor.hybird.md.engine.entity.ConfigInfo;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.log.ConsoleLogger;
import com.pelronor.hybird.md.engine.log.DebugLogger;
import com.pelronor.hybird.md.engine.log.Log;
import com.pelronor.hybird.md.engine.net.request.ConfigRequest;
import com.pelronor.hybird.md.engine.net.request.UmsCountRequest;
import com.pelronor.hybird.md.engine.pager.LayoutFactory;
import com.pelronor.hybird.md.engine.util.EngineConstants;
import com.pelronor.hybird.md.engine.util.ModuleConfigLoader;
import com.pelronor.hybird.md.engine.util.PathUtil;
import com.pelronor.hybird.md.engine.util.StatusBarUtil;
import com.pelronor.hybird.md.engine.window.WindowFragment2;

/**
 * 程序启动Activity，主要处理初始化app容器
 */
public class MDMainActivity extends BaseLoadedFinish {
	private FrameLayout contentView;
	/**
	 * Push payload kept from the launch intent until the page has loaded; stays null for a normal
	 * launch.
	 */
	private String jpushData = null;

	/**
	 * The root window is named "root". onPageLoaded looks it up by that name. With no config,
	 * it opens without a URL.
	 */
	private void loadRootWindow(ConfigInfo configInfo) {
		WindowParam rootWindow = new WindowParam();
		rootWindow.name = "root";
		if (configInfo != null) {
			rootWindow.url = configInfo.defaultSrc;
			rootWindow.realUrl = PathUtil.resolvePath(configInfo.defaultSrc,
					null);
		}
		openWindow(rootWindow);
	}

	private void requestAppInfo(String useruid, String appuid) {
		// SD-card config builds always send ConfigRequest. Otherwise the count request is sent
		// only in release builds with both ids present, and if not, nothing is sent.
		if (EngineConstants.USE_SDCARD_CONFIG)
			new ConfigRequest(this).send();
		else if (EngineConstants.IS_RELEASE && !TextUtils.isEmpty(useruid) && !TextUtils.isEmpty(appuid)) {
			UmsCountRequest request = new UmsCountRequest(this);
			request.setParams(request.buildParams(useruid, appuid));
			request.send();
		}
	}

	/**
	 * 配置相关设置生效
	 */
	void applyConfig(ConfigInfo configInfo) {
		// A null config or an empty defaultSrc stops here, so no root window is opened.
		if (configInfo == null) {
			ConsoleLogger.print("同步html文件出错");
			return;
		}
		if (TextUtils.isEmpty(configInfo.defaultSrc)) {
			ConsoleLogger.print("读取config.json配置文件出错");
			return;
		}

		// Debug logging is switched on only by the config, and never in release builds.
		if (configInfo.appSetting != null
				&& configInfo.appSetting.debugMode
				&& !EngineConstants.IS_RELEASE)
			DebugLogger.enabled = true;
		if (configInfo.appSetting != null) {
			String appOrientation = configInfo.appSetting.appOrientation;
			if (!TextUtils.isEmpty(appOrientation))
				setOrientation(appOrientation);
        }
        //加载顶部状态栏颜色
        if (configInfo.appSetting.statusBarAppearance) {
            StatusBarUtil.applyStatusBarAppearance(this);
        }

		//检查UUID配置,授权/记录APP信息
		requestAppInfo(configInfo.appInfo.useruid, configInfo.appInfo.appuid);
		//开启根窗口
        loadRootWindow(configInfo);
    }

	private void setOrientation(String value) {
		// Values not matched below leave the requested orientation unchanged.
		if ("unknown".equals(value))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else if ("portrait".equals(value))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if ("portraitUpsideDown".equals(value))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		else if ("landscapeLeft".equals(value))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if ("landscapeRight".equals(value))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	}

	/**
	 * 读取配置信息;使用SD卡配置且未就绪时返回null
     */
	final ConfigInfo getConfigInfo() {
		// Config is read when SD-card config is off, or when it is on and SdcardConfig reports
		// ready.
		if (!EngineConstants.USE_SDCARD_CONFIG || SdcardConfig.isReady())
			return ModuleConfigLoader.getConfig(getApplicationContext());
		return null;
	}

	@Override
	protected void onPageLoaded() {
		super.onPageLoaded();
		// jpush notification打开设备,执行js
		if (!TextUtils.isEmpty(jpushData)) {
			// If no window with that name exists, the payload is not delivered.
			WindowFragment2 rootWindow = getNavigator().findWindow("root");
			if (rootWindow != null) {
				getNavigator().invokeCallback(EngineConstants.PUSH_EVENT_NOTIFY_CLICKED, jpushData,
						rootWindow.getMainWebview());
			}
		}
	}

	@Override
	protected int getContainerId() {
		// Must equal the id set on contentView in onCreate; the two literals are kept in step by
		// hand.
		return 65537;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate registers the receiver and starts the splash before this layout exists.
		super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		// jpush接口数据获取
		Intent intentJpush = getIntent();
		// Only an intent with exactly this action carries the payload, which is read from the
		// jpushData extra.
		if (intentJpush != null && !TextUtils.isEmpty(intentJpush.getAction())
				&& intentJpush.getAction().equals("jpush")) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				jpushData = bundle.getString("jpushData");
			}
			Log.print(jpushData);
		}
		// 顶层ViewGroup
		LinearLayout root = new LinearLayout(getApplicationContext());
		root.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		root.setBackgroundColor(Color.TRANSPARENT);

		// 根容器
		contentView = LayoutFactory.createLayout(getApplicationContext());
		contentView.setId(65537);
		root.addView(contentView);
		// The keyboard starts hidden, and the window resizes when it opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setContentView(root);

        // 配置加载
		applyConfig(getConfigInfo());

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A local-notification tap delivered to this running activity passes its "extra" string to
		// the page.
		if ("com.pelronor.sendLocalNotification".equals(intent.getAction())) {
			String userInfo = intent.getStringExtra("extra");
			getNavigator().dispatchCallback("notifyclicked", userInfo);
		}
	}
}
