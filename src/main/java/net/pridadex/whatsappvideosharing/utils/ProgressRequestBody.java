/*
 * OkHttp request body that streams a file from disk instead of loading it whole. writeTo copies
 * 2048-byte chunks into the sink and, after each chunk, posts a percentage to the listener through
 * a main-thread Handler. It then posts onFinish or, on an I/O error, onError before rethrowing.
 * contentLength gives the file size, so the request can declare it up front.
 */
package net.pridadex.whatsappvideosharing.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Writes a file in chunks and reports, on the main thread, the share written so far as a whole
 * percentage.
 */
public class ProgressRequestBody extends RequestBody {
    private static final int DEFAULT_BUFFER_SIZE = 2048;
    private final File mFile;
    private final UploadCallbacks mListener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();
    }

    public ProgressRequestBody(File file, UploadCallbacks listener) {
        mFile = file;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("video/*");
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long uploaded = 0;
        try (InputStream in = new FileInputStream(mFile)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // Multiplying by 100 before dividing keeps integer precision, and the long math
                // avoids overflow; for example, 4096 of 10000 bytes gives 409600 / 10000 = 40.
                final int percentage = (int) (100 * uploaded / fileLength);
                mainThread.post(() -> mListener.onProgressUpdate(percentage));
            }
        } catch (IOException e) {
            mainThread.post(mListener::onError);
            // Rethrowing makes OkHttp fail the call as well, after the listener has been told.
            throw e;
        }
        mainThread.post(mListener::onFinish);
    }
}
