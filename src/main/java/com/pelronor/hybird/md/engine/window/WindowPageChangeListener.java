/*
 * Reacts to page changes in a window's frame-group pager by sending the selected page's frame name
 * and index to the pending callback held by the WindowFragment2 controller. The callback goes to
 * the webview whose frame name matches the callback's name, checking the main browser first and
 * then the frame browsers.
 */
package com.pelronor.hybird.md.engine.window;

import android.support.v4.view.ViewPager;

import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class WindowPageChangeListener implements ViewPager.OnPageChangeListener {

    private final WindowParam windowParam;
    final WindowFragment2 controller;

    WindowPageChangeListener(WindowFragment2 controller, WindowParam windowParam) {
        this.controller = controller;
        this.windowParam = windowParam;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // When there is no pending callback, page changes are ignored.
        if (controller.pendingCallback != null) {
            MDWebview mdWebview = null;
            if (controller.pendingCallback.name.equals(controller.mainBrowser.getMdWebview().getFrameName())) {
                mdWebview = controller.mainBrowser.getMdWebview();
            } else {
                if (controller.frameBrowsers.get(controller.pendingCallback.name) != null) {
                    mdWebview = controller.frameBrowsers.get(controller.pendingCallback.name).getMdWebview();
                }
            }
            // If no browser matches the callback name, nothing is sent.
            if (mdWebview != null) {
                JSONObject obj = new JSONObject();

                // Page positions are mapped to frame names by the key set's iteration order, which is
                // the pager's page order (the group's map keeps insertion order).
                Set<String> keySet = controller.frameGroupBrowsers.get(windowParam.name).keySet();
                String[] keys = new String[keySet.size()];
                keySet.toArray(keys);
                try {
                    // position must be lower than the group's key count, or the array index
                    // throws; for example, keys a, b, c and page 1 give {"name":"b","index":1}.
                    obj.put("name", keys[position]);
                    obj.put("index", position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The same pending callback is reused, and its data is replaced on each selection.
                controller.pendingCallback.data = obj.toString();
                mdWebview.callback(controller.pendingCallback);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
