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
import android.os.Bundle;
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
import java.util.ArrayList;
import java.util.List;

/**
 * The page's media calls ({@code md.getMedia}, {@code md.saveMediaToAlbum}, {@code md.startRecord},
 * {@code md.stopRecord}, {@code md.startPlay}, {@code md.stopPlay}, {@code md.openVideo}).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private MDMainActivity main;
    private MDWebview root;

    /** The device's media store: scans files (a camera's output is scanned when it starts) and finds their paths. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so tests can add paths directly; onCreate clears it, so each registration of the
         * provider starts empty.
         */
        static final List<String> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            files.clear();
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Returns the new entry's list index as the last URI segment: the first scanned file
            // gets .../0, the next .../1.
            files.add(arg); // MediaStore.scanFile: the file's path
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Files.getContentUri("external"),
                    String.valueOf(files.size() - 1)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // Looks up the path by the URI's last segment alone, whatever the rest of the URI is.
            // A non-numeric or unknown index throws.
            cursor.addRow(new Object[]{files.get(Integer.parseInt(uri.getLastPathSegment()))});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as JPEG, whatever it points to.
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
        // Throws away every intent the start-up queued, so later getNextStartedActivity calls
        // return only what a test's own call started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened
        }
    }

    private JSONObject data(String callbackId) throws Exception {
        return new JSONObject(Host.answer(root, callbackId)[0]);
    }

    private void advance(long millis) {
        // Moves the main looper's clock, so delayed tasks such as recorder timing and player
        // completion run as if that much time passed.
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
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        String camera = Host.call(root, "md", "getMedia", "{\"sourceType\":\"camera\"}");
        // The camera intent must already be started when getMedia returns, and there must be no
        // answer until its result comes back.
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNull(Host.answer(root, camera));
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        Host.idle();
        String taken = data(camera).getString("data");
        assertTrue(taken, taken.endsWith(".jpg"));
        // The output URI was made by the provider's scan, so querying it must give the same path
        // the page received.
        try (Cursor row = main.getContentResolver().query(output, null, null, null, null)) {
            row.moveToFirst();
            assertEquals(taken, row.getString(0));
        }

        // The camera scan took index 0, so this path is index 1, and the picked URI ending in 1
        // resolves to it through query.
        MediaStoreProvider.files.add("/sdcard/DCIM/picked.jpg");
        String album = Host.call(root, "md", "getMedia", "{\"sourceType\":\"album\",\"mediaValue\":\"pic\"}");
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        Host.idle();
        assertEquals("/sdcard/DCIM/picked.jpg", data(album).getString("data"));

        String cancelled = Host.call(root, "md", "getMedia", "{\"sourceType\":\"album\"}");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        Host.idle();
        // A cancelled pick still answers, with an empty data string rather than an error.
        assertEquals("", data(cancelled).getString("data"));
    }

    @Test
    public void saveMediaToAlbumCopiesIntoPictures() throws Exception {
        fsFile("fs://shots/a.jpg", "jpeg bytes");
        String saved = Host.call(root, "md", "saveMediaToAlbum", "{\"path\":\"fs://shots/a.jpg\"}");
        assertTrue(data(saved).getBoolean("status"));
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.jpg");
        // The copy is named after the source file and must have its 10 bytes.
        assertEquals("jpeg bytes".length(), copy.length());

        // A source file that does not exist answers status false instead of throwing.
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
        // 3000 ms of looper time is expected back as a duration of 3, in whole seconds.
        assertEquals(3, stopped.getInt("duration"));
        // A stopRecord with no recording running answers status false.
        assertFalse(data(Host.call(root, "md", "stopRecord", "{}")).getBoolean("status"));
    }

    @Test
    public void playAnswersItsEndUnlessStopped() throws Exception {
        File file = fsFile("fs://audio/a.amr", "amr");
        // The media info gives the file a 2000 ms duration and a 100 ms preparation delay, so
        // playback ends about 2100 ms after the call.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(2000, 100));
        String play = Host.call(root, "md", "startPlay", "{\"path\":\"fs://audio/a.amr\"}");
        advance(1000);
        // At 1000 ms playback is still running, so there is no answer yet.
        assertNull(Host.answer(root, play));
        advance(1500);
        // By 2500 ms the end has passed, and completion answers status true.
        assertTrue(data(play).getBoolean("status"));

        String again = Host.call(root, "md", "startPlay", "{\"path\":\"fs://audio/a.amr\"}");
        advance(1000);
        assertTrue(data(Host.call(root, "md", "stopPlay", "{}")).getBoolean("status"));
        advance(3000);
        // Playback stopped at 1000 ms must never report its end, even after the time it would have
        // finished.
        assertNull(Host.answer(root, again));
    }

    @Test
    public void openVideoStartsTheViewer() {
        // Nothing listens at this URL; the test only checks the viewer intent and never fetches
        // the video.
        Host.call(root, "md", "openVideo", "{\"url\":\"http://127.0.0.1:8080/v.mp4\"}");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8080/v.mp4", view.getDataString());
        assertEquals("video/*", view.getType());
    }
}
