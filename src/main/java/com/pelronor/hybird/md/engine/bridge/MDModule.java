/*
 * Base class for native modules exposed to the web page. Each module holds a context and an
 * MDWebview and reaches the hosting window through getWindow2 to add or remove views, start
 * activities and send events. Results go back to the page as CallbackInfo objects, either directly
 * through the web view's callback or through dispatchCallback. Subclasses override
 * onActivityResult and clean as needed.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

public abstract class MDModule {

    /**
     * Set only through setModuleName; it stays null until then.
     */
    private String moduleName;

    protected Context mContext;

    protected MDWebview mdWebview;

    public MDModule(Context context, MDWebview webview) {
        this.mContext = context;
        this.mdWebview = webview;
    }

    public MDBrowser getMdBrowser() {
        return mdWebview.getBrowser();
    }

    protected void startActivityForResult(Intent intent, int requestCode) {
        // The module is registered with the window before the activity is launched.
        // registerAcitvityForResult does the same registration for another module without
        // launching anything.
        mdWebview.getWindow2().addModule(this);
        mdWebview.getWindow2().startActivityForResult(intent, requestCode);
    }

    public void insertViewToCurWindow(View child, FrameLayout.LayoutParams layoutParam) {
        mdWebview.getWindow2().addViewToRoot(child, layoutParam);
    }

    public void removeViewFromCurWindow(View child) {
        mdWebview.getWindow2().removeFromRoot(child);
    }

    /**
     * Empty by default; subclasses override it to handle results of the activities they start.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected void registerAcitvityForResult(MDModule module) {
        mdWebview.getWindow2().addModule(module);
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setModuleName(String bridgeName) {
        this.moduleName = bridgeName;
    }

    public String getModuleName() {
        return this.moduleName;
    }

    /**
     * Declared final and empty, so subclasses cannot hook it; per-module cleanup belongs in clean.
     */
    final public void onDestroy() {
    }

    /**
     * 做清理工作，可以为空
     */
    public void clean() {
    }

    public void excuteCallbackOnMainThread(CallbackInfo info) {
        mdWebview.dispatchCallback(info);
    }

    public void excuteCallback(CallbackInfo info) {
        mdWebview.callback(info);
    }

    /**
     * Builds a fresh CallbackInfo from the three strings and sends it through the direct callback
     * path, not dispatchCallback.
     */
    public void excuteCallback(String callbackId, String data, String error) {
        final CallbackInfo info = new CallbackInfo();
        info.callbackId = callbackId;
        info.data = data;
        info.error = error;
        excuteCallback(info);
    }

    /**
     * Replaces the web view that every later callback, view insertion and event goes to.
     */
    public void setMDWebview(MDWebview mdWebview) {
        this.mdWebview = mdWebview;
    }

    /**
     * The event goes through the window rather than through a callback id, so it is not tied to
     * any pending call.
     */
    public void sendEvent(String type, String data) {
        mdWebview.getWindow2().evalInWindow(type, data);
    }
}
