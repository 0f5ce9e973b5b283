/*
 * Builds one hybrid window as a fragment whose root FrameLayout stacks a main browser (an
 * MDBrowser wrapping an MDWebview), an optional native navigation bar, named single frames and
 * named frame groups, each group shown in its own pager. onCreate reads the WindowParam arguments,
 * onCreateView makes the root layout, and onActivityCreated builds the main browser, so the frame
 * and script methods rely on that order having run. Webviews are reused from WebViewRegistry,
 * keyed by the top window's tag and the frame name, unless a reload is asked for. Frames live in
 * frameBrowsers, and groups live in frameGroupBrowsers and frameGroupPagers under the same group
 * name. Closing by back key, swipe or close call removes this window's registry group and sends a
 * close script to every webview it holds.
 */
package com.pelronor.hybird.md.engine.window;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.AppSetting;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.FrameAnimation;
import com.pelronor.hybird.md.engine.entity.FrameRelation;
import com.pelronor.hybird.md.engine.entity.MDProgress;
import com.pelronor.hybird.md.engine.entity.NavBtnInfo;
import com.pelronor.hybird.md.engine.entity.NavigationBar;
import com.pelronor.hybird.md.engine.entity.Rect;
import com.pelronor.hybird.md.engine.entity.WindowAnimation;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.log.Log;
import com.pelronor.hybird.md.engine.pager.ScrollablePager;
import com.pelronor.hybird.md.engine.record.RecordLog;
import com.pelronor.hybird.md.engine.util.AnimationUtil;
import com.pelronor.hybird.md.engine.util.ColorUtil;
import com.pelronor.hybird.md.engine.util.DensityUtil;
import com.pelronor.hybird.md.engine.util.DeviceUtil;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDResourcesUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.ModuleConfigLoader;
import com.pelronor.hybird.md.engine.webview.JsBridgeScripts;
import com.pelronor.hybird.md.engine.webview.JsCaller;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.WebViewRegistry;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Child order in rootLayout is drawing order, so a later child is drawn on top. The frame move and
 * insert methods below work by changing child indexes in that layout.
 */
public class WindowFragment2 extends SwipeWindowFragment {

    /**
     * Set in onActivityCreated. getMainWebview, the nav button handlers, back handling and
     * releaseWebviews all dereference it, so they need that callback to have run first.
     */
    MDBrowser mainBrowser;
    /**
     * Holds the callback id and action of the most recent frame group opened. Each new group
     * replaces it.
     */
    CallbackInfo pendingCallback = null;
    /**
     * Single frames by name, one browser per name. openFrame reuses an existing entry instead of
     * making a second browser. Created in onCreate, and openFrame creates it again if it is null.
     */
    HashMap<String, MDBrowser> frameBrowsers;
    /**
     * Group name to an ordered map of frame name to browser. The inner LinkedHashMap keeps the
     * frames in the same order as the pager pages. It stays null until the first openFrameGroup,
     * so readers check for null.
     */
    HashMap<String, HashMap<String, MDBrowser>> frameGroupBrowsers;
    private FrameLayout rootLayout;
    private WindowParam windowParam;
    /**
     * Created lazily by addModule. onActivityResult forwards one result to each module and then
     * empties the set.
     */
    private HashSet<MDModule> modules;
    /**
     * Pager for each frame group, under the same key as frameGroupBrowsers. Also null until the
     * first group opens.
     */
    private HashMap<String, ViewPager> frameGroupPagers;

    /**
     * Maps a fragment transition and direction to an AnimationUtil style. Any transit other than
     * open or close returns -1.
     */
    private int getAnimStyle(int transit, boolean enter){
        int animStyle = -1;
        switch (transit) {
            case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
                animStyle = enter?AnimationUtil.STYLE_CLOSE_ENTER:AnimationUtil.STYLE_CLOSE_EXIT;
                break;
            case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
                animStyle = enter?AnimationUtil.STYLE_OPEN_ENTER:AnimationUtil.STYLE_OPEN_EXIT;
                break;
        }
        return animStyle;
    }

    /**
     * The bar is 50dp tall. When the app setting draws content under the status bar on KitKat or
     * later, the cached 20dp amount is added so the bar also covers that strip.
     */
    private int getNavBarHeight(Context context, NavigationBar navigationBar) {
        AppSetting config = ModuleConfigLoader.getConfig(context).appSetting;
        int barHeight = DeviceUtil.dpToPx(50, context);
        if (config.statusBarAppearance && Build.VERSION.SDK_INT>=Build
            .VERSION_CODES.KITKAT){
            barHeight = barHeight + DeviceUtil.getCachedDp20Px(context);
        }
        return barHeight;
    }

    /**
     * A null rect is replaced by a default Rect. Sizes and margins are converted from dp to px
     * with the application context.
     */
    private FrameLayout.LayoutParams createLayoutParams(Rect rect) {
        if (rect == null) {
            rect = new Rect();
        }
        int width = DeviceUtil.dpToPx(rect.w, activity
            .getApplicationContext());
        int height = DeviceUtil.dpToPx(rect.h, activity
            .getApplicationContext());
        // A zero size means "not given" and fills the parent. For example, rect w=0, h=100 gives a
        // MATCH_PARENT width and a height of 100dp.
        if (width == 0) {
            width = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        if (height == 0) {
            height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout
            .LayoutParams(width, height);

        // The top and left margins fall back to y and x when marginTop and marginLeft are zero.
        // For example, marginTop=0, y=20 gives a 20dp top margin, while marginTop=8, y=20 gives
        // 8dp. Bottom and right have no fallback.
        layoutParams.topMargin = DeviceUtil.dpToPx(rect.marginTop==0?rect.y:
            rect.marginTop,activity
            .getApplicationContext());
        layoutParams.leftMargin = DeviceUtil.dpToPx(rect.marginLeft==0?rect.x:rect.marginLeft,activity
            .getApplicationContext());
        layoutParams.bottomMargin = DeviceUtil.dpToPx(rect
            .marginBottom,activity
            .getApplicationContext());
        layoutParams.rightMargin = DeviceUtil.dpToPx(rect
            .marginRight,activity
            .getApplicationContext());

        return layoutParams;
    }

    /**
     * Nav bar image button: 50dp wide, as tall as the bar, capped at 60dp wide. The image is
     * stretched to fit, and the background uses the bar's color string.
     */
    private ImageButton createImageButton(Bitmap data, String bgColor) {
        ImageButton imageButton = new ImageButton(getContext());
        imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
        imageButton.setAdjustViewBounds(true);
        LinearLayout.LayoutParams params = new LinearLayout
            .LayoutParams(DensityUtil.dip2px
            (getContext(), 50.0F), ViewGroup.LayoutParams.MATCH_PARENT);
        imageButton.setLayoutParams(params);
        imageButton.setMaxWidth(DensityUtil.dip2px(getContext(),
            60.0F));
        imageButton.setImageBitmap(data);
        ColorUtil.setBackground(imageButton,
            bgColor);
        setupTouchListener(imageButton);
        return imageButton;
    }

    /**
     * Removes the webview from any current parent before it is added to a new browser. Android
     * throws IllegalStateException when a view that already has a parent is added elsewhere.
     */
    private MDWebview detachWebview(MDWebview mdWebview) {
        ViewParent parent = mdWebview.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mdWebview);
        }
        return mdWebview;
    }

    /**
     * Wraps either a cached or a new MDWebview in a fresh MDBrowser. On the cached path the
     * webview keeps its loaded page: it is detached, bound to this window, marked as from cache,
     * given the new page params and told through initWebviewParams that it reopened. On the new
     * path it is registered under the parent tag, so a later createBrowser with reload false can
     * reuse it. The elapsed time is logged.
     */
    private MDBrowser createBrowser(WindowParam windowParam, boolean isMainBrowser) {
        long start = System.currentTimeMillis();
        MDWebview webview;
        // Registry group key: the tag of the navigator's current top window, or null when there is
        // none.
        String parentTag = getParentTag();
        MDBrowser browser = new MDBrowser(activity.getApplicationContext());
        // Reuse needs reload to be false and a webview registered under this tag and name.
        if (!windowParam.reload && (webview = WebViewRegistry.find
            (parentTag, windowParam.name)) != null) {
            webview = detachWebview(webview);
            webview.setWindow2(this);
            webview.setFromCache(true);
            webview.setPageParam(windowParam.mdpageParams);
            initWebviewParams(webview,windowParam);
        }else {
            webview = new MDWebview(activity, this);
            if (isMainBrowser) {
                webview.setWindow(true);
            }
            webview.setFrameName(windowParam.name);
            webview.setPageParam(windowParam.mdpageParams);
            // With no parent tag the new webview is not registered, so it can never be reused
            // later.
            if (!TextUtils.isEmpty(parentTag)) {
                WebViewRegistry.add(parentTag, windowParam.name, webview);
            }
        }

        browser.addMdWebview(webview);
        webview.setBrowser(browser);
        webview.applyWindowParam(windowParam);

        // FrameSizeRunnable is posted to the browser's message queue, so it runs after the current
        // UI pass rather than during construction.
        browser.post(new FrameSizeRunnable(this,browser));
        Log.debug("instanc Md browser cust time :" + (System.currentTimeMillis() - start));
        return browser;
    }

    private String getParentTag() {
        WindowFragment2 topWindow = navigator.getTopWindow();
        return topWindow != null ? topWindow.getTag() : null;
    }

    @Override
    public void openWithAnimation(WindowParam windowParam) {
        super.openWithAnimation(windowParam);
    }

    /**
     * If the page registered a "navleftclick" callback, the page handles the tap. Otherwise the
     * window closes. closeWindowByParam with null always closes and pops.
     */
    final void handleNavLeftClick() {
        HashMap<String, CallbackInfo> callbackHashMap = getMainWebview()
            .getCallbacks();
        if (callbackHashMap != null && callbackHashMap.containsKey
            ("navleftclick")) {
            getMainWebview().callback(callbackHashMap.get
                ("navleftclick"));
        } else {
            closeWindowByParam(null);
        }
    }

    /**
     * The right button does nothing unless the page registered a "navrightclick" callback.
     */
    final void handleNavRightClick() {
        HashMap<String, CallbackInfo> callbackHashMap = getMainWebview()
            .getCallbacks();
        if (callbackHashMap != null && callbackHashMap.containsKey
            ("navrightclick")) {
            getMainWebview().callback(callbackHashMap.get("navrightclick"));
        }
    }

    /**
     * "above" inserts the view right after the named frame. "below" takes the named frame out,
     * puts the view at its old index, and puts the frame back after it. For example, with the
     * frame at 2, the view ends at 2 and the frame at 3. With no matching named frame, or another
     * type, the view is appended on top.
     */
    private void addViewWithRelation(FrameRelation frameRelation, View view) {
        if (frameRelation != null && !MDTextUtil.isEmpty(frameRelation.name)
            && frameBrowsers != null && frameBrowsers
            .containsKey(frameRelation.name)) {
            MDBrowser other = frameBrowsers.get(frameRelation.name);
            // Index of the reference frame in rootLayout, used as the insertion point for "above"
            // and "below".
            int otherIndex = rootLayout.indexOfChild(other);
            if ("above".equals(frameRelation.type)) {
                rootLayout.addView(view,otherIndex+1);
            }else if ("below".equals(frameRelation.type)) {
                rootLayout.removeView(other);
                rootLayout.addView(view,otherIndex);
                rootLayout.addView(other,otherIndex+1);
            } else {
                rootLayout.addView(view);
            }
        } else {
            rootLayout.addView(view);
        }
    }

    /**
     * Builds a horizontal bar: left button, a title with weight 1 that takes the remaining width,
     * then the right button. The bar is added to rootLayout before the main browser in
     * onActivityCreated, so it sits at index 0.
     */
    private void addNavigationBar(NavigationBar navigationBar) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            getNavBarHeight(getContext(), navigationBar));
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        AppSetting config = ModuleConfigLoader.getConfig(activity
            .getApplicationContext()).appSetting;
        // A background is set only when a color string is given. Otherwise the row has no
        // background of its own.
        if (!TextUtils.isEmpty(navigationBar.background)) {
            if (!MDTextUtil.isEmpty(navigationBar.background)) {
                ColorUtil.setBackground(linearLayout, navigationBar.background);
            } else {
                linearLayout.setBackgroundColor(Color.WHITE);
            }
        }
        // Top padding equal to the added status-bar height keeps the buttons and title below the
        // status bar, matching the extra height from getNavBarHeight.
        if (config.statusBarAppearance && Build.VERSION.SDK_INT >= Build
            .VERSION_CODES.KITKAT) {
            linearLayout.setPadding(0, DeviceUtil.getCachedDp20Px(getContext()) ,0, 0);
        }
        addLeftButton(linearLayout, navigationBar);

        TextView titleView = createTitleView
            (navigationBar
                .textColor);
        //set flex 1
        LinearLayout.LayoutParams centerParam = new LinearLayout
            .LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        centerParam.weight = 1;
        titleView.setLayoutParams(centerParam);
        titleView.setText(navigationBar.title);
        linearLayout.addView(titleView);

        addRightButton(linearLayout, navigationBar);
        rootLayout.addView(linearLayout);
    }

    /**
     * Shared look for the title and for the text-type nav buttons: centered, 5dp side padding,
     * 16sp, a single line with an end ellipsis. The color is applied only when given.
     */
    private TextView createTitleView(String textColor) {
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams textLayoutParam = new LinearLayout
            .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
            .LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(textLayoutParam);
        textView.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(getContext(), 5.0F);
        textView.setPadding(padding, 0, padding, 0);
        if (!TextUtils.isEmpty(textColor)) {
            textView.setTextColor(ColorUtil.parseColor(textColor));
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    /**
     * An "img" button picks a drawable from imgType "more" or "add". Any other button type gets a
     * text view 50 to 60dp wide.
     */
    private void addRightButton(LinearLayout linearLayout, NavigationBar
        navigationBar) {
        NavBtnInfo rightBtn = navigationBar.rightBtn;
        if (rightBtn != null && rightBtn.type.equals("img")) {
            int id = -1;
            if (rightBtn.imgType.equals("more")) {
                id = MDResourcesUtil.getResDrawableID("plat_titlebar_more");
            } else if (rightBtn.imgType.equals("add")) {
                id = MDResourcesUtil.getResDrawableID("plat_titlebar_add");
            }
            ImageButton imageButton = createImageButton(BitmapFactory
                .decodeResource(getResources(), id), navigationBar.background);
            imageButton.setOnClickListener(new WindowClickListener(this));
            // An unknown imgType leaves id at -1, so the button is hidden but keeps its width.
            // INVISIBLE still takes layout space, which keeps the title's position.
            if (id == -1) {
                imageButton.setVisibility(View.INVISIBLE);
            }
            linearLayout.addView(imageButton);
        } else {
            int minWidth = DensityUtil.dip2px(getContext(), 50.0F);
            TextView rightTv = createTitleView
                (navigationBar.textColor);
            rightTv.setMinWidth(minWidth);
            rightTv.setMaxWidth(DensityUtil.dip2px(getContext(), 60.0F));
            rightTv.setClickable(true);
            linearLayout.addView(rightTv);
            // With no right button configured, the text view is still added but hidden, so the bar
            // has the same three slots in each case.
            if (rightBtn == null) {
                rightTv.setVisibility(View.INVISIBLE);
            } else {
                rightTv.setText(rightBtn.text);
            }
            rightTv.setOnClickListener(new WindowTitleClickListener(this));
        }
    }
    /**
     * Pushes the webview's page params into the page as "pageParam" and runs the open script on
     * the UI thread. A reused page is told it was shown again without a reload.
     */
    private void initWebviewParams(MDWebview mdWebview,WindowParam param){
        JsCaller.setPInfo(mdWebview,"pageParam",mdWebview.getPageParam());
        JsCaller.runOnUi(mdWebview, JsBridgeScripts.onViewOpenScript);
    }

    /**
     * An "img" left button always uses the back drawable and WindowBackListener. A text button
     * shows the configured text, falls back to a fixed default label, or is hidden when no left
     * button is given.
     */
    private void addLeftButton(LinearLayout linearLayout,
                               NavigationBar navigationBar) {
        NavBtnInfo leftBtn = navigationBar.leftBtn;
        if (leftBtn != null && leftBtn.type.equals("img")) {
            int id = MDResourcesUtil.getResDrawableID("plat_titlebar_back");
            if (leftBtn.imgType.equals("back")) {
            }
            ImageButton imageButton = createImageButton(BitmapFactory
                .decodeResource(getResources(), id), navigationBar.background);
            imageButton.setOnClickListener(new WindowBackListener(this));
            linearLayout.addView(imageButton);
        } else {
            TextView leftTv = createTitleView(navigationBar.textColor);
            leftTv.setMinWidth(DensityUtil.dip2px(getContext(), 50.0F));
            leftTv.setMaxWidth(DensityUtil.dip2px(getContext(), 60.0F));
            if (leftBtn == null) {
                leftTv.setVisibility(View.INVISIBLE);
            } else if (!TextUtils.isEmpty(leftBtn.text)) {
                leftTv.setText(leftBtn.text);
            } else {
                leftTv.setText("返回");
            }
            leftTv.setClickable(true);
            linearLayout.addView(leftTv);
            leftTv.setOnClickListener(new WindowNavClickListener(this));
        }
    }

    /**
     * Only valid after onActivityCreated has set mainBrowser.
     */
    public MDWebview getMainWebview() {
        return mainBrowser.getMdWebview();
    }

    public MDBrowser getMainBrowser() {
        return mainBrowser;
    }

    /**
     * Builds the main browser, optional nav bar and swipe setting, then starts loading.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainBrowser = createBrowser(windowParam, true);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams
            (FrameLayout.LayoutParams
                .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The browser's top margin equals the bar height so the page starts under the bar. The bar
        // is added before the browser, so the bar is child 0 and the browser child 1.
        if (windowParam.navigationBar != null) {
            int navBarHeight = getNavBarHeight(getContext(),
                windowParam.navigationBar);
            param.topMargin = navBarHeight;
            addNavigationBar(windowParam.navigationBar);
        }
        mainBrowser.setLayoutParams(param);
        rootLayout.addView(mainBrowser);
        setupSlideBack(windowParam);
        // The emptiness check is on url, while the load uses realUrl. When the app setting asks
        // for progress, a circle indicator is set before loading.
        if (!MDTextUtil.isEmpty(windowParam.url)) {
            AppSetting config = ModuleConfigLoader.getConfig(getContext())
                .appSetting;
            if (config.showProgress) {
                MDProgress mdProgress = new MDProgress();
                mdProgress.type = "circle";
                getMainWebview().setProgress(mdProgress);
            }
            mainBrowser.getMdWebview().loadUrl(windowParam.realUrl);
        }
    }

    /**
     * Only ever turns swipe-back off. Onwards from onCreate's root check, nothing here turns it
     * back on.
     */
    private void setupSlideBack(WindowParam windowParam) {
        if (!windowParam.slidBackEnabled) {
            setSwipeEnabled(false);
        }
    }

    /**
     * Each view gets its own WindowTouchListener bound to this window.
     */
    private void setupTouchListener(View view) {
        view.setOnTouchListener(new WindowTouchListener(this));
    }

    /**
     * After forwarding, the set is cleared, so a module gets one result per addModule call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (modules != null) {
            for (MDModule module : modules) {
                module.onActivityResult(requestCode, resultCode, data);
            }
            modules.clear();
        }
    }

    /**
     * Needs an arguments bundle holding a "WindowParam" parcelable and an optional "isroot" flag.
     * The root window cannot be swiped back.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        windowParam = getArguments()
            .getParcelable("WindowParam");
        boolean isRoot = getArguments().getBoolean("isroot");
        if (isRoot) {
            //禁用滑动返回
            setSwipeEnabled(false);
        }
        frameBrowsers = new HashMap<>();
    }

    /**
     * 根据进入/退出模式生成动画，从进入动画类型对应找一个退出动画
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // transitioning comes from the superclass. While it is true, a no-op animation is returned
        // so transitions do not stack.
        if (transitioning) {
            //正在执行动画，不执行新的
            return AnimationUtil.createNoneAnimation();
        } else {
            int animStyle = getAnimStyle(transit,enter);
            WindowAnimation animationConfig = null;
            // Close-enter (this window shown again when the one above closes) and open-exit (this
            // window covered by a new one) use the shared AnimationUtil.currentWindowAnimation.
            // Open-enter and close-exit use this window's own animation.
            boolean isPop = animStyle == AnimationUtil.STYLE_CLOSE_ENTER;
            if (isPop || animStyle == AnimationUtil.STYLE_OPEN_EXIT) {
                animationConfig = AnimationUtil.currentWindowAnimation;
                // On close-enter, after reading the shared value, it is replaced with this
                // window's own animation, or null when there is no WindowParam.
                if (isPop) {
                    if (windowParam != null) {
                        AnimationUtil.currentWindowAnimation = windowParam
                            .animation;
                    } else {
                        AnimationUtil.currentWindowAnimation = null;
                    }
                }
            } else if (windowParam != null) {
                animationConfig = windowParam.animation;
            }

            if (animationConfig == null) {
                animationConfig = AnimationUtil.createDefaultWindowAnimation();
            }
            // The style is written into the chosen config object itself, which may be the shared
            // one or the window's own.
            animationConfig.setAnimationStyle(animStyle);
            return AnimationUtil.createWindowAnimation
                (animationConfig);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A transparent root that fills its parent. attachContent from the superclass wraps it,
        // and its result becomes the fragment's view.
        rootLayout = new FrameLayout(getActivity().getApplicationContext());
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams
            (FrameLayout.LayoutParams
                .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(param);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        return attachContent(rootLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * May contain none of the group frames; those live in getFrameGroupBrowsers.
     */
    public HashMap<String, MDBrowser> getFrameBrowsers() {
        return frameBrowsers;
    }

    /**
     * Null until a frame group has been opened.
     */
    public HashMap<String, HashMap<String, MDBrowser>> getFrameGroupBrowsers() {
        return frameGroupBrowsers;
    }

    // frames operations

    public void registerReceiver(BroadcastReceiver broadcastReceiver,
                                 IntentFilter intentFilter) {
        // receivers are not registered by this window
    }

    /**
     * The view is added last, so it is drawn on top of every current child. The frame maps are not
     * touched.
     */
    public void addViewToRoot(View view, FrameLayout.LayoutParams param) {
        rootLayout.addView(view, param);
    }

    /**
     * A HashSet keeps one entry for modules that are equal by equals and hashCode.
     */
    public void addModule(MDModule mdModule) {
        if (modules == null) {
            modules = new HashSet<>();
        }
        modules.add(mdModule);
    }

    /**
     * Only single frames in frameBrowsers can be animated. An unknown name, a null animation or a
     * group frame does nothing, and no callback fires. The callback id travels in a CallbackInfo
     * to CallbackAnimationListener.
     */
    public void playFrameAnimation(FrameAnimation animation, String
        callbackId) {
        if (animation != null && !MDTextUtil.isEmpty(animation.name) &&
            frameBrowsers.containsKey
            (animation.name)) {
            MDBrowser browser = frameBrowsers.get(animation.name);
            Animation viewAnimation = AnimationUtil.createFrameAnimation
                (animation);
            CallbackInfo callbackInfo = new CallbackInfo();
            callbackInfo.callbackId = callbackId;
            viewAnimation.setAnimationListener(new CallbackAnimationListener
                (this, browser, callbackInfo));
            browser.startAnimation(viewAnimation);
        }
    }

    /**
     * Opening a group whose name already exists does nothing, including not setting
     * pendingCallback.
     */
    public void openFrameGroup(WindowParam windowParam, String action, String callbackId) {
        RecordLog.write(activity.getApplicationContext(), "openFrameGroup-------" + windowParam.name);
        if (frameGroupBrowsers == null) {
            frameGroupBrowsers = new HashMap<>();
        }
        if (frameGroupPagers == null) {
            frameGroupPagers = new HashMap<>();
        }
        if (!frameGroupBrowsers.containsKey(windowParam.name)) {
            pendingCallback = new CallbackInfo();
            pendingCallback.callbackId = callbackId;
            pendingCallback.name = action;

            // The pager takes the group's rect and is placed relative to a single frame named in
            // frameRelation, as described at addViewWithRelation.
            ScrollablePager viewPager = createFramePager
                (windowParam);
            addViewWithRelation(windowParam.frameRelation,
                viewPager);
            frameGroupPagers.put(windowParam.name, viewPager);
            List<MDBrowser> browsers=new ArrayList<>();
            HashMap<String, MDBrowser> browserMap = new LinkedHashMap<>();
            // One browser per frame, in list order. Each starts loading at once, and the same
            // order is used for the pager pages and the LinkedHashMap.
            for (WindowParam frame : windowParam.frames) {
                MDBrowser frameBrowser = createFrameBrowser(frame);
                FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams
                        .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                frameBrowser.setLayoutParams(frameParam);
                browserMap.put(frame.name, frameBrowser);
                browsers.add(frameBrowser);
                frameBrowser.getMdWebview().loadUrl(frame.realUrl);
            }
            frameGroupBrowsers.put(windowParam.name, browserMap);
            // The offscreen limit equals the page count, so every page's view stays alive while
            // off screen.
            viewPager.setOffscreenPageLimit(browsers.size());
            viewPager.setAdapter(new BrowserPagerAdapter(browsers));
            // set viewpager to targetIndex
            int targetIndex = windowParam.index;
            // The start index is clamped into range. For example, with 3 frames, index 5 becomes 2
            // and index -1 becomes 0.
            if (targetIndex < 0) {
                targetIndex = 0;
            }
            if (targetIndex > browsers.size() - 1) {
                targetIndex = browsers.size() - 1;
            }
            viewPager.setCurrentItem(targetIndex);
        }
    }

    private MDBrowser createFrameBrowser(WindowParam frame) {
        return createBrowser(frame, false);
    }

    /**
     * Scrolling is turned off only when scrollEnabled is false. The layout comes from the rect,
     * and page changes go to WindowPageChangeListener with the group's WindowParam.
     */
    private ScrollablePager createFramePager(WindowParam windowParam) {
        ScrollablePager framePager = new ScrollablePager(activity);
        if (!windowParam.scrollEnabled) {
            framePager.setCanScroll(false);
        }
        FrameLayout.LayoutParams param = createLayoutParams(windowParam
            .rect);
        framePager.setLayoutParams(param);
        framePager.setOnPageChangeListener(new
            WindowPageChangeListener(this, windowParam));
        return framePager;
    }

    /**
     * Works only on single frames and does nothing for an unknown name. Visibility follows hidden
     * each call, params are applied each call, and the layout is replaced only when a rect is
     * given.
     */
    public void updateFrame(WindowParam windowParam, JSONObject params) {
        if (!MDTextUtil.isEmpty(windowParam.name)) {
            MDBrowser browser = frameBrowsers.get(windowParam.name);
            if (browser != null) {
                //多次update可以
                if (windowParam.hidden) {
                    browser.setVisibility(View.GONE);
                } else {
                    browser.setVisibility(View.VISIBLE);
                }
                browser.getMdWebview().applyParams(params);
                if (windowParam.rect != null) {
                    FrameLayout.LayoutParams param =
                        createLayoutParams(windowParam
                            .rect);
                    browser.setLayoutParams(param);
                    browser.requestLayout();
                }
            }
        }
    }

    /**
     * Hands the event to the navigator; no state of this window is used.
     */
    public void evalInWindow(String eventName,
                             String data) {
        navigator.dispatchCallback(eventName, data);
    }

    /**
     * Searches the given window's maps, not this one's. An empty frame name targets its main
     * browser. Otherwise single frames are checked first, then each group until the first match.
     * An unmatched name runs nothing.
     */
    private void runScriptInBrowser(WindowFragment2 windowFragment, String
            frame, String script) {
        MDBrowser currentBrowser;
        if (MDTextUtil.isEmpty(frame)) {
            currentBrowser = windowFragment.getMainBrowser();
        } else {
            HashMap<String, MDBrowser>
                    currentFrames = windowFragment.getFrameBrowsers();
            HashMap<String, HashMap<String, MDBrowser>>
                    currentFrameGroups = windowFragment.getFrameGroupBrowsers();
            currentBrowser = currentFrames.get
                    (frame);
            if (currentBrowser == null && currentFrameGroups
                    != null) {
                // Groups are visited in HashMap order, so if two groups share a frame name, which
                // one matches is not fixed.
                for (Map.Entry<String, HashMap<String, MDBrowser>> entry : currentFrameGroups.entrySet()) {
                    HashMap<String, MDBrowser> groupFrames = entry
                            .getValue();
                    if (groupFrames != null) {
                        currentBrowser = groupFrames
                                .get(frame);
                        if (currentBrowser != null) {
                            break;
                        }
                    }
                }
            }
        }
        if (currentBrowser != null) {
            JsCaller.evaluate(currentBrowser.getMdWebview(), script);
        }
    }

    /**
     * An empty window name means this window. A window name the navigator cannot find is ignored.
     */
    public void evalInFrame(String window, String frame,
                            String script) {
        if (MDTextUtil.isEmpty(window)) {
            runScriptInBrowser(this, frame, script);
        } else {
            WindowFragment2 windowFragment = navigator.findWindow(window);
            if (windowFragment != null) {
                runScriptInBrowser(windowFragment, frame, script);
            }
        }

    }

    public void applyParams(JSONObject params) {
        getMainWebview().applyParams(params);
    }

    /**
     * Delegates to the navigator, which looks up the named window.
     */
    public String getWindowValue(String window, String key) {
        return navigator.queryWindowValue(window, key);
    }

    /**
     * Null is ignored. Only the view is removed; frame maps keep any entry for it.
     */
    public void removeFromRoot(View view) {
        if (view != null) {
            rootLayout.removeView(view);
        }
    }

    /**
     * Parses the JSON into a WindowParam with the shared Gson helper, logs its name and asks the
     * navigator to close windows for it.
     */
    public void closeToWindowByJson(String windowParamString) {
        WindowParam windowParam = MDGsonUtil.getInstance().fromJson(windowParamString, WindowParam.class);
        RecordLog.write(activity.getApplicationContext(), "closeToWin-------" + windowParam.name);
        navigator.closeWindow(windowParam);
    }

    /**
     * Makes a hidden frame visible again, then restacks it.
     */
    public void moveFrameAbove(String name, String above) {
        if (!MDTextUtil.isEmpty(name) && frameBrowsers != null && frameBrowsers.containsKey(name)) {
            MDBrowser mdBrowser = frameBrowsers.get(name);
            if (mdBrowser.getVisibility() == View.GONE) {
                mdBrowser.setVisibility(View.VISIBLE);
            }
            if (!MDTextUtil.isEmpty(above) && frameBrowsers.containsKey
                (above)) {
                MDBrowser aboveBrowser = frameBrowsers.get(above);
                int aboveIndex = rootLayout.indexOfChild(aboveBrowser);
                int currentIndex = rootLayout.indexOfChild(mdBrowser);
                // Nothing moves if the frame is already directly above the reference.
                if (aboveIndex + 1 != currentIndex) {
                    rootLayout.removeView(mdBrowser);
                    int targetIndex = aboveIndex;
                    // When the frame sits after the reference, removing it does not shift the
                    // reference, so it goes at aboveIndex+1. When it sits before, removal shifts
                    // the reference down one, so aboveIndex already lands just after it. With
                    // [nav, main, A, B, C], moving C above A gives [nav, main, A, C, B], and
                    // moving A above C gives [nav, main, B, C, A].
                    if (currentIndex > aboveIndex) {
                        targetIndex++;
                    }
                    rootLayout.addView(mdBrowser, targetIndex);
                }
            } else {
                // With no valid reference, the frame moves to the last index, which puts it on
                // top.
                rootLayout.bringChildToFront(mdBrowser);
                rootLayout.invalidate();
            }
        }
    }

    /**
     * Closes and pops unless the name is exactly "root". A null param or empty name also closes.
     */
    public void closeWindowByParam(WindowParam windowParam) {
        if (windowParam == null || MDTextUtil.isEmpty(windowParam.name) ||
            !windowParam.name.equals("root")) {
            closeWindow();
            navigator.setAnimationAndPop(windowParam);
        }
    }

    /**
     * Removes only the map entry and the view. Group names are not matched here, and no close
     * script is sent.
     */
    public void closeFrame(String name) {
        if (!MDTextUtil.isEmpty(name)) {
            RecordLog.write(activity.getApplicationContext(), "closeFrame-------" + name);
            if (frameBrowsers != null && frameBrowsers.containsKey(name)) {
                MDBrowser mdBrowser = frameBrowsers.get(name);
                frameBrowsers.remove(name);
                rootLayout.removeView(mdBrowser);
            }
        }
    }

    /**
     * Tells the page through the close bridge script that its view is closing.
     */
    private void resetWebview(MDWebview webView) {
        JsCaller.evaluate(webView, JsBridgeScripts.onViewCloseScript);
    }

    /**
     * 移除本窗口缓存的webview，并通知所有页面关闭
     */
    private void closeWindow() {
        RecordLog.write(activity.getApplicationContext(), "closeWin-------" + getTag());
        // Dropping this window's registry group stops createBrowser from reusing these webviews
        // later.
        WebViewRegistry.removeGroup(getTag());

        releaseWebviews();
    }

    /**
     * Sends the close script to the main webview, each single frame and each frame in each group.
     * Views and maps are left in place, so a second call sends the scripts again.
     */
    public void releaseWebviews() {

        resetWebview(getMainWebview());

        if (frameBrowsers != null) {
            for (Map.Entry<String, MDBrowser> entry : frameBrowsers
                .entrySet()) {
                resetWebview(entry.getValue().getMdWebview());
            }
        }

        if (frameGroupBrowsers != null) {
            for (Map.Entry<String, HashMap<String, MDBrowser>> entry :
                frameGroupBrowsers.entrySet()) {
                HashMap<String, MDBrowser> frames = entry.getValue();
                for (Map.Entry<String, MDBrowser> mdBrowserEntry : frames
                    .entrySet()) {
                    resetWebview(mdBrowserEntry.getValue().getMdWebview());
                }
            }
        }
    }

    public void moveFrameBelow(String name, String below) {
        if (!MDTextUtil.isEmpty(name) && frameBrowsers != null && frameBrowsers
            .containsKey(name)) {
            MDBrowser mdBrowser = frameBrowsers.get(name);

            if (!MDTextUtil.isEmpty(below) && frameBrowsers.containsKey(below)) {
                MDBrowser belowBrowser = frameBrowsers.get(below);
                int belowIndex = rootLayout.indexOfChild(belowBrowser);
                int currentIndex = rootLayout.indexOfChild(mdBrowser);
                // Nothing moves if the frame is already directly below the reference.
                if (currentIndex + 1 != belowIndex) {
                    rootLayout.removeView(mdBrowser);
                    int targetIndex = belowIndex;
                    // When the frame sits before the reference, its removal shifts the reference
                    // down one, so the insert index is lowered to stay in front of it. With [nav,
                    // main, A, B, C], moving A below C removes A and inserts at 3, giving [nav,
                    // main, B, A, C]. Moving C below A inserts at 2, giving [nav, main, C, A, B].
                    if (currentIndex < belowIndex) {
                        if (belowIndex==1){
                            targetIndex=1;
                        }else {
                            targetIndex--;
                        }
                    }
                    rootLayout.addView(mdBrowser, targetIndex);
                }
            } else {
                // With no valid "below", the frame goes just above the main browser (below it
                // only the navigation bar, added in onActivityCreated).
                rootLayout.removeView(mdBrowser);
                rootLayout.addView(mdBrowser, rootLayout.indexOfChild(mainBrowser) + 1);
            }
        }
    }

    /**
     * Opens a new single frame or brings back an existing one with the same name.
     */
    public void openFrame(WindowParam frame) {
        RecordLog.write(activity.getApplicationContext(), "openFrame-------" + frame.name);
        if (frameBrowsers == null) {
            frameBrowsers = new HashMap<>();
        }
        // An existing frame is brought to the top and made visible. It reloads only when reload is
        // set or its current URL differs from realUrl (TextUtils.equals treats two nulls as
        // equal); otherwise it gets the open script without a reload.
        if (frameBrowsers.containsKey(frame.name)) {
            MDBrowser browser = frameBrowsers.get(frame.name);
            moveFrameAbove(frame.name, null);
            MDWebview mdWebview = browser.getMdWebview();
            String currentUrl = mdWebview.getUrl();
            String targetUrl = frame.realUrl;
            if (frame.reload || !TextUtils.equals(currentUrl, targetUrl)) {
                mdWebview.loadUrl(frame.realUrl);
            }else {
                initWebviewParams(mdWebview,frame);
            }
        } else {
            MDBrowser browser = createFrameBrowser(frame);
            browser.getMdWebview().setFrameName(frame.name);
            browser.getMdWebview().setPageParam(frame.mdpageParams);
            FrameLayout.LayoutParams param = createLayoutParams
                (frame.rect);
            browser.setLayoutParams(param);
            // The frame is registered before placement, and addViewWithRelation then looks up the
            // reference frame's browser by name in the same map.
            frameBrowsers.put(frame.name, browser);
            addViewWithRelation(frame.frameRelation,browser);
            browser.getMdWebview().loadUrl(frame.realUrl);
        }
    }

    /**
     * Ignored for empty or unknown names. The group entry is dropped only when its pager is found
     * too, and the pager leaves rootLayout with its browsers.
     */
    public void closeFrameGroup(String name) {
        if (!MDTextUtil.isEmpty(name) && frameGroupBrowsers != null &&
            frameGroupBrowsers.containsKey(name)) {
            RecordLog.write(activity.getApplicationContext(), "closeFrameGroup-------" + name);
            ViewPager viewPager = frameGroupPagers
                .remove(name);
            if (viewPager != null) {
                rootLayout.removeView(viewPager);
                frameGroupBrowsers.remove(name);
            }
        }
    }

    /**
     * Clamps the index into the group's page range; for example, 4 pages and index 7 go to 3.
     * scroll picks a smooth page change.
     */
    public void setFrameGroupIndex(WindowParam windowParam) {
        if (windowParam != null && frameGroupBrowsers != null) {
            HashMap<String, MDBrowser>
                browserMap = frameGroupBrowsers.get
                (windowParam.name);
            if (browserMap != null && browserMap.size() != 0) {
                ViewPager pager = frameGroupPagers.get(windowParam
                    .name);
                if (pager != null) {
                    int targetIndex = windowParam.index;
                    if (targetIndex < 0) {
                        targetIndex = 0;
                    }
                    if (targetIndex > browserMap.size() - 1) {
                        targetIndex = browserMap.size() - 1;
                    }
                    if (windowParam.scroll) {
                        pager.setCurrentItem(targetIndex, true);
                    } else {
                        pager.setCurrentItem(targetIndex);
                    }
                }
            }
        }
    }

    /**
     * Returns false when no frame has this name.
     */
    public boolean canFrameGoBack(String frameName) {
        MDWebview mdWebview = findWebview(frameName);
        return mdWebview != null ? mdWebview.canGoBack() : false;
    }

    /**
     * Looks in single frames first, then in each group until the first match. The main browser is
     * in neither map, so it is not found by name. Returns null when nothing matches.
     */
    private MDWebview findWebview(String frameName) {
        MDWebview mdWebview = null;
        if (frameBrowsers != null && frameBrowsers.containsKey(frameName)) {
            mdWebview = frameBrowsers.get(frameName).getMdWebview();
        } else if (frameGroupBrowsers != null) {
            for (Map.Entry<String, HashMap<String, MDBrowser>> entry :
                frameGroupBrowsers.entrySet()) {
                HashMap<String, MDBrowser> groupFrames = entry.getValue();
                if (groupFrames.containsKey(frameName)) {
                    mdWebview = groupFrames.get(frameName)
                        .getMdWebview();
                    break;
                }
            }
        }
        return mdWebview;
    }

    /**
     * Does nothing before any group exists or for an unknown group. Visibility is switched only
     * between VISIBLE and GONE, and the layout is replaced only when a rect is given.
     */
    public void updateFrameGroup(WindowParam frame) {
        ViewPager viewPager = frameGroupPagers == null ? null : frameGroupPagers
            .get(frame.name);
        if (viewPager != null) {
            if (frame.hidden && viewPager.getVisibility() == View.VISIBLE) {
                viewPager.setVisibility(View.GONE);
            } else if (!frame.hidden && viewPager.getVisibility() == View.GONE) {
                viewPager.setVisibility(View.VISIBLE);
            }
            if (frame.rect != null) {
                FrameLayout.LayoutParams
                    param = createLayoutParams(frame.rect);
                viewPager.setLayoutParams(param);
                viewPager.requestLayout();
            }
        }
    }

    /**
     * An unknown frame name is ignored.
     */
    public void frameGoBack(String frameName) {
        MDWebview mdWebview = findWebview(frameName);
        if (mdWebview != null) {
            mdWebview.goBack();
        }
    }

    /**
     * A "keyback" callback lets the page handle back, and returning true stops further handling.
     * Otherwise a window other than root releases its webviews (root keeps its pages until the app
     * leaves) and false lets the caller go on with its own back handling.
     */
    @Override
    public boolean consumesBackPress(){
        HashMap<String, CallbackInfo> callbackHashMap = getMainWebview()
                .getCallbacks();
        if (callbackHashMap != null && callbackHashMap
                .containsKey("keyback")) {
            getMainWebview().callback(callbackHashMap.get
                    ("keyback"));
            return true;
        } else {
            if (!"root".equals(getTag())) {
                closeWindow();
            }
            return false;
        }
    }

    /**
     * Swipe-back releases this window's webviews as the back key does, then pops it.
     */
    @Override
    public void popWindowBackStack() {
        // The webviews are released before the superclass pops the window, so their close scripts
        // are sent while this fragment still holds them.
        closeWindow();
        super.popWindowBackStack();
    }

    /**
     * Returns false when no frame has this name.
     */
    public boolean canFrameGoForward(String frameName) {
        MDWebview mdWebview = findWebview(frameName);
        return mdWebview != null ? mdWebview.canGoForward() : false;
    }

    /**
     * An unknown frame name is ignored.
     */
    public void frameGoForward(String frameName) {
        MDWebview mdWebview = findWebview(frameName);
        if (mdWebview != null) {
            mdWebview.goForward();
        }
    }

}
