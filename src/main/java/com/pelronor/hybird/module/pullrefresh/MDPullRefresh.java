/*
 * Bridges page-script calls to the pull-to-refresh behaviour of the webview's MDBrowser. setHeader
 * and setFooter install a MaterialHeader view, record the callback id and choose the browser mode.
 * Each of them also installs a fresh PtrHandler, which reports a "begin" state to the matching
 * callback when a pull starts. Scripts then drive the gesture with the loading and done calls. The
 * hide calls swap in a blank view and set flags that turn those calls and the begin callbacks into
 * no-ops until the matching set call clears them.
 */
package com.pelronor.hybird.module.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.webview.pullrefresh.Mode;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrDefaultHandler;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrDefaultHandler2;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrHandler2;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrLocalDisplay;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrUIHandler;

import java.util.HashMap;

public class MDPullRefresh extends MDModule {

    /**
     * Ids recorded by setFooter and setHeader and used as the targets of the begin callbacks.
     */
    private String footerCallback;
    private String headerCallback;
    private boolean isHideFooter;

    public MDPullRefresh(Context context, MDWebview webView) {
        super(context, webView);
    }

    /**
     * While this is true, headerLoading, headerDone and the refresh-begin callback do nothing;
     * only setHeader sets it back to false.
     */
    private boolean isHideHeader;


    public void setHeader(String jsonParam, String cbId) {
        this.headerCallback = cbId;
        isHideHeader = false;
        View view = getHeaderView(jsonParam);
        final MDBrowser mdBrowser = getMdBrowser();
        // Mode becomes BOTH when a footer is already installed, so adding a header keeps load-more
        // working.
        if (mdBrowser.isHasFooterView()) {
            mdBrowser.setMode(Mode.BOTH);
        } else {
            mdBrowser.setMode(Mode.REFRESH);
        }
        mdBrowser.setHeaderView(view);
        mdBrowser.setHasHeaderView(true);
        // Only views that implement PtrUIHandler are registered for the browser's pull events;
        // other views are just shown.
        if (view instanceof PtrUIHandler) {
            mdBrowser.addPtrUIHandler((PtrUIHandler) view);
        }
        // A new handler replaces any earlier one, and it reads the hide flags at pull time rather
        // than at install time.
        setPtrHandler();
    }

    private void setPtrHandler() {
        final MDBrowser mdBrowser = getMdBrowser();
        mdBrowser.setPtrHandler(new PtrHandler2() {
            @Override
            public boolean checkCanDoRefresh(MDBrowser frame, View content, View header) {
                // The default content checks decide whether a pull is allowed; the begin hooks
                // below only decide whether the script is notified.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public boolean checkCanDoLoadMore(MDBrowser frame, View content, View footer) {
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
            }

            @Override
            public void onLoadMoreBegin(MDBrowser frame) {
                // The hide flag is checked when the pull begins, so hiding after setup still
                // silences the begin callback.
                if (mdBrowser.isHasFooterView() && !isHideFooter) {
                    onLoadMoreStart();
                }
            }

            @Override
            public void onRefreshBegin(MDBrowser frame) {
                if (mdBrowser.isHasHeaderView() && !isHideHeader) {
                    onRefreshStart();
                }
            }
        });
    }


    public void setFooter(String jsonParam, String cbId) {
        this.footerCallback = cbId;
        isHideFooter = false;
        // The footer view is built by getHeaderView as well, so it is the same MaterialHeader
        // style and jsonParam is read the same way.
        View view = getHeaderView(jsonParam);
        final MDBrowser mdBrowser = getMdBrowser();
        if (mdBrowser.isHasHeaderView()) {
            mdBrowser.setMode(Mode.BOTH);
        } else {
            mdBrowser.setMode(Mode.LOAD_MORE);
        }
        mdBrowser.setFooterView(view);
        mdBrowser.setHasFooterView(true);
        if (view instanceof PtrUIHandler) {
            mdBrowser.addPtrUIHandler((PtrUIHandler) view);
        }
        setPtrHandler();
    }

    public void headerLoading(String jsonParam, String cbId) {
        if (!isHideHeader) {
            // autoRefresh runs on the browser's message queue 100 ms later rather than at once.
            getMdBrowser().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMdBrowser().autoRefresh();
                }
            }, 100);
        }
    }

    public void footerLoading(String jsonParam, String cbId) {
        if (!isHideFooter) {
            getMdBrowser().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMdBrowser().autoLoadMore();
                }
            }, 100);
        }
    }

    public void headerDone(String jsonParam, String cbId) {
        if (!isHideHeader) {
            // refreshComplete ends the running gesture; footerDone calls the same method.
            getMdBrowser().refreshComplete();
        }
    }

    public void footerDone(String jsonParam, String cbId) {
        if (!isHideFooter) {
            getMdBrowser().refreshComplete();
        }
    }

    public void hideHeader(String jsonParam, String cbId) {
        // Any refresh in progress is ended first, as hideFooter does for load-more.
        headerDone(jsonParam, cbId);
        // The blank View only changes what is shown; the browser's has-header flag and mode are
        // left as they are.
        final MDBrowser mdBrowser = getMdBrowser();
        View view = new View(mContext.getApplicationContext());
        mdBrowser.setHeaderView(view);
        isHideHeader = true;
    }

    public void hideFooter(String jsonParam, String cbId) {
        footerDone(jsonParam, cbId);
        final MDBrowser mdBrowser = getMdBrowser();
        View view = new View(mContext.getApplicationContext());
        mdBrowser.setFooterView(view);
        // The flag is set after footerDone on purpose; in the reverse order, footerDone would skip
        // refreshComplete.
        isHideFooter = true;
    }

    private View getHeaderView(String jsonParam) {
        // An empty jsonParam gives the default transparent header; any other text is parsed as a
        // HeaderParam.
        if (MDTextUtil.isEmpty(jsonParam)) {
            return getDefaultHeader();
        } else {
            return getCustomHeaderView(jsonParam);
        }
    }

    private View getCustomHeaderView(String jsonParam) {
        HeaderParam headerParam = MDGsonUtil.getInstance().fromJson(jsonParam, HeaderParam.class);

        final MaterialHeader header = new MaterialHeader(mContext);
        // The colour scheme is the same as getDefaultHeader's; only the background differs.
        int[] colors = {0xfff7d23e, 0xffc93437, 0xff375bf1, 0xff34a350};

        header.setColorSchemeColors(colors);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Padding is 15 dp above and 10 dp below, converted to pixels by PtrLocalDisplay.
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
        header.setPtrFrameLayout(getMdBrowser());
        if (!MDTextUtil.isEmpty(headerParam.bgColor)) {
            // bgColor must be a form that Color.parseColor accepts, such as "#RRGGBB"; other text
            // throws IllegalArgumentException.
            header.setBackgroundColor(Color.parseColor(headerParam.bgColor));
        } else {
            header.setBackgroundColor(Color.TRANSPARENT);
        }
        return header;
    }

    private View getDefaultHeader() {
        final MaterialHeader header = new MaterialHeader(mContext);
        int[] colors = {0xfff7d23e, 0xffc93437, 0xff375bf1, 0xff34a350};
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
        header.setPtrFrameLayout(getMdBrowser());
        header.setBackgroundColor(Color.TRANSPARENT);
        return header;
    }

    private void onLoadMoreStart() {
        // The payload is a JSON object with "state" set to "begin"; onRefreshStart sends the same
        // payload to the header callback.
        CallbackInfo callbackInfo = new CallbackInfo(footerCallback);
        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("state", "begin");
        callbackInfo.data = MDGsonUtil.mapToJson(resultMap).toString();
        excuteCallback(callbackInfo);
    }

    private void onRefreshStart() {
        CallbackInfo callbackInfo = new CallbackInfo(headerCallback);
        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("state", "begin");
        callbackInfo.data = MDGsonUtil.mapToJson(resultMap).toString();
        excuteCallback(callbackInfo);
    }
}
