/*
 * Holds every registered MDWebview in a static two-level map, from window name to frame name to
 * webview, shared by all callers. add creates groups as needed, and find returns null for an
 * unknown group or frame. removeGroup and clearAll tear webviews down through destroyWebview,
 * which cleans each module before destroying the view.
 */
package com.pelronor.hybird.md.engine.webview;

import com.pelronor.hybird.md.engine.bridge.MDModule;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WebViewRegistry {

	public static HashMap<String, HashMap<String, MDWebview>> webviewGroups;

	static {
		webviewGroups = new HashMap<String, HashMap<String, MDWebview>>();
	}

	public static MDWebview find(String groupName, String frameName) {
		HashMap<String, MDWebview> groupMap = webviewGroups.get(groupName);
		if (groupMap == null) {
			return null;
		} else {
			return groupMap.get(frameName);
		}
	}

	public static void clearAll() {
		// Unlike removeGroup, this sends no destroy script to the pages before destroying them.
		Iterator<Map.Entry<String, HashMap<String, MDWebview>>> iterator;
		iterator = webviewGroups.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<String, HashMap<String, MDWebview>> entry = iterator.next();
			Set<Map.Entry<String, MDWebview>> entrySet = entry.getValue().entrySet();
			for (Map.Entry<String, MDWebview> frameEntry : entrySet) {
				MDWebview webview = frameEntry.getValue();
				destroyWebview(webview);
			}
		}
		webviewGroups.clear();
	}

	public static void destroyWebview(MDWebview webview) {
		HashMap<String, MDModule> modules = webview.getModuleManager().getModules();
		Set<String> modulenames = modules.keySet();
		if (modulenames != null) {
			for (String moduleName : modulenames) {
				MDModule module = modules.get(moduleName);
				module.clean();
			}
		}
		webview.destroy();
	}

	public static void removeGroup(String windowName) {
		// The group leaves the map first, and each page is sent onViewDestroyScript before its
		// modules are cleaned and it is destroyed.
		HashMap<String, MDWebview> groupMap = webviewGroups.remove(windowName);
		if (groupMap != null) {
			Set<String> framenames = groupMap.keySet();
			if (framenames != null) {
				for (String frameName : framenames) {
					MDWebview webview = groupMap.get(frameName);
					JsCaller.evaluate(webview, JsBridgeScripts.onViewDestroyScript);
					destroyWebview(webview);
				}
			}
		}
	}

	public static void add(String windowName, String frameName, MDWebview webview) {
		if (webviewGroups.get(windowName) == null) {
			HashMap<String, MDWebview> groupMap = new HashMap<String, MDWebview>();
			webviewGroups.put(windowName, groupMap);
		}
		// A webview already stored under the same frame name is replaced without being destroyed.
		webviewGroups.get(windowName).put(frameName, webview);

	}
}
