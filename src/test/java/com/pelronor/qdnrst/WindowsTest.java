package com.pelronor.qdnrst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.WindowFragment2;
import com.pelronor.hybird.md.engine.window.WindowNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

/** md windows, frames, frame groups, events, scripts and history, called as a page calls them. */
@RunWith(RobolectricTestRunner.class)
public class WindowsTest {

    private MDMainActivity main;
    private WindowNavigator nav;
    private MDWebview root;

    @Before
    public void setUp() throws Exception {
        main = Host.start();
        nav = main.getNavigator();
        root = Host.rootWebview(main);
    }

    /** md.openWin from the page, past the 400 ms throttle; returns the new window's loaded webview. */
    private MDWebview open(MDWebview from, String name, String json) {
        try {
            Thread.sleep(410); // the throttle reads System.currentTimeMillis, which the host leaves real
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Host.call(from, "md", "openWin", json);
        WindowFragment2 window = nav.findWindow(name);
        assertNotNull(name + " opened", window);
        MDWebview webview = window.getMainWebview();
        Host.waitFor(() -> shadowOf(webview).getLastLoadedUrl() != null);
        Host.pageFinished(webview);
        return webview;
    }

    private static ViewGroup layout(MDWebview webview) {
        return (ViewGroup) webview.getBrowser().getParent();
    }

    @Test
    public void openWinLoadsResolvedUrlWithPageParamAndNavBarThenCloseWinReturnsToRoot() {
        String rootUrl = shadowOf(root).getLastLoadedUrl();
        MDWebview second = open(root, "second", "{\"name\":\"second\",\"url\":\"sub/page.html\","
                + "\"pageParam\":{\"k\":\"v\"},\"navigationBar\":{\"title\":\"Second\","
                + "\"leftBtn\":{\"type\":\"txt\",\"text\":\"Back\"}}}");
        assertEquals(rootUrl.substring(0, rootUrl.lastIndexOf('/') + 1) + "sub/page.html",
                shadowOf(second).getLastLoadedUrl());
        assertTrue(Host.scripts(second).contains("md.setmdpinfo('pageParam','{\\\"k\\\":\\\"v\\\"}')"));
        LinearLayout bar = (LinearLayout) layout(second).getChildAt(0);
        assertEquals("Second", ((TextView) bar.getChildAt(1)).getText().toString());
        assertEquals(Arrays.asList("root", "second"), nav.windowNames);

        Host.call(second, "md", "closeWin", "{\"name\":\"nowhere\"}");
        Host.call(root, "md", "closeWin", "{}");
        assertEquals(Arrays.asList("root", "second"), nav.windowNames);

        Host.call(second, "md", "closeWin", "{}");
        assertEquals(Arrays.asList("root"), nav.windowNames);
        assertNull(nav.findWindow("second"));
        assertFalse(nav.findWindow("root").isHidden());
    }

    @Test
    public void closeToWinClosesBackToNamedWindow() {
        MDWebview a = open(root, "a", "{\"name\":\"a\",\"url\":\"a.html\"}");
        MDWebview b = open(a, "b", "{\"name\":\"b\",\"url\":\"b.html\"}");
        MDWebview c = open(b, "c", "{\"name\":\"c\",\"url\":\"c.html\"}");
        Host.call(c, "md", "closeToWin", "{\"name\":\"nowhere\"}");
        assertEquals(Arrays.asList("root", "a", "b", "c"), nav.windowNames);
        Host.call(c, "md", "closeToWin", "{\"name\":\"a\"}");
        assertEquals(Arrays.asList("root", "a"), nav.windowNames);
        assertNull(nav.findWindow("b"));
        assertNull(nav.findWindow("c"));
        assertFalse(nav.findWindow("a").isHidden());
    }

    @Test
    public void framesOpenChangeOrderAndClose() {
        Host.call(root, "md", "openFrame", "{\"name\":\"f1\",\"url\":\"f1.html\",\"rect\":{\"h\":100}}");
        Host.call(root, "md", "openFrame", "{\"name\":\"f2\",\"url\":\"f2.html\"}");
        WindowFragment2 window = nav.findWindow("root");
        ViewGroup layout = (ViewGroup) root.getBrowser().getParent();
        Object f1 = window.getFrameBrowsers().get("f1");
        Object f2 = window.getFrameBrowsers().get("f2");
        assertEquals(Arrays.asList(root.getBrowser(), f1, f2), children(layout));
        assertTrue(shadowOf(window.getFrameBrowsers().get("f1").getMdWebview()).getLastLoadedUrl()
                .endsWith("/f1.html"));

        Host.call(root, "md", "bringFrameToFront", "{\"name\":\"f1\"}");
        assertEquals(Arrays.asList(root.getBrowser(), f2, f1), children(layout));
        Host.call(root, "md", "sendFrameToBack", "{\"name\":\"f1\"}");
        assertEquals(Arrays.asList(root.getBrowser(), f1, f2), children(layout));
        Host.call(root, "md", "bringFrameToFront", "{\"name\":\"nowhere\"}");
        Host.call(root, "md", "sendFrameToBack", "{\"name\":\"nowhere\"}");
        Host.call(root, "md", "closeFrame", "{\"name\":\"nowhere\"}");
        assertEquals(Arrays.asList(root.getBrowser(), f1, f2), children(layout));

        Host.call(root, "md", "closeFrame", "{\"name\":\"f1\"}");
        assertEquals(Arrays.asList(root.getBrowser(), f2), children(layout));
    }

    private static java.util.List<Object> children(ViewGroup layout) {
        java.util.List<Object> list = new java.util.ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            list.add(layout.getChildAt(i));
        }
        return list;
    }

    @Test
    public void frameGroupOpensAtIndexAndReportsPageChange() {
        String id = Host.call(root, "md", "openFrameGroup", "{\"name\":\"g\",\"index\":1,\"frames\":["
                + "{\"name\":\"home\",\"url\":\"home.html\"},{\"name\":\"list\",\"url\":\"list.html\"},"
                + "{\"name\":\"mine\",\"url\":\"mine.html\"}]}");
        WindowFragment2 window = nav.findWindow("root");
        ViewPager pager = (ViewPager) window.getFrameGroupBrowsers().get("g").get("home").getParent();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, window.getFrameGroupBrowsers().get("g").size());

        Host.call(root, "md", "setFrameGroupIndex", "{\"name\":\"g\",\"index\":2}");
        assertEquals(2, pager.getCurrentItem());
        assertEquals("{\"name\":\"mine\",\"index\":2}", Host.answer(root, id)[0]);
        Host.call(root, "md", "setFrameGroupIndex", "{\"name\":\"nowhere\",\"index\":0}");
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void eventSentFromAnotherWindowReachesListenerUntilRemoved() {
        String id = Host.call(root, "md", "addEventListener", "{\"name\":\"ping\"}");
        String list = Host.call(root, "md", "getEventList", "{}");
        assertEquals("[\"ping\"]", Host.answer(root, list)[0]);
        MDWebview second = open(root, "second", "{\"name\":\"second\",\"url\":\"second.html\"}");
        Host.call(second, "md", "sendEvent", "{\"name\":\"ping\",\"extra\":{\"n\":1}}");
        assertEquals("{\"n\":1}", Host.answer(root, id)[0]);

        Host.call(root, "md", "removeEventListener", "{\"name\":\"ping\"}");
        Host.call(second, "md", "sendEvent", "{\"name\":\"ping\",\"extra\":{\"n\":2}}");
        assertEquals(1, Host.answers(root, id).size());
    }

    @Test
    public void execScriptRunsInNamedFrameAndCanGoBackAnswers() {
        Host.call(root, "md", "openFrame", "{\"name\":\"f1\",\"url\":\"f1.html\"}");
        MDWebview f1 = nav.findWindow("root").getFrameBrowsers().get("f1").getMdWebview();
        MDWebview second = open(root, "second", "{\"name\":\"second\",\"url\":\"second.html\"}");
        Host.call(second, "md", "execScript", "{\"name\":\"root\",\"frameName\":\"f1\",\"script\":\"hello()\"}");
        Host.call(second, "md", "execScript", "{\"name\":\"root\",\"frameName\":\"nowhere\",\"script\":\"lost()\"}");
        Host.call(second, "md", "execScript", "{\"name\":\"nowhere\",\"script\":\"lost()\"}");
        assertEquals(Arrays.asList("hello()"), Host.scripts(f1));
        assertFalse(Host.scripts(root).contains("lost()"));

        String back = Host.call(root, "md", "canGoBack", "{}");
        assertEquals("{\"status\":false}", Host.answer(root, back)[0]);
    }

    @Test
    public void connectivityChangeSendsOfflineAndOnline() {
        String offline = Host.call(root, "md", "addEventListener", "{\"name\":\"offline\"}");
        String online = Host.call(root, "md", "addEventListener", "{\"name\":\"online\"}");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle();
        assertEquals("{\"connectionType\":\"none\"}", Host.answer(root, offline)[0]);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle();
        assertEquals("{\"connectionType\":\"wifi\"}", Host.answer(root, online)[0]);
    }

    @Test
    public void jsPromptPathServesTheSameCalls() throws Exception {
        String id = Host.call(root, "md", "addEventListener", "{\"name\":\"ping\"}");
        JsPromptResult result = ShadowJsPromptResult.newInstance();
        assertTrue(shadowOf(root).getWebChromeClient().onJsPrompt(root, shadowOf(root).getLastLoadedUrl(),
                "md_onJsPrompt{\"navObj\":\"md\",\"navMethod\":\"sendEvent\",\"param\":{\"name\":\"ping\","
                        + "\"extra\":\"hi\"},\"callback\":\"\"}", "", result));
        Host.idle();
        assertTrue(((ShadowJsResult) Shadow.extract(result)).wasCancelled());
        assertEquals("hi", Host.answer(root, id)[0]);
    }
}
