/*
 * Exercises the app's networking against a LocalServer made fresh for each test. MDRequest and
 * MDDownload objects are parsed from relaxed JSON with MDGsonUtil and handed to MDHttpUtil. The
 * answers collect in a Heard listener, and each test waits for them with Host.waitFor. Other tests
 * start a CountServer on port 9089 and count the report records it received, read
 * AppUpdateManager's private latestVersion by reflection, or switch on the static SD-card config
 * flag. tearDown stops the server and puts both static fields back, so a test that changes them
 * does not carry that into the next one.
 */
package com.pelronor.qdnrst;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.lansabex.widget.storage.sync.util.WidgetStorage;
import com.pelronor.hybird.md.engine.entity.MDDownload;
import com.pelronor.hybird.md.engine.entity.MDRequest;
import com.pelronor.hybird.md.engine.entity.MDVersion;
import com.pelronor.hybird.md.engine.net.AppUpdateManager;
import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.util.EngineConstants;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDHttpUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.RequestListener;
import com.sdcard.debug.widget.config.SdcardConfigDir;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.CountServer;

/** The HTTP layer through MDHttpUtil, the reports to the count server, the update check, the SD-card widget. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {
    /**
     * Made anew in setUp and stopped in tearDown; url(path) builds the request addresses, and
     * last(), received and answered show what it got.
     */
    private LocalServer server;
    private Context context;

    /** What MDHttpUtil's listener heard: every data of onSucess (result dropped) and every progress. */
    private static class Heard implements RequestListener {
        /**
         * Tests read these lists only after Host.waitFor has seen them change.
         */
        final List<String> data = new ArrayList<>();
        final List<int[]> progress = new ArrayList<>();

        @Override
        public void onSucess(Object result, String data) {
            this.data.add(data);
        }

        @Override
        public void onProgress(int current, int total) {
            // Each call is stored as a pair {current, total}, so a test can check that the last
            // pair reached its total.
            progress.add(new int[]{current, total});
        }
    }

    @Before
    public void setUp() throws Exception {
        // Host is reset first in every test, before any request is made.
        Host.reset();
        context = RuntimeEnvironment.getApplication();
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Both are static and are set by the SD-card test, so they are put back here even when
        // that test fails.
        EngineConstants.USE_SDCARD_CONFIG = false;
        WidgetStorage.widgetDir = null;
    }

    /**
     * Parses the tests' single-quoted JSON into an MDRequest and starts it; the returned Heard
     * stays empty until the answer arrives, so callers must wait on it.
     */
    private Heard request(String json) {
        Heard heard = new Heard();
        MDHttpUtil.excuteRequest(context, MDGsonUtil.getInstance().fromJson(json, MDRequest.class), heard);
        return heard;
    }

    @Test
    public void getAndPostWithFieldsFileAndHeaderAnswerThroughListener() throws Exception {
        // Values of a GET go into the query, and the space in 'md 1' is form-encoded as '+',
        // giving q=md+1.
        Heard get = request("{url:'" + server.url("/echo") + "', method:'get', data:{values:{q:'md 1'}}}");
        Host.waitFor(() -> !get.data.isEmpty());
        assertEquals("{\"method\":\"GET\",\"query\":\"q=md+1\"}", get.data.get(0));
        Heard escaped = request("{url:'" + server.url("/echo?q=a%20b") + "', method:'get'}");
        Host.waitFor(() -> !escaped.data.isEmpty());
        assertEquals("{\"method\":\"GET\",\"query\":\"q=a%20b\"}", escaped.data.get(0)); // kept as escaped

        File upload = new File(MDModlueUtil.getRealFsPath("fs://up/note.txt", context));
        upload.getParentFile().mkdirs();
        Files.write(upload.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        // With a files map the POST goes out as multipart/form-data, and the X-Token header is
        // passed through unchanged.
        Heard post = request("{url:'" + server.url("/echo") + "', method:'post', headers:{'X-Token':'t1'},"
                + " data:{values:{name:'md'}, files:{upload:'fs://up/note.txt'}}}");
        Host.waitFor(() -> !post.data.isEmpty());
        LocalServer.Seen seen = server.last();
        assertEquals("POST", seen.method);
        assertEquals("t1", seen.headers.getFirst("X-Token"));
        assertTrue(seen.headers.getFirst("Content-Type").startsWith("multipart/form-data"));
        // Each multipart part is its headers, a blank line (\r\n\r\n), the value and \r\n, so
        // these substrings pin the field value and the file body exactly.
        assertTrue(seen.body, seen.body.contains("name=\"name\"\r\n\r\nmd\r\n"));
        assertTrue(seen.body, seen.body.contains("filename=\"note.txt\""));
        assertTrue(seen.body, seen.body.contains("\r\n\r\nfile body\r\n"));
        assertTrue(post.data.get(0).contains("POST"));
        // Upload progress ends with current equal to total.
        int[] last = post.progress.get(post.progress.size() - 1);
        assertEquals(last[1], last[0]);
    }

    @Test
    public void downloadLandsInItsFileWithProgress() throws Exception {
        // The dl folder is not made here, so the download has to create it.
        File file = new File(context.getCacheDir(), "dl/data.bin");
        MDDownload download = MDGsonUtil.getInstance().fromJson("{url:'" + server.url("/file?size=40000")
                + "', savePath:'" + file + "'}", MDDownload.class);
        Heard heard = new Heard();
        MDHttpUtil.download(context, download, heard);
        Host.waitFor(() -> !heard.data.isEmpty());
        // For a download, the data passed to onSucess is the saved file's absolute path, not a
        // response body.
        assertEquals(file.getAbsolutePath(), heard.data.get(0));
        // The whole 40000-byte file is compared with LocalServer.bytes(40000).
        assertArrayEquals(LocalServer.bytes(40000), Files.readAllBytes(file.toPath()));
        // More than one progress call shows progress was reported during the transfer, and the
        // last call is {40000, 40000}.
        assertTrue(heard.progress.size() > 1);
        assertArrayEquals(new int[]{40000, 40000}, heard.progress.get(heard.progress.size() - 1));
    }

    @Test
    public void cancelledRequestAnswersNothing() throws Exception {
        // delay=500 holds the answer back, so the request is still running when it is cancelled by
        // its tag.
        Heard heard = request("{url:'" + server.url("/echo?delay=500") + "', tag:'t'}");
        Host.waitFor(() -> !server.received.isEmpty());
        MDHttpUtil.cancelRequest("t");
        Host.waitFor(() -> server.answered.get() == 1);
        // After the server has answered, the extra 300 ms and Host.idle give a late callback time
        // to run; the listener must still be empty.
        Thread.sleep(300);
        Host.idle();
        assertTrue(heard.data.isEmpty());
    }

    @Test
    public void errorsAnswerTheErrorJson() throws Exception {
        // closedPort gives a port that no server is listening on, so the connection fails, while
        // code=500 makes the server answer with a 500.
        Heard unreachable = request("{url:'http://127.0.0.1:" + LocalServer.closedPort() + "/x'}");
        Heard failing = request("{url:'" + server.url("/echo?code=500") + "'}");
        Host.waitFor(() -> !unreachable.data.isEmpty() && !failing.data.isEmpty());
        // A failed connection answers a JSON with code 4, and an HTTP 500 answers one with code 0;
        // both arrive as onSucess data.
        assertEquals("{\"code\":4,\"msg\":\"无网络连接\"}", unreachable.data.get(0));
        assertEquals("{\"code\":0,\"msg\":\"服务器出错\"}", failing.data.get(0));
    }

    @Test
    public void countServerReceivesAppReportAndSession() throws Exception {
        // Reports go to port 9089, so the CountServer must listen there; it is stopped in finally
        // so that the port is free for the next test.
        CountServer count = CountServer.start(9089);
        try {
            ActivityController<MDMainActivity> main = Robolectric.buildActivity(MDMainActivity.class, Host.launch())
                    .setup();
            // The app report has to carry the user uid, app uid and appkey in one record, because
            // has counts a record only if it holds every part.
            Host.waitFor(() -> has(count, "?/ums/postAppInfo ", "useruid=u10001", "appuid=a10001",
                    "appkey=md-app-key") > 0);
            Thread.sleep(300);
            // Counts the root-page session records so far; pausing the main screen must add at
            // least one more record with a duration.
            int sessions = has(count, "?/ums/postActivityLog ", "page=root", "duration=");
            main.pause();
            Host.waitFor(() -> has(count, "?/ums/postActivityLog ", "page=root", "duration=") > sessions);
        } finally {
            count.stop();
        }
    }

    /** how many records hold all the parts */
    private static int has(CountServer count, String... parts) {
        // For example, parts {"a", "b"} count the record "a b" but not "a"; with no parts at all,
        // every record counts.
        int found = 0;
        for (String record : count.received()) {
            boolean all = true;
            for (String part : parts) {
                all &= record.contains(part);
            }
            found += all ? 1 : 0;
        }
        return found;
    }

    @Test
    public void updateCheckReadsVersionFileAndStopsAtTheGate() throws Exception {
        String version = "{\"versionCode\":999,\"versionName\":\"9.9.9\",\"msg\":\"new\",\"downUrl\":\"x\"}";
        // The version JSON is URL-encoded into body=, and the server answers with it as the
        // version file.
        AppUpdateManager manager = new AppUpdateManager(context,
                server.url("/update.json?body=" + URLEncoder.encode(version, StandardCharsets.UTF_8)));
        manager.checkUpdate();
        // latestVersion is private, so it is read by reflection; once it is set, the file has been
        // read and parsed into an MDVersion.
        Field latest = AppUpdateManager.class.getDeclaredField("latestVersion");
        latest.setAccessible(true);
        Host.waitFor(() -> get(latest, manager) != null);
        assertEquals("9.9.9", ((MDVersion) latest.get(manager)).versionName);
        // Even with a parsed version in hand, no dialog is shown after the pending tasks run.
        Host.idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Wraps the checked IllegalAccessException so the read can be used inside a waitFor lambda.
     */
    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void sdcardConfigIsReadFromTheExternalWidgetFolderAndReported() throws Exception {
        // Set before the start so that the engine reads its config from the external widget
        // folder.
        EngineConstants.USE_SDCARD_CONFIG = true;
        WidgetStorage.widgetDir = null;
        File sync = WidgetStorage.getSyncDir();
        sync.mkdirs();
        // A minimal config whose defaultSrc names the page to load.
        Files.write(new File(sync, "config.json").toPath(), ("{appInfo:{}, appSetting:{}, defaultSrc:'sd.html'}")
                .getBytes(StandardCharsets.UTF_8));
        CountServer count = CountServer.start(9089);
        try {
            MDMainActivity main = Host.start();
            // The sync folder no longer exists after the start, and the root page is sd.html in
            // SdcardConfigDir's folder.
            assertFalse(sync.exists());
            assertEquals("file://" + new File(SdcardConfigDir.getDir(), "sd.html"),
                    shadowOf(Host.rootWebview(main)).getLastLoadedUrl());
            // The config read this way is also reported to the count server with the appkey.
            Host.waitFor(() -> has(count, "?/ums/postConfig ", "appkey=md-app-key") > 0);
        } finally {
            count.stop();
        }
    }
}
