package com.pelronor.qdnrst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Issue 11: the page's media calls ({@code md.getMedia}, {@code md.saveMediaToAlbum}, {@code md.startRecord},
 * {@code md.stopRecord}, {@code md.startPlay}, {@code md.stopPlay}, {@code md.openVideo}).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private MDMainActivity main;
    private MDWebview root;

    /** The system's media store: the picked picture's row with its file. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/picked-" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        main = Host.start();
        root = Host.rootWebview(main);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened
        }
    }

    private JSONObject data(String callbackId) throws Exception {
        return new JSONObject(Host.answer(root, callbackId)[0]);
    }

    private void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private File fsFile(String fsPath, String content) throws Exception {
        File file = new File(MDModlueUtil.getRealFilePath(fsPath, main));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void getMediaAnswersThePickedOrTakenFile() throws Exception {
        String camera = Host.call(root, "md", "getMedia", "{\"sourceType\":\"camera\"}");
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        Host.idle();
        assertEquals(output.getPath(), data(camera).getString("data"));

        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        String album = Host.call(root, "md", "getMedia", "{\"sourceType\":\"album\",\"mediaValue\":\"pic\"}");
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertNull(Host.answer(root, album));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42")));
        Host.idle();
        assertEquals("/sdcard/DCIM/picked-42.jpg", data(album).getString("data"));

        String cancelled = Host.call(root, "md", "getMedia", "{\"sourceType\":\"album\"}");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        Host.idle();
        assertEquals("", data(cancelled).getString("data"));
    }

    @Test
    public void saveMediaToAlbumCopiesIntoPictures() throws Exception {
        fsFile("fs://shots/a.jpg", "jpeg bytes");
        String saved = Host.call(root, "md", "saveMediaToAlbum", "{\"path\":\"fs://shots/a.jpg\"}");
        assertTrue(data(saved).getBoolean("status"));
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.jpg");
        assertEquals("jpeg bytes".length(), copy.length());

        String missing = Host.call(root, "md", "saveMediaToAlbum", "{\"path\":\"fs://shots/none.jpg\"}");
        assertFalse(data(missing).getBoolean("status"));
    }

    @Test
    public void recordingIsStoppedWithItsPath() throws Exception {
        String start = Host.call(root, "md", "startRecord", "{\"path\":\"fs://rec/voice.amr\"}");
        assertTrue(data(start).getBoolean("status"));
        advance(3000);
        JSONObject stopped = data(Host.call(root, "md", "stopRecord", "{}"));
        assertEquals("fs://rec/voice.amr", stopped.getString("path"));
        assertEquals(3, stopped.getInt("duration"));
        assertFalse(data(Host.call(root, "md", "stopRecord", "{}")).getBoolean("status"));
    }

    @Test
    public void playAnswersItsEndUnlessStopped() throws Exception {
        File file = fsFile("fs://audio/a.amr", "amr");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(2000, 100));
        String play = Host.call(root, "md", "startPlay", "{\"path\":\"fs://audio/a.amr\"}");
        advance(1000);
        assertNull(Host.answer(root, play));
        advance(1500);
        assertTrue(data(play).getBoolean("status"));

        String again = Host.call(root, "md", "startPlay", "{\"path\":\"fs://audio/a.amr\"}");
        advance(1000);
        assertTrue(data(Host.call(root, "md", "stopPlay", "{}")).getBoolean("status"));
        advance(3000);
        assertNull(Host.answer(root, again));
    }

    @Test
    public void openVideoStartsTheViewer() {
        Host.call(root, "md", "openVideo", "{\"url\":\"http://127.0.0.1:8080/v.mp4\"}");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8080/v.mp4", view.getDataString());
        assertEquals("video/*", view.getType());
    }
}
