package com.pelronor.hybird.md.engine.webview;

/**
 * 页面调用 native 的入口，以 mdDispatcher 注入 webview
 */
public abstract class MDDispatcher {

	/**
	 * Module, method, parameters and callback all arrive from the page as strings.
	 */
	public abstract String dispatch(String moduleName, String methodName, String paramsStr, String callback);
}
