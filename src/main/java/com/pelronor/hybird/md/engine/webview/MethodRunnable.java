/*
 * Runs one module method on the UI thread by reflection, for methods that
 * ModuleManager.invokeModule does not call in place. The method must be public and take params and
 * callback as two Strings. Its return value is discarded, and any failure is logged or printed.
 */
package com.pelronor.hybird.md.engine.webview;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.log.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射调用module中的方法，这是在ui线程中的运行部分
 */
class MethodRunnable implements Runnable {
	final ModuleManager manager;
	private final MDModule module;
	private final String methodName;

	private final String callback;

	private final String params;

	MethodRunnable(ModuleManager manager, MDModule module, String methodName, String params, String callback) {
		this.manager = manager;
		this.module = module;
		this.methodName = methodName;
		this.params = params;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			// getMethod finds only public methods, including inherited ones.
			Method m = module.getClass().getMethod(methodName, String.class, String.class);
			m.invoke(module, params, callback);
		} catch (NoSuchMethodException e) {
			Log.d(methodName, "NoSuchMethodException");
		} catch (IllegalAccessException e) {
			Log.d(module.getModuleName() + methodName, e.toString());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
