/*
 * Hosts one page of the hybrid engine, either as a whole window or as a frame inside one. init
 * configures the settings, then builds a ModuleManager that registers the native modules and the
 * mdDispatcher interface so that page scripts can call native code. Results travel back through
 * callback and dispatchCallback as md.callByMDNativie calls. Named callbacks, frame size, page
 * parameter and mode are kept here, and pushWindowInfo sends them to the page. loadUrl drops,
 * skips or delays loads according to the destroyed, fromCache and window flags.
 */
package com.pelronor.hybird.md.engine.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelronor.hybird.md.engine.entity.AppSetting;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.MDProgress;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.ColorUtil;
import com.pelronor.hybird.md.engine.util.DeviceUtil;
import com.pelronor.hybird.md.engine.util.EngineConstants;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.ModuleConfigLoader;
import com.pelronor.hybird.md.engine.util.PathUtil;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.webview.pullrefresh.Mode;
import com.pelronor.hybird.md.engine.window.MDActivity;
import com.pelronor.hybird.md.engine.window.WindowFragment2;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDWebview extends WebView {

	/**
	 * Built once when the class loads, from the device's Android release and model plus a fixed
	 * suffix.
	 */
	private static final String USER_AGENT = "Mozilla/5.0 (Linux; U; " + "Android " + android.os.Build.VERSION.RELEASE
			+ "; en-us; " + android.os.Build.MODEL + " Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/" + "8.0 Mobile/"
			+ "13G35 Safari/601.1.46 MDLIFE/2.0";

	private ModuleManager moduleManager;

	private MDProgress progress;

	private WindowFragment2 window;

	/**
	 * Callback entries keyed by name; addCallback fills only callbackId, and getCallbackNames
	 * exposes the keys as JSON.
	 */
	private HashMap<String, CallbackInfo> callbacks;

	private MDActivity activity;

	private String pageParam, frameName;

	private boolean destroyed;

	private int frameHeight, frameWidth;

	private boolean fromCache;

	private boolean windowMode;

	private MDBrowser browser;

	boolean readOnly = true;

	public MDWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MDWebview(MDActivity activity, WindowFragment2 window) {
		super(activity);
		// These fields are set before init because init hands activity to the new ModuleManager.
		this.activity = activity;
		this.window = window;
		init();
	}

	/**
	 * Converts a pixel count to dp using the application context and returns it as text for the
	 * page info values.
	 */
	private String toPixelString(int px) {
		return String.valueOf(DeviceUtil.pxToDp(px, activity.getApplicationContext()));
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void configureSettings(WebSettings settings) {
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUserAgentString(USER_AGENT);
		// Fixed at 100 percent so that page text does not follow the system font scale.
		settings.setTextZoom(100);
		settings.setAllowUniversalAccessFromFileURLs(true);
		settings.setAppCachePath(getContext().getDir("cache", Context.MODE_PRIVATE).getPath());
		settings.setDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		setOnLongClickListener(new MDWebviewLongClickListener(this));
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setHorizontalScrollBarEnabled(false);
		setWebChromeClient(new MDWebChromeClient());
		setWebViewClient(new MDWebViewClient());
	}

	/**
	 * Calls WebView.loadUrl directly, skipping the destroyed, cache and delay checks of the
	 * override below.
	 */
	final void loadUrlSuper(String url) {
		super.loadUrl(url);
	}

	private void init() {
		setBackgroundColor(Color.TRANSPARENT);
		callbacks = new HashMap<>();
		configureSettings(getSettings());
		moduleManager = new ModuleManager(activity);
		// attachTo registers the built-in bridge, the configured modules and the mdDispatcher
		// interface on this view.
		moduleManager.attachTo(this);
		removeJavascriptInterfaces();
		enableDebugging();
	}

	@SuppressLint("NewApi")
	private void enableDebugging() {
		if (EngineConstants.USE_SDCARD_CONFIG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// WebView.setWebContentsDebuggingEnabled is process-wide, so once it is enabled it
			// holds for every WebView in the app.
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}

	private void disablePullRefresh() {
		browser.setMode(Mode.NONE);
	}

	private void removeJavascriptInterfaces() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			removeJavascriptInterface("searchBoxJavaBridge_");
			removeJavascriptInterface("accessibility");
			removeJavascriptInterface("accessibilityTraversal");
		}
	}

	private void setSupportZoom(boolean enabled) {
		WebSettings settings = getSettings();
		if (enabled) {
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
		} else {
			settings.setSupportZoom(false);
			settings.setBuiltInZoomControls(false);
		}
	}

	public MDBrowser getBrowser() {
		return browser;
	}

	/**
	 * Posts md.callByMDNativie(callbackId, data, error) to the UI thread; for id "cb1", data "{}"
	 * and a null error, the page runs md.callByMDNativie('cb1','{}',null).
	 */
	public void callback(CallbackInfo info) {
		JsCaller.runCallNative(this, info.callbackId, info.data, info.error);
	}

	public void setProgress(MDProgress progress) {
		this.progress = progress;
	}

	public void applyWindowParam(WindowParam config) {
		setProgress(config.progress);
		// Window-mode views take windowBounces and frames take bounces; setBounces needs browser
		// to be set first.
		if (windowMode) {
			setBounces(config.windowBounces);
		} else {
			setBounces(config.bounces);
		}
		setHorizontalScrollBarEnabled(config.hScrollBarEnabled);
		setVerticalScrollBarEnabled(config.vScrollBarEnabled);
		setSupportZoom(config.scaleEnabled);
		readOnly = !config.allowEdit;
		// The background goes on the parent, so it is applied only when the view is attached. The
		// param's bgColor wins, then the app setting's windowBackground, and otherwise white.
		if (getParent() != null) {
			AppSetting setting = ModuleConfigLoader.getConfig(activity.getApplicationContext()).appSetting;
			if (!MDTextUtil.isEmpty(config.bgColor)) {
				ColorUtil.setBackgroundColor((View) getParent(), config.bgColor);
			} else if (null != setting && !MDTextUtil.isEmpty(setting.windowBackground)) {
				ColorUtil.setBackgroundColor((View) getParent(), setting.windowBackground);
			} else {
				((View) getParent()).setBackgroundColor(Color.WHITE);
			}
		}
	}

	public void setBrowser(MDBrowser browser) {
		this.browser = browser;
		// Pull-to-refresh starts off; setBounces can switch it to both directions later.
		disablePullRefresh();
	}

	public void setWindow2(WindowFragment2 window) {
		this.window = window;
	}

	public void removeCallback(String name) {
		if (callbacks != null) {
			callbacks.remove(name);
		}
	}

	/**
	 * A name already present is replaced; the new entry carries only the callback id, with data
	 * and error left unset.
	 */
	public void addCallback(String name, String callbackID) {
		if (callbacks == null) {
			callbacks = new HashMap<>();
		}
		CallbackInfo info = new CallbackInfo();
		info.callbackId = callbackID;
		callbacks.put(name, info);
	}

	/**
	 * Applies only the keys present, in this order. The first exception stops the remaining keys,
	 * and keys applied before it stay in effect. bgColor is set on the parent view.
	 */
	public void applyParams(JSONObject config) {
		if (config != null) {
			try {
				if (config.has("bounces")) {
					this.setBounces(config.getBoolean("bounces"));
				}
				if (config.has("bgColor")) {
					ColorUtil.setBackgroundColor((View) this.getParent(), config.getString("bgColor"));
				}
				if (config.has("vScrollBarEnabled")) {
					this.setVerticalScrollBarEnabled(config.getBoolean("vScrollBarEnabled"));
				}
				if (config.has("hScrollBarEnabled")) {
					this.setHorizontalScrollBarEnabled(config.getBoolean("hScrollBarEnabled"));
				}
				if (config.has("scaleEnabled")) {
					this.setSupportZoom(config.getBoolean("scaleEnabled"));
				}
				if (config.has("allowEdit")) {
					this.readOnly = !config.getBoolean("allowEdit");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public ModuleManager getModuleManager() {
		return moduleManager;
	}

	public void dispatchCallback(CallbackInfo info) {
		JsCaller.runCallNative(this, info.callbackId, info.data, info.error);
	}

	public void setPageParam(String value) {
		this.pageParam = value;
	}

	public WindowFragment2 getWindow2() {
		return this.window;
	}

	public void setFrameName(String name) {
		this.frameName = name;
	}

	public HashMap<String, CallbackInfo> getCallbacks() {
		return callbacks;
	}

	@Override
	public void destroy() {
		// Marked before teardown so that any later loadUrl call is dropped.
		destroyed = true;
		removeAllViews();
		super.destroy();
	}

	/**
	 * Returns the callback names as a JSON array such as ["a","b"], in HashMap order, or [] when
	 * there are none.
	 */
	public String getCallbackNames() {
		JSONArray array = new JSONArray();
		if (callbacks != null) {
			for (String name : callbacks.keySet()) {
				array.put(name);
			}
		}
		return array.toString();
	}

	public String getPageParam() {
		return pageParam;
	}

	public String getFrameName() {
		return frameName;
	}

	public int getFrameHeight() {
		return frameHeight;
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public boolean isFromCache() {
		return fromCache;
	}

	public boolean isWindow() {
		return windowMode;
	}

	@Override
	public boolean isHardwareAccelerated() {
		return super.isHardwareAccelerated();
	}

	/**
	 * Each value goes to the page as md.setmdpinfo('key','value'), evaluated at once on the
	 * calling thread. A window sends its own name and size as winName, winWidth and winHeight. A
	 * frame sends its own name and size as frameName, frameWidth and frameHeight, and takes
	 * winName and the window size from its window's main webview and main browser, so window must
	 * be set. pageParam is sent last in both modes.
	 */
	public void pushWindowInfo() {
		if (windowMode) {
			JsCaller.setPInfo(this, "winName", frameName);
			JsCaller.setPInfo(this, "winWidth", toPixelString(frameWidth));
			JsCaller.setPInfo(this, "winHeight", toPixelString(frameHeight));
		} else {
			JsCaller.setPInfo(this, "frameName", frameName);
			JsCaller.setPInfo(this, "winName", window.getMainWebview().getFrameName());
			JsCaller.setPInfo(this, "winWidth", toPixelString(window.getMainBrowser().getWidth()));
			JsCaller.setPInfo(this, "winHeight", toPixelString(window.getMainBrowser().getHeight()));
			JsCaller.setPInfo(this, "frameWidth", toPixelString(frameWidth));
			JsCaller.setPInfo(this, "frameHeight", toPixelString(frameHeight));
		}
		JsCaller.setPInfo(this, "pageParam", pageParam);
	}

	public MDProgress getMDProgress() {
		return progress;
	}

	@Override
	public void loadUrl(String url) {
		if (destroyed) {
			return;
		}
		// A load is skipped only when the view came from cache and the url starts with
		// PathUtil.URL_PREFIX; with fromCache set, a url without that prefix still loads.
		// Window-mode views wait 300 ms through UrlLoadTask, and frames load at once.
		if ((!isFromCache()) || (!url.startsWith(PathUtil.URL_PREFIX))) {
			if (windowMode) {
				postDelayed(new UrlLoadTask(this, url), 300);
			} else {
				loadUrlSuper(url);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// Without hardware acceleration, the view is given a software layer on Honeycomb and later
		// before it attaches.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (!isHardwareAccelerated())) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		super.onAttachedToWindow();
	}

	/**
	 * Maps to pull-refresh mode BOTH when enabled and NONE when disabled; browser must already be
	 * set.
	 */
	public void setBounces(boolean enableBounces) {
		if (enableBounces) {
			browser.setMode(Mode.BOTH);
		} else {
			browser.setMode(Mode.NONE);
		}
	}

	public void setFrameHeight(int frameHeight) {
		this.frameHeight = frameHeight;
	}

	public void setFrameWidth(int frameWidth) {
		this.frameWidth = frameWidth;
	}

	public void setFromCache(boolean fromCache) {
		this.fromCache = fromCache;
	}

	public void setWindow(boolean windowMode) {
		this.windowMode = windowMode;
	}
}
