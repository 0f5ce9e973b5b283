/*
 * Drives the pull-to-refresh and share modules as page calls on the root MDWebview of a started
 * main screen. call sends a module call through Host, then measures and lays out the browser at
 * 320x480 so that touches reach a sized view. pull sends one down event, four moves and one up. A
 * started refresh or load-more shows as a callback answer equal to BEGIN, and its end shows as the
 * root view's top returning to 0, which waitBackAtTop polls for. The share tests read the chooser
 * intent that the activity started.
 */
package com.pelronor.qdnrst;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.util.StorageUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The two modules of res/raw/module as the page calls them: MDPullRefresh (pull down / up on the window's
 * MDBrowser, a window's bounces) and SystemShare.open.
 */
@RunWith(RobolectricTestRunner.class)
public class PullRefreshTest {

    /**
     * Answer pair for a started refresh or load-more: the data {"state":"begin"} and no error.
     */
    private static final String[] BEGIN = {"{\"state\":\"begin\"}", null};

    private MDMainActivity main;
    private MDWebview root;

    @Before
    public void setUp() throws Exception {
        main = Host.start();
        root = Host.rootWebview(main);
    }

    /** The page calls module.method(json, callback); the browser is then laid out as the screen would. */
    private String call(String module, String method, String json) {
        String callbackId = Host.call(root, module, method, json);
        View browser = root.getBrowser();
        // EXACTLY specs give the browser a fixed 320x480 size; a view never measured and laid out
        // has no size for the touches to act on.
        browser.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        browser.layout(0, 0, 320, 480);
        return callbackId;
    }

    /** A finger drags the content by dy pixels and lets go. */
    private void pull(int dy) {
        long t = SystemClock.uptimeMillis();
        float x = 160;
        float y = 240;
        touch(t, MotionEvent.ACTION_DOWN, x, y);
        // Four moves 10 ms apart cover dy in quarters: for dy=300 the finger passes y 315, 390,
        // 465 and 540, then lets go at 540.
        for (int i = 1; i <= 4; i++) {
            touch(t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4f);
        }
        touch(t + 50, MotionEvent.ACTION_UP, x, y + dy);
    }

    private void touch(long time, int action, float x, float y) {
        // The event is recycled after dispatch because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        root.getBrowser().dispatchTouchEvent(event);
        event.recycle();
    }

    private void waitBackAtTop() {
        // Top is 0 when no header or footer shows; a running refresh leaves it above 0 and a
        // load-more below 0.
        Host.waitFor(() -> root.getTop() == 0);
    }

    @Test
    public void pullDownPastTheHeaderBeginsARefreshAndHeaderDoneEndsIt() {
        String callback = call("MDPullRefresh", "setHeader", null);
        // A 60 px pull stays short of the header and answers nothing, while a 300 px pull begins a
        // refresh.
        pull(60);
        assertNull(Host.answer(root, callback));
        waitBackAtTop();

        pull(300);
        assertArrayEquals(BEGIN, Host.answer(root, callback));
        Host.idle();
        // The content stays pushed down while the refresh runs, until headerDone.
        assertTrue(root.getTop() > 0);

        call("MDPullRefresh", "headerDone", null);
        waitBackAtTop();
        // Ending the refresh adds no answer, so only the begin answer is there.
        assertEquals(1, Host.answers(root, callback).size());
    }

    @Test
    public void pullUpAndFooterLoadingBeginALoadMoreAndFooterDoneEndsIt() {
        String callback = call("MDPullRefresh", "setFooter", "{\"bgColor\":\"#ff0000\"}");
        pull(-300);
        assertArrayEquals(BEGIN, Host.answer(root, callback));
        call("MDPullRefresh", "footerDone", null);
        waitBackAtTop();

        // footerLoading starts a load-more without a touch; its begin answer comes later, so right
        // after the call only the first one is there.
        call("MDPullRefresh", "footerLoading", null);
        assertEquals(1, Host.answers(root, callback).size());
        Host.waitFor(() -> Host.answers(root, callback).size() == 2 && root.getTop() < 0);
        call("MDPullRefresh", "footerDone", null);
        waitBackAtTop();
    }

    @Test
    public void hiddenHeaderTakesNoRefresh() {
        String callback = call("MDPullRefresh", "setHeader", null);
        // With the header hidden, a 300 px pull only springs back.
        call("MDPullRefresh", "hideHeader", null);
        pull(300);
        waitBackAtTop();
        assertNull(Host.answer(root, callback));
    }

    @Test
    public void hidingTheHeaderDuringARefreshEndsIt() {
        String callback = call("MDPullRefresh", "setHeader", null);
        pull(300);
        assertArrayEquals(BEGIN, Host.answer(root, callback));
        // Hiding the header during a refresh brings the content back to the top without
        // headerDone.
        call("MDPullRefresh", "hideHeader", null);
        waitBackAtTop();
    }

    @Test
    public void windowBouncesSwitchesThePullOffAndOn() {
        String callback = call("MDPullRefresh", "setHeader", null);
        // bounces false switches the pull off for the window, so the content does not move at all.
        call("md", "setWinAttr", "{\"bounces\":false}");
        pull(300);
        assertNull(Host.answer(root, callback));
        assertEquals(0, root.getTop());

        call("md", "setWinAttr", "{\"bounces\":true}");
        pull(300);
        assertArrayEquals(BEGIN, Host.answer(root, callback));
    }

    @Test
    public void shareOpensTheChooserForTextAndForAnImageFile() {
        call("SystemShare", "open", "{\"type\":\"text\",\"text\":\"hello\"}");
        Intent send = chooserTarget();
        assertEquals("text/plain", send.getType());
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));

        call("SystemShare", "open", "{\"type\":\"image\",\"text\":\"pic\",\"path\":\"fs://pics/a.png\"}");
        send = chooserTarget();
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(new File(StorageUtil.getAppDir(main), "pics/a.png")),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Without a type, nothing is started.
        call("SystemShare", "open", "{\"text\":\"no type\"}");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private Intent chooserTarget() {
        // getNextStartedActivity takes the intent off the queue, so each check sees the chooser of
        // the share just opened, with the ACTION_SEND intent inside it.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }
}
