/*
 * Receives calls from page JavaScript through the interface that ModuleManager registers as
 * mdDispatcher, and routes each call to the named module through the manager; an unknown module
 * name returns null to the page.
 */
package com.pelronor.hybird.md.engine.webview;

import android.webkit.JavascriptInterface;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.log.Log;

class DispatcherBridge extends MDDispatcher {

	final ModuleManager manager;

	DispatcherBridge(ModuleManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	@JavascriptInterface
	public String dispatch(String moduleName, String methodName, String paramsStr, String callback) {
		Log.print("curent-----thread----:" + Thread.currentThread().getName());
		MDModule module = manager.modules.get(moduleName);
		if (module == null) {
			return null;
		}
		return manager.invokeModule(module, methodName, paramsStr, callback);
	}
}
