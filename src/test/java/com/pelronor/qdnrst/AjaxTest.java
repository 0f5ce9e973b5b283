/*
 * Drives the page's ajax and download calls against a local server. Each test sends a md method
 * with JSON through Host, gets back a callback id and waits for its answers. Each answer is a
 * pair: data at index 0 and error at index 1. The tests then check that pair against what the
 * server saw or the file written. setUp starts the app and takes its root webview before creating
 * the server, and tearDown stops the server after each test.
 */
package com.pelronor.qdnrst;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** md.ajax, md.cancelAjax, md.download, md.cancelDownload as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class AjaxTest {
    /**
     * A fresh server per test; tearDown stops it.
     */
    private LocalServer server;
    private MDWebview page;

    @Before
    public void setUp() throws Exception {
        page = Host.rootWebview(Host.start());
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** md.X(params) with the params written in single quotes */
    private String call(String method, String json) {
        // Each single quote becomes a double quote, so JSON can be written without escapes; a
        // value must therefore hold no apostrophe of its own.
        return Host.call(page, "md", method, json.replace('\'', '"'));
    }

    private String[] awaitAnswer(String callbackId) {
        // Polls until the callback has an answer, then returns it.
        Host.waitFor(() -> Host.answer(page, callbackId) != null);
        return Host.answer(page, callbackId);
    }

    /** Lets a late answer arrive: waits until the server has answered, then runs the main looper. */
    private void settle(int answered) throws InterruptedException {
        // The count is compared with >=, so answers counted earlier pass at once; the sleep lets
        // the client's late callback be posted before the looper runs.
        Host.waitFor(() -> server.answered.get() >= answered);
        Thread.sleep(300);
        Host.idle();
    }

    private void writeFile(String fsPath, String text) throws Exception {
        File file = new File(MDModlueUtil.getRealFsPath(fsPath, page.getContext()));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String header(JSONObject headers, String name) {
        // Matches the name ignoring case, since HTTP header names are case-insensitive; returns
        // null when no key matches.
        for (String key : (Iterable<String>) headers::keys) {
            if (key.equalsIgnoreCase(name)) {
                return headers.optString(key);
            }
        }
        return null;
    }

    @Test
    public void getAnswersStatusAndBodyAndWithReturnAllTheHeaders() throws Exception {
        // With no method the request goes out as GET, and without returnAll the answer's headers
        // object is empty.
        JSONObject plain = new JSONObject(awaitAnswer(call("ajax", "{'url':'" + server.url("/echo?a=1") + "'}"))[0]);
        assertEquals(1, plain.getInt("status"));
        assertEquals("GET", plain.getJSONObject("body").getString("method"));
        assertEquals("a=1", plain.getJSONObject("body").getString("query"));
        assertEquals(0, plain.getJSONObject("headers").length());

        JSONObject all = new JSONObject(awaitAnswer(call("ajax",
                "{'url':'" + server.url("/echo") + "','method':'get','returnAll':true}"))[0]);
        assertEquals("yes", header(all.getJSONObject("headers"), "X-Echo"));
    }

    @Test
    public void postSendsValuesFileAndHeadersAndReportsProgress() throws Exception {
        writeFile("fs://up/photo.txt", "photo bytes");
        String id = call("ajax", "{'url':'" + server.url("/echo") + "','method':'post','report':true,"
                + "'headers':{'X-Token':'t7'},'data':{'values':{'name':'md'},'files':{'photo':'fs://up/photo.txt'}}}");
        // Waits for the answer with status 1, since status-0 progress answers come first.
        Host.waitFor(() -> Host.answer(page, id) != null && Host.answer(page, id)[0].contains("\"status\":1"));
        LocalServer.Seen seen = server.last();
        assertEquals("POST", seen.method);
        assertEquals("t7", seen.headers.getFirst("X-Token"));
        assertTrue(seen.body, seen.body.contains("name=\"name\"\r\n\r\nmd\r\n"));
        assertTrue(seen.body, seen.body.contains("name=\"photo\"; filename=\"photo.txt\""));
        assertTrue(seen.body, seen.body.contains("\r\n\r\nphoto bytes\r\n"));
        List<String[]> answers = Host.answers(page, id);
        // The answer just before the final one is the 100 percent progress.
        assertEquals("{\"status\":0,\"progress\":100}", answers.get(answers.size() - 2)[0]);
    }

    @Test
    public void textAndEmptyBodiesAnswerJsonThePageCanParse() throws Exception {
        // The query decodes to a quote, a space and a newline, which the answer must escape to
        // stay valid JSON; an empty body must come back as an empty string.
        String text = call("ajax", "{'url':'" + server.url("/echo?body=say%20%22hi%22%0Abye") + "'}");
        String empty = call("ajax", "{'url':'" + server.url("/echo?body=") + "'}");
        assertEquals("say \"hi\"\nbye", new JSONObject(awaitAnswer(text)[0]).getString("body"));
        assertEquals("", new JSONObject(awaitAnswer(empty)[0]).getString("body"));
    }

    @Test
    public void uploadThatFailsAfterItsProgressAnswersTheErrorAlone() throws Exception {
        writeFile("fs://up/doc.txt", "doc");
        String id = call("ajax", "{'url':'" + server.url("/echo?code=404") + "','method':'post','report':true,"
                + "'data':{'files':{'doc':'fs://up/doc.txt'}}}");
        // Waits for an answer with an error. The first answer is still progress 100, and the last
        // carries no data beside its error.
        Host.waitFor(() -> Host.answer(page, id) != null && Host.answer(page, id)[1] != null);
        List<String[]> answers = Host.answers(page, id);
        assertEquals("{\"status\":0,\"progress\":100}", answers.get(0)[0]);
        assertNull(answers.get(answers.size() - 1)[0]);
    }

    @Test
    public void timeoutAndUnreachableHostAnswerTheErrorJson() throws Exception {
        // The server delays 3000 while the request allows 1, and closedPort gives a port nothing
        // listens on. The ajax errors come back as codes 1 and 4; the download's message names
        // ConnectException.
        String late = call("ajax", "{'url':'" + server.url("/echo?delay=3000") + "','timeout':1}");
        String nowhere = "http://127.0.0.1:" + LocalServer.closedPort() + "/x";
        String closed = call("ajax", "{'url':'" + nowhere + "'}");
        String lost = call("download", "{'url':'" + nowhere + "','savePath':'fs://dl/c.bin'}");
        assertEquals("{\"code\":4,\"msg\":\"无网络连接\"}", awaitAnswer(closed)[1]);
        assertEquals("{\"code\":1,\"msg\":\"网络连接超时\"}", awaitAnswer(late)[1]);
        assertTrue(new JSONObject(awaitAnswer(lost)[1]).getString("msg").contains("ConnectException"));
    }

    @Test
    public void cancelAjaxByTagStopsTheAnswer() throws Exception {
        String id = call("ajax", "{'url':'" + server.url("/echo?delay=500") + "','tag':'slow'}");
        // Cancelling only once the server holds the request makes the cancel hit a request in
        // flight.
        Host.waitFor(() -> !server.received.isEmpty());
        call("cancelAjax", "{'tag':'slow'}");
        // Waits until the server has answered; a null answer then shows the cancel kept the
        // response from the page.
        settle(1);
        assertNull(Host.answer(page, id));
    }

    @Test
    public void downloadWritesSavePathAndAnswersProgressAndEnd() throws Exception {
        // 22,000,000 * 100 = 2,200,000,000, beyond the int maximum of 2,147,483,647.
        int size = 22_000_000; // past 2^31 / 100 bytes: percent = done * 100 / total must not overflow an int
        String id = call("download", "{'url':'" + server.url("/file?size=" + size) + "','savePath':'fs://dl/a.bin',"
                + "'report':true}");
        Host.waitFor(() -> Host.answer(page, id) != null && Host.answer(page, id)[0].contains("\"state\":1"));
        File file = new File(MDModlueUtil.getRealFsPath("fs://dl/a.bin", page.getContext()));
        assertArrayEquals(LocalServer.bytes(size), Files.readAllBytes(file.toPath()));
        List<String[]> answers = Host.answers(page, id);
        JSONObject progress = new JSONObject(answers.get(0)[0]);
        assertEquals(0, progress.getInt("state"));
        assertEquals(size, progress.getInt("fileSize"));
        // Every answer between the first and the last must have a larger percent than the one
        // before and stay under 100; only the last reaches 100.
        for (int i = 1, last = progress.getInt("percent"); i < answers.size() - 1; i++) {
            int percent = new JSONObject(answers.get(i)[0]).getInt("percent");
            assertTrue(percent + " after " + last, percent > last && percent < 100);
            last = percent;
        }
        JSONObject end = new JSONObject(answers.get(answers.size() - 1)[0]);
        assertEquals(100, end.getInt("percent"));
        assertEquals(size, end.getLong("fileSize"));
        assertEquals(file.toString(), end.getString("savePath"));
    }

    @Test
    public void cancelDownloadStopsIt() throws Exception {
        String url = server.url("/file?size=200000&pause=100");
        String id = call("download", "{'url':'" + url + "','savePath':'fs://dl/b.bin','report':true}");
        // The first answer shows the download under way before it is cancelled by its url.
        awaitAnswer(id);
        call("cancelDownload", "{'url':'" + url + "'}");
        Thread.sleep(500);
        Host.idle();
        int answers = Host.answers(page, id).size();
        File file = new File(MDModlueUtil.getRealFsPath("fs://dl/b.bin", page.getContext()));
        // Length and answer count are taken after a first wait; a second wait must change neither,
        // and the file must stay short of the full 200000 bytes.
        long length = file.length();
        Thread.sleep(500);
        Host.idle();
        assertEquals(length, file.length());
        assertTrue(length < 200000);
        assertEquals(answers, Host.answers(page, id).size());
    }
}
