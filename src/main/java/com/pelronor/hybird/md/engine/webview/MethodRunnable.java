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

	private final String arg2;

	private final String arg1;

	MethodRunnable(ModuleManager manager, MDModule module, String methodName, String arg1, String arg2) {
		this.manager = manager;
		this.module = module;
		this.methodName = methodName;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	@Override
	public void run() {
		try {
			Method m = module.getClass().getMethod(methodName, String.class, String.class);
			m.invoke(module, arg1, arg2);
		} catch (NoSuchMethodException e) {
			Log.d(methodName, "NoSuchMethodException");
		} catch (IllegalAccessException e) {
			Log.d(module.getModuleName() + methodName, e.toString());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
