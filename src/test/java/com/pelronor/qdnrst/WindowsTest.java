/*
 * Drives the md window engine through a Robolectric-started main activity, invoking bridge methods
 * the way a page would through the md helper. Each test then checks the navigator's window list,
 * the child order of a window's layout, loaded URLs, injected scripts and callback answers. setUp
 * takes the navigator and root webview from a fresh activity before each test, and the root
 * webview is the entry point the tests share. Windows are opened through open, which waits for the
 * new page to load and marks it finished, so later calls reach a ready page.
 */
package com.pelronor.qdnrst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.pager.SwipeBackLayout;
import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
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
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** md windows, frames, frame groups, events, scripts and history, called as a page calls them. */
@RunWith(RobolectricTestRunner.class)
public class WindowsTest {

    /**
     * The activity under test; its back handling and finishing state are asserted directly.
     */
    private MDMainActivity main;
    /**
     * Holds the window stack; windowNames lists names bottom to top, e.g. root, second, third.
     */
    private WindowNavigator nav;
    /**
     * Webview of the root window; most answers are read from it because its listeners and
     * callbacks are registered there.
     */
    private MDWebview root;

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the navigator and root webview come from this activity so they
        // belong to it.
        main = Host.start();
        nav = main.getNavigator();
        root = Host.rootWebview(main);
    }

    /** md.method(json) from the page; ' stands for " in the JSON. */
    private static String md(MDWebview page, String method, String json) {
        // The quote swap lets JSON be written inside Java strings without escaping, e.g.
        // {'name':'a'} becomes {"name":"a"}; tests use the returned string as a callback id.
        return Host.call(page, "md", method, json.replace('\'', '"'));
    }

    /** md.openWin past the 400 ms throttle; returns the new window's webview, its page loaded. */
    private MDWebview open(MDWebview from, String name, String json) throws InterruptedException {
        // 410 rather than 400 leaves a margin so the clock has surely passed the throttle window.
        Thread.sleep(410); // the throttle reads System.currentTimeMillis, which the host leaves real
        md(from, "openWin", "{'name':'" + name + "'," + json + "}");
        // The window exists once openWin returns, but its page load is awaited before pageFinished
        // is signalled.
        MDWebview webview = nav.findWindow(name).getMainWebview();
        Host.waitFor(() -> shadowOf(webview).getLastLoadedUrl() != null);
        Host.pageFinished(webview);
        return webview;
    }

    private String data(String callbackId) {
        // Takes the first payload answered for this callback id; tests that need a count use
        // Host.answers instead.
        return Host.answer(root, callbackId)[0];
    }

    private static List<View> children(MDWebview page) {
        // The browser's parent is the window's layout, which also holds the navigation bar and any
        // frames, so its children show their stacking order.
        ViewGroup layout = (ViewGroup) page.getBrowser().getParent();
        List<View> list = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            list.add(layout.getChildAt(i));
        }
        return list;
    }

    @Test
    public void openWinWithNavBarAndPageParamThenCloseWinReturnsToRoot() throws Exception {
        // Nested JSON: pageParam {'k':'v'} and a navigation bar with a text back button.
        MDWebview second = open(root, "second", "'url':'sub/page.html','pageParam':{'k':'v'},"
                + "'navigationBar':{'title':'Second','leftBtn':{'type':'txt','text':'Back'}}");
        // A relative url resolves under the widget directory.
        assertTrue(shadowOf(second).getLastLoadedUrl().endsWith("/widget/sub/page.html"));
        // pageParam reaches the page as an escaped JSON string passed to md.setmdpinfo.
        assertTrue(Host.scripts(second).contains("md.setmdpinfo('pageParam','{\\\"k\\\":\\\"v\\\"}')"));
        // The bar sits at index 0 of the layout, and its title is the bar's second child.
        LinearLayout bar = (LinearLayout) children(second).get(0);
        assertEquals("Second", ((TextView) bar.getChildAt(1)).getText().toString());

        MDWebview third = open(second, "third", "'url':'third.html'");
        // Three calls that must change nothing: an unknown name, a window that is not on top, and
        // a bare closeWin from root; the assertion below proves the stack is intact.
        md(third, "closeWin", "{'name':'nowhere'}");
        md(third, "closeWin", "{'name':'second'}"); // not the top window: left alone
        md(root, "closeWin", "{}");
        assertEquals(Arrays.asList("root", "second", "third"), nav.windowNames);
        assertFalse(shadowOf(second).wasDestroyCalled());
        // closeWin with no name closes the caller's own window when it is on top.
        md(third, "closeWin", "{}");
        assertEquals(Arrays.asList("root", "second"), nav.windowNames);
        md(second, "closeWin", "{}");
        assertEquals(Arrays.asList("root"), nav.windowNames);
        assertNull(nav.findWindow("second"));
        // Closing the windows above root makes root visible again.
        assertFalse(nav.findWindow("root").isHidden());
    }

    @Test
    public void backKeyClosesTheTopWindowThenGoesBackInRootHistoryThenLeavesOnTheSecondPress() throws Exception {
        // Reads the root page from disk through its file URL to check it registers no keyback
        // handler, so the activity's own back handling is what runs.
        String page = new String(Files.readAllBytes(Paths.get(URI.create(shadowOf(root).getLastLoadedUrl()))),
                StandardCharsets.UTF_8);
        assertFalse(page.contains("keyback")); // the shipped widget leaves the back key to the app
        MDWebview second = open(root, "second", "'url':'second.html'");
        // With a second window open, back closes it and destroys its webview.
        main.onBackPressed();
        assertEquals(Arrays.asList("root"), nav.windowNames);
        assertTrue(shadowOf(second).wasDestroyCalled());

        // Two history entries make canGoBack true, so the next press navigates root back rather
        // than heading to exit.
        shadowOf(root).pushEntryToHistory(shadowOf(root).getLastLoadedUrl());
        shadowOf(root).pushEntryToHistory("file:///next.html");
        main.onBackPressed();
        assertFalse(root.canGoBack());
        // With no history left, this press only shows the exit prompt toast and keeps the activity
        // and root webview alive; the following press finishes the activity.
        main.onBackPressed();
        assertEquals("再按一次返回退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertFalse(shadowOf(root).wasDestroyCalled());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void swipeBackFromTheLeftEdgeClosesAndReleasesTheWindow() throws Exception {
        MDWebview a = open(root, "a", "'url':'a.html'");
        SwipeBackLayout layout = nav.findWindow("a").getGestureLayout();
        long t = SystemClock.uptimeMillis();
        // Six events: down at x=1, four moves, then up at full width; with a width of 500, x runs
        // 1, 101, 201, 301, 401, 501, 10 ms apart.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, 1 + i * layout.getWidth() / 5f, 200, 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
        // The dragged window settles in computeScroll steps, so the wait keeps calling it until
        // the navigator drops the window.
        Host.waitFor(() -> {
            layout.computeScroll(); // the host's frames, which settle the dragged window
            return nav.findWindow("a") == null;
        });
        assertTrue(shadowOf(a).wasDestroyCalled());
        // Reusing the name after the swipe opens a fresh window with the new url.
        MDWebview again = open(root, "a", "'url':'a2.html'");
        assertTrue(shadowOf(again).getLastLoadedUrl().endsWith("/widget/a2.html"));
    }

    @Test
    public void openWinOnAnOpenWindowLoadsItsNewUrlAndAnUnknownAnimationOpensWithoutOne() throws Exception {
        // An animation type the engine does not recognise must still let the window open.
        MDWebview a = open(root, "a", "'url':'a.html','animation':{'type':'ripple','subType':'from_right'}");
        Thread.sleep(410);
        // Same name as an open window: no new window is added; the existing webview loads the new
        // url, so the stack stays root, a.
        md(a, "openWin", "{'name':'a','url':'a2.html'}");
        Host.waitFor(() -> shadowOf(a).getLastLoadedUrl().endsWith("/widget/a2.html"));
        assertEquals(Arrays.asList("root", "a"), nav.windowNames);
    }

    @Test
    public void closeToWinClosesBackToNamedWindow() throws Exception {
        MDWebview a = open(root, "a", "'url':'sub/a.html'");
        MDWebview b = open(a, "b", "'url':'b.html'");
        assertTrue(shadowOf(b).getLastLoadedUrl().endsWith("/widget/sub/b.html")); // relative to the caller
        MDWebview c = open(b, "c", "'url':'c.html'");
        // An unknown target leaves all four windows in place.
        md(c, "closeToWin", "{'name':'nowhere'}");
        assertEquals(Arrays.asList("root", "a", "b", "c"), nav.windowNames);
        // Closes b and c, leaving a on top and visible.
        md(c, "closeToWin", "{'name':'a'}");
        assertEquals(Arrays.asList("root", "a"), nav.windowNames);
        assertNull(nav.findWindow("c"));
        assertFalse(nav.findWindow("a").isHidden());
    }

    @Test
    public void framesOpenChangeOrderAndClose() throws Exception {
        MDWebview win = open(root, "second", "'url':'s.html','navigationBar':{'title':'S'}");
        // f1 gets a rect with only h; f2 gets no rect.
        md(win, "openFrame", "{'name':'f1','url':'f1.html','rect':{'h':100}}");
        md(win, "openFrame", "{'name':'f2','url':'f2.html'}");
        View bar = children(win).get(0);
        View f1 = win.getWindow2().getFrameBrowsers().get("f1");
        View f2 = win.getWindow2().getFrameBrowsers().get("f2");
        // Frames stack after the bar and the window's browser, in opening order.
        assertEquals(Arrays.asList(bar, win.getBrowser(), f1, f2), children(win));
        assertTrue(shadowOf(((MDBrowser) f1).getMdWebview()).getLastLoadedUrl().endsWith("/widget/f1.html"));

        // Bringing f1 to front puts it last in child order, which is drawn on top; sendFrameToBack
        // returns it to just above the browser, not below it.
        md(win, "bringFrameToFront", "{'name':'f1'}");
        assertEquals(Arrays.asList(bar, win.getBrowser(), f2, f1), children(win));
        md(win, "sendFrameToBack", "{'name':'f1'}");
        assertEquals(Arrays.asList(bar, win.getBrowser(), f1, f2), children(win));
        // hidden true sets GONE instead of removing the frame, so it keeps its place in child
        // order.
        md(win, "setFrameAttr", "{'name':'f2','hidden':true}");
        assertEquals(View.GONE, f2.getVisibility());
        // Each frame method called with an unknown name must leave the layout as it was.
        for (String method : new String[]{"bringFrameToFront", "sendFrameToBack", "closeFrame", "setFrameAttr"}) {
            md(win, method, "{'name':'nowhere','hidden':true}");
        }
        assertEquals(Arrays.asList(bar, win.getBrowser(), f1, f2), children(win));

        md(win, "closeFrame", "{'name':'f1'}");
        assertEquals(Arrays.asList(bar, win.getBrowser(), f2), children(win));
    }

    @Test
    public void frameGroupOpensAtIndexReportsPageChangeAndCloses() {
        WindowFragment2 window = nav.findWindow("root");
        WindowParam none = new WindowParam();
        none.name = "g";
        // Calling update and index change before openFrameGroup checks that both do nothing when
        // no group named g exists.
        window.updateFrameGroup(none); // before any group: nothing to change
        window.setFrameGroupIndex(none);
        // The returned id receives page-change answers; index 1 makes list the first page shown.
        String id = md(root, "openFrameGroup", "{'name':'g','index':1,'frames':[{'name':'home','url':'home.html'},"
                + "{'name':'list','url':'list.html'},{'name':'mine','url':'mine.html'}]}");
        // A group's frames are pages of a ViewPager, found as the parent of one frame's browser.
        ViewPager pager = (ViewPager) window.getFrameGroupBrowsers().get("g").get("home").getParent();
        assertEquals(1, pager.getCurrentItem());

        md(root, "setFrameGroupIndex", "{'name':'g','index':2}");
        assertEquals(2, pager.getCurrentItem());
        // The page change answers with the new frame's name and index: index 2 is mine.
        assertEquals("{\"name\":\"mine\",\"index\":2}", data(id));
        md(root, "setFrameGroupIndex", "{'name':'nowhere','index':0}");
        assertEquals(2, pager.getCurrentItem());

        md(root, "closeFrameGroup", "{'name':'g'}");
        // Closing detaches the pager and removes the group from the map.
        assertNull(pager.getParent());
        assertFalse(window.getFrameGroupBrowsers().containsKey("g"));
    }

    @Test
    public void eventAndScriptFromAnotherWindowReachTheFirst() throws Exception {
        // This id receives each ping delivered to root.
        String id = md(root, "addEventListener", "{'name':'ping'}");
        assertEquals("[\"ping\"]", data(md(root, "getEventList", "{}")));
        md(root, "openFrame", "{'name':'f1','url':'f1.html'}");
        MDWebview f1 = nav.findWindow("root").getFrameBrowsers().get("f1").getMdWebview();
        MDWebview second = open(root, "second", "'url':'second.html'");
        // The event is sent from a different window and still reaches the listener that root
        // registered.
        md(second, "sendEvent", "{'name':'ping','extra':{'n':1}}");
        assertEquals("{\"n\":1}", data(id));
        // execScript picks a window by name and optionally one of its frames; only this call runs
        // a script, since an unknown frame or window runs nothing.
        md(second, "execScript", "{'name':'root','frameName':'f1','script':'hello()'}");
        md(second, "execScript", "{'name':'root','frameName':'nowhere','script':'lost()'}");
        md(second, "execScript", "{'name':'nowhere','script':'lost()'}");
        assertEquals(Arrays.asList("hello()"), Host.scripts(f1));
        assertFalse(Host.scripts(root).contains("lost()"));

        md(root, "removeEventListener", "{'name':'ping'}");
        md(second, "sendEvent", "{'name':'ping','extra':{'n':2}}");
        // After removal the second ping adds no answer, so only the first remains.
        assertEquals(1, Host.answers(root, id).size());
    }

    @Test
    public void historyAnswers() {
        // A freshly loaded page has no history to go back to.
        assertEquals("{\"status\":false}", data(md(root, "canGoBack", "{}")));
        shadowOf(root).pushEntryToHistory(shadowOf(root).getLastLoadedUrl()); // the host: a link followed
        shadowOf(root).pushEntryToHistory("file:///next.html");
        assertEquals("{\"status\":true}", data(md(root, "canGoBack", "{}")));
        // goBack moves within the pushed history, so going forward becomes possible.
        md(root, "goBack", "{}");
        assertEquals("{\"status\":true}", data(md(root, "canGoForward", "{}")));
        // An unknown frameName answers status false rather than reporting the window's own
        // history.
        assertEquals("{\"status\":false}", data(md(root, "canGoBack", "{'frameName':'nowhere'}")));
    }

    @Test
    public void connectivityChangeSendsOfflineAndOnline() {
        String offline = md(root, "addEventListener", "{'name':'offline'}");
        String online = md(root, "addEventListener", "{'name':'online'}");
        ConnectivityManager cm = root.getContext().getSystemService(ConnectivityManager.class);
        // Disconnected, then connected wifi, each announced by a broadcast and idled so the
        // receiver runs.
        for (boolean up : new boolean[]{false, true}) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up));
            root.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Host.idle();
        }
        // Offline reports connectionType none; online reports wifi.
        assertEquals("{\"connectionType\":\"none\"}", data(offline));
        assertEquals("{\"connectionType\":\"wifi\"}", data(online));
        // Offline is answered once, so the connected broadcast does not fire offline again.
        assertEquals(1, Host.answers(root, offline).size());
    }

    @Test
    public void jsPromptPathServesTheSameCalls() {
        String id = md(root, "addEventListener", "{'name':'ping'}");
        JsPromptResult result = ShadowJsPromptResult.newInstance();
        // The same call, sent as a prompt prefixed md_onJsPrompt with navObj, navMethod and param,
        // must be handled: onJsPrompt returns true and the result is cancelled.
        assertTrue(shadowOf(root).getWebChromeClient().onJsPrompt(root, shadowOf(root).getLastLoadedUrl(),
                "md_onJsPrompt{'navObj':'md','navMethod':'sendEvent','param':{'name':'ping','extra':'hi'},'callback':''}"
                        .replace('\'', '"'), "", result));
        // Idling lets the queued event reach the listener before its answer is read.
        Host.idle();
        assertEquals("hi", data(id));
        assertTrue(((ShadowJsResult) Shadow.extract(result)).wasCancelled());
    }
}
