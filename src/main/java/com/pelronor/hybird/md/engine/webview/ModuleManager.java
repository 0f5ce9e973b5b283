/*
 * Keeps the native modules of one webview in a map keyed by module name. attachTo fills the map
 * with the built-in JSBridge, then with the modules from the loaded configuration, and then adds a
 * DispatcherBridge as mdDispatcher. Page calls come through that bridge to invokeModule, which
 * finds a public (String, String) method by reflection. The context must be an Activity whenever a
 * non-String method is dispatched.
 */
package com.pelronor.hybird.md.engine.webview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pelronor.hybird.md.engine.bridge.JSBridge;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.ModuleInfo;
import com.pelronor.hybird.md.engine.util.ModuleConfigLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ModuleManager {

	private Context context;
	HashMap<String, MDModule> modules;

	public ModuleManager(Context ctx) {
		context = ctx;
		modules = new HashMap<String, MDModule>();
	}

	/**
	 * 反射调用模块方法：返回String的方法同步调用并返回结果，其余方法在UI线程中执行
	 */
	String invokeModule(MDModule module, String methodName, String paramsStr, String callback) {
		Method method;
		try {
			method = module.getClass().getMethod(methodName, String.class, String.class);
			Class<?> returnClazz = method.getReturnType();
			if (returnClazz.equals(String.class)) {
				// This path runs on the thread that called dispatch, and the String goes straight
				// back to the page; a null result, a missing method or any exception all give
				// null.
				Object result = method.invoke(module, paramsStr, callback);
				if (result != null) {
					return result.toString();
				}
			} else {
				Activity activity = (Activity) context;
				// Other methods are queued on the UI thread, and null is returned at once, before
				// they run.
				activity.runOnUiThread(new MethodRunnable(this, module, methodName, paramsStr, callback));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private Constructor<?> findModuleConstructor(String className) {
		Constructor<?> constructor = null;
		try {
			Class<?> clazz = Class.forName(className);
			// Modules need a public constructor taking (Context, MDWebview); on any failure this
			// returns null.
			constructor = clazz.getConstructor(Context.class, MDWebview.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return constructor;
	}

	public Class<?> getReturnType(Method method) {
		return method.getReturnType();
	}

	public Object invokeMethod(String moduleName, Method method, String paramsStr, String callback) {
		MDModule module = modules.get(moduleName);
		Object result = null;
		try {
			result = method.invoke(module, paramsStr, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public Method findMethod(String moduleName, String methodName) {
		MDModule module = modules.get(moduleName);
		if (module != null) {
			try {
				Method method = module.getClass().getMethod(methodName, String.class, String.class);
				return method;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public HashMap<String, MDModule> getModules() {
		return modules;
	}

	public void loadModules(Context context, MDWebview webview) {

		for (ModuleInfo info : ModuleConfigLoader.loadModules(context)) {
			String moduleName = info.name;
			String className = info.className;
			if (!TextUtils.isEmpty(className)) {
				MDModule module = null;
				try {
					// A null constructor makes newInstance throw, and the catch below skips that
					// module.
					module = (MDModule) findModuleConstructor(className).newInstance(context, webview);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (module != null) {
					// A configured name equal to one already present, including the built-in
					// bridge's name, replaces that entry.
					modules.put(moduleName, module);
				}
			}
		}
	}

	public void attachTo(MDWebview webview) {
		// 内置的js-native桥接模块
		JSBridge bridge = new JSBridge(context, webview);
		modules.put(bridge.getModuleName(), bridge);

		// 加载配置的模块
		loadModules(context, webview);

		// 把dispatcher加入webview中，dispatcher负责让webview可以向native调用
		if (webview instanceof WebView) {
			DispatcherBridge dispatcher = new DispatcherBridge(this);
			webview.addJavascriptInterface(dispatcher, "mdDispatcher");
		}
	}
}
