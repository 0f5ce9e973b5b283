/*
 * Checks the page's phone, app and notification calls end to end. Each test starts the main
 * screen, empties its queue of started activities, then calls md methods on the root webview. It
 * checks the intents the app starts, the shadow package manager and notification manager, and the
 * JSON answers sent back to the callback ids. The last test starts a second main screen from a
 * push intent and checks that the pushed data reaches the page's listener.
 */
package com.pelronor.qdnrst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelronor.hybird.md.engine.notification.NotificationHelper;
import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The page's phone, app and local-notification calls ({@code md.call}, {@code md.sms}, {@code md.mail},
 * {@code md.installApp}, {@code md.openApp}, {@code md.appIsInstalled}, {@code md.rebootApp},
 * {@code md.sendLocalNotification}, {@code md.cancelLocalNotification}) and the {@code notifyclicked} event.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private MDMainActivity main;
    private MDWebview root;

    @Before
    public void setUp() throws Exception {
        main = Host.start();
        root = Host.rootWebview(main);
        // Drains the activities the start opened, so started() later returns only what the test's
        // own call started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened
        }
    }

    private Intent started() {
        // Takes started intents one at a time in order, and gives null once none are left.
        return shadowOf(main).getNextStartedActivity();
    }

    private JSONObject data(String callbackId) throws Exception {
        // Parses the data half of the callback's answer as JSON.
        return new JSONObject(Host.answer(root, callbackId)[0]);
    }

    @Test
    public void intentsCarryWhatThePageGave() throws Exception {
        Host.call(root, "md", "call", "{\"number\":\"10086\"}");
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getData().toString());

        Host.call(root, "md", "sms", "{\"numbers\":[\"10086\",\"10010\"],\"text\":\"hello\"}");
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());
        // Several numbers are joined with ';' in the smsto URI.
        assertEquals("10086;10010", sms.getData().getSchemeSpecificPart());
        assertEquals("hello", sms.getStringExtra("sms_body"));

        String mail = Host.call(root, "md", "mail", "{\"recipients\":[\"a@b.cn\"],\"subject\":\"S\",\"body\":\"B\","
                + "\"attachments\":[\"fs://doc/a.txt\"]}");
        Intent send = started();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"a@b.cn"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("S", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("B", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", attachment.getScheme());
        assertTrue(attachment.getPath(), attachment.getPath().endsWith("/doc/a.txt"));
        assertTrue(data(mail).getBoolean("status"));
        String real = Host.call(root, "md", "getSchemeURLRealPath", "{\"url\":\"fs://doc/a.txt\"}");
        assertEquals(attachment.getPath(), Host.answer(root, real)[0]);

        Host.call(root, "md", "installApp", "{\"appUri\":\"fs://app.apk\"}");
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is opened with VIEW and the package-archive MIME type, at its resolved path.
        assertTrue(install.getData().getPath().endsWith("/app.apk"));
    }

    @Test
    public void appsInstalledOpenedAndRebooted() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // Registering the package with the shadow package manager makes appIsInstalled see it; the
        // missing one is never registered.
        shadowOf(main.getPackageManager()).installPackage(other);
        String yes = Host.call(root, "md", "appIsInstalled", "{\"appBundle\":\"com.example.other\"}");
        String no = Host.call(root, "md", "appIsInstalled", "{\"appBundle\":\"com.example.missing\"}");
        assertTrue(data(yes).getBoolean("installed"));
        assertEquals(false, data(no).getBoolean("installed"));

        String open = Host.call(root, "md", "openApp", "{\"appBundle\":\"com.example.missing\"}");
        // Opening a missing app starts nothing and answers status false.
        assertNull(started());
        assertEquals(false, data(open).getBoolean("status"));

        Host.call(root, "md", "rebootApp", "{}");
        Intent again = started();
        // The relaunch targets the launcher's component with CLEAR_TASK set, and the current
        // screen finishes.
        assertEquals(main.getPackageManager().getLaunchIntentForPackage(main.getPackageName()).getComponent(),
                again.getComponent());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationIsPostedAndItsTapReachesThePage() throws Exception {
        String listener = Host.call(root, "md", "addEventListener", "{\"name\":\"notifyclicked\"}");
        String send = Host.call(root, "md", "sendLocalNotification",
                "{\"notify\":{\"title\":\"T\",\"content\":\"C\",\"extra\":{\"k\":\"v\"}}}");
        // The id in the answer is the one the manager holds the notification under.
        int id = data(send).getInt("id");
        Notification posted = notifications().getNotification(id);
        assertNotNull(posted);
        assertEquals("T", shadowOf(posted).getContentTitle().toString());
        assertEquals("C", shadowOf(posted).getContentText().toString());
        // Posting alone does not fire the listener; only the tap below does.
        assertNull(Host.answer(root, listener));

        // the tap: the system hands the notification's intent to the running (singleTask) main screen
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // Idling after the new intent lets the event reach the page, which gets the notification's
        // extra as its data.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, tap);
        Host.idle();
        assertEquals("v", new JSONObject(Host.answer(root, listener)[0]).getString("k"));
    }

    @Test
    public void cancelByIdAndAll() throws Exception {
        int[] ids = new int[3];
        for (int i = 0; i < 3; i++) {
            ids[i] = data(Host.call(root, "md", "sendLocalNotification",
                    "{\"notify\":{\"title\":\"T" + i + "\",\"content\":\"C\"}}")).getInt("id");
        }
        assertEquals(3, notifications().size());
        // Cancelling one id leaves the other two.
        Host.call(root, "md", "cancelLocalNotification", "{\"id\":" + ids[1] + "}");
        assertEquals(2, notifications().size());
        assertNull(notifications().getNotification(ids[1]));
        // Id -1 cancels every notification left.
        Host.call(root, "md", "cancelLocalNotification", "{\"id\":-1}");
        assertEquals(0, notifications().size());

        NotificationHelper helper = NotificationHelper.getInstance(main); // as a module calls it
        // The id returned by showNotification is what cancelNotification takes.
        int shown = helper.showNotification("{}", main);
        helper.cancelNotification(shown);
        assertEquals(0, notifications().size());
    }

    @Test
    public void jpushDataReachesTheRootPageAfterTheLoad() throws Exception {
        Intent intent = Host.launch();
        intent.setAction("jpush");
        intent.putExtra("jpushData", "{\"msg\":\"pushed\"}");
        // The main screen is built from a launch intent with action jpush and the pushed JSON as
        // an extra.
        MDMainActivity pushed = Robolectric.buildActivity(MDMainActivity.class, intent).setup().get();
        MDWebview page = Host.rootWebview(pushed);
        Host.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        // the load ends; the page registers its listener before the app hears of the load's end
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        String listener = Host.call(page, "md", "addEventListener", "{\"name\":\"notifyclicked\"}");
        Host.idle();
        // A listener added after the load's end still gets the pushed JSON once the looper runs.
        assertEquals("{\"msg\":\"pushed\"}", Host.answer(page, listener)[0]);
    }

    private ShadowNotificationManager notifications() {
        // The shadow of the system notification manager, giving the posted notifications by id and
        // their count.
        return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
