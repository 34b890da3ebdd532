/*
 * Tests the upload screen and the request body that reports its progress. A video written to the
 * cache directory is served by MediaProvider under the "media" authority, so the picker's content
 * Uri resolves to that file's path. The static field picked links each test to the provider, and
 * setting it to null makes the lookup find no file. fillIn drives the pick and the form, after
 * which the tests check the progress text, toasts, the notification, the backend's listing, two
 * failure paths, and ProgressRequestBody's percentages called directly.
 */
package net.pridadex.whatsappvideosharing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.pridadex.whatsappvideosharing.activities.MainActivity;
import net.pridadex.whatsappvideosharing.fragments.LatestTabFragment;
import net.pridadex.whatsappvideosharing.fragments.UploadFragment;
import net.pridadex.whatsappvideosharing.models.Example;
import net.pridadex.whatsappvideosharing.utils.ProgressRequestBody;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okio.Buffer;
import okio.Okio;

public class UploadTest extends AppRun {
    /**
     * Returned as the picker's result; its "media" authority matches the provider that fillIn
     * registers.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/video/media/42");
    /**
     * Read on every query, so a test can take the file away between the pick and the upload.
     */
    static File picked;

    /** The device's media provider, as far as the picker's answer needs it: the file's path (none without a file) and type. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports that the provider started.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has one column, the file path under MediaStore's DATA name, and holds one
            // row or none.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            if (picked != null) cursor.addRow(new Object[]{picked.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports the video/mp4 type.
            return "video/mp4";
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

    private static byte[] video(int size) {
        byte[] bytes = new byte[size];
        // The bytes are fixed, so the uploaded file can be compared byte for byte with what the
        // backend serves; for example, i = 9 gives 279, which is stored as 23.
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31);
        return bytes;
    }

    /** Opens the upload screen, picks the video and fills in the title and tag. */
    private static UploadFragment fillIn(MainActivity main, byte[] bytes) throws IOException {
        // The file goes in the app's cache directory and is named holiday.mp4.
        picked = new File(main.getCacheDir(), "holiday.mp4");
        Files.write(picked.toPath(), bytes);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The bookmark drawer item opens the upload screen.
        drawer(main, R.id.nav_item_bookmark);
        UploadFragment upload = shown(main, UploadFragment.class);
        upload.getView().findViewById(R.id.pickButton).performClick();
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        // Upload stays disabled until a video has been picked.
        assertFalse(upload.getView().findViewById(R.id.uploadButton).isEnabled());
        // The pick result goes to the main activity, which hands PICKED to the upload screen.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
        ((EditText) upload.getView().findViewById(R.id.titleText)).setText("Holiday clip");
        ((EditText) upload.getView().findViewById(R.id.tagText)).setText("beach");
        return upload;
    }

    @Test
    public void uploadSendsTheVideoShowsProgressAndNotifies() throws IOException {
        MainActivity main = startApp();
        byte[] bytes = video(50_000);
        UploadFragment upload = fillIn(main, bytes);
        TextView progress = upload.getView().findViewById(R.id.progressText);
        List<String> shown = new ArrayList<>();
        // Every text the progress view takes is recorded, in order.
        progress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                shown.add(text.toString());
            }
        });
        upload.getView().findViewById(R.id.uploadButton).performClick();
        // The button is disabled while the upload runs and is enabled again after the success
        // toast.
        assertFalse(upload.getView().findViewById(R.id.uploadButton).isEnabled());
        waitFor(() -> ShadowToast.showedToast("your video has been uploaded successfully"));
        // 2048-byte chunks of 50000 bytes: each whole percent once, the last 100.
        assertEquals(25, shown.size());
        // The first chunk gives 2048 × 100 / 50000 = 4.096, shown as 4.
        assertEquals("uploading... 4 %", shown.get(0));
        assertEquals("uploading... 100 %", progress.getText().toString());
        assertTrue(upload.getView().findViewById(R.id.uploadButton).isEnabled());
        idle(50);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Upload Video completed", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        drawer(main, R.id.nav_item_home);
        // The newest video is first in the latest list.
        Example listed = new Gson().fromJson(new String(readBytes(backend.url + "api/v1/videos/0/latest"), "UTF-8"), Example[].class)[0];
        assertEquals("Holiday clip", listed.getTitle());
        assertEquals("beach", listed.getDescription());
        // The listed media file serves exactly the uploaded bytes.
        assertArrayEquals(bytes, readBytes(listed.getMediaFile()));
        assertEquals("Holiday clip", titles(list(shown(main, LatestTabFragment.class), 1)).get(0));
    }

    @Test
    public void aFailedUploadShowsTheErrorAndEndsTheWait() throws IOException {
        MainActivity main = startApp();
        UploadFragment upload = fillIn(main, video(3000));
        File file = picked;
        // With picked set to null the provider finds no file, and the error toast appears straight
        // after the click with the button enabled again.
        picked = null;
        upload.getView().findViewById(R.id.uploadButton).performClick();
        assertEquals("Error upload video", ShadowToast.getTextOfLatestToast());
        assertTrue(upload.getView().findViewById(R.id.uploadButton).isEnabled());

        picked = file;
        // The toast count taken before the click lets waitFor spot the next toast.
        int toasts = ShadowToast.shownToastCount();
        // Binding port 0 reserves a free port, and closing the socket leaves nothing listening
        // there, so the backend.url property points at a server that refuses connections.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("backend.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            upload.getView().findViewById(R.id.uploadButton).performClick();
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("Error upload video", ShadowToast.getTextOfLatestToast());
            assertTrue(upload.getView().findViewById(R.id.uploadButton).isEnabled());
        } finally {
            // The property is restored even if an assertion fails, so later tests reach the real
            // backend.
            System.setProperty("backend.url", backend.url);
        }
    }

    @Test
    public void progressCountsTheShareWrittenInWholePercents() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video.mp4");
        Files.write(file.toPath(), video(5000));
        List<Integer> percentages = new ArrayList<>();
        List<String> ends = new ArrayList<>();
        // The okio Buffer collects everything the body writes, so its size can be checked.
        Buffer sink = new Buffer();
        new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(int percentage) {
                percentages.add(percentage);
            }

            @Override
            public void onError() {
                ends.add("error");
            }

            @Override
            public void onFinish() {
                ends.add("finish");
            }
        }).writeTo(sink);
        // idle(10) lets queued work run before the lists are read.
        idle(10);
        assertEquals(5000, sink.size());
        // 2048-byte chunks of 5000 bytes: 2048, 4096, 5000.
        assertEquals(java.util.Arrays.asList(40, 81, 100), percentages);
        assertEquals(java.util.Collections.singletonList("finish"), ends);
    }

    private static byte[] readBytes(String url) throws IOException {
        // The URL is read to the end through okio, and the stream is closed when the try block
        // exits.
        try (InputStream in = new URL(url).openStream()) {
            return Okio.buffer(Okio.source(in)).readByteArray();
        }
    }
}
