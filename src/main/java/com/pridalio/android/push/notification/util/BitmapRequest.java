/*
 * Fetches an image with HttpURLConnection, using five-second connect and read timeouts, and
 * decodes it with BitmapFactory. Only an HTTP 200 response is decoded. Other codes, I/O errors and
 * URLs whose connection is not HTTP are logged and give null. The connection is disconnected in
 * every path, and the result is wrapped through Futures.immediate.
 */
package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.concurrent.Futures;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

/**
 * Downloads an image from a URL. The download runs on the calling thread, which must be a worker
 * thread; the future is done when load returns, holding null when the image could not be had.
 */
public class BitmapRequest {
    private static final String TAG = BitmapRequest.class.getSimpleName();

    private static final int TIMEOUT_MILLIS = 5000;

    @NonNull
    private final String url;

    public BitmapRequest(@NonNull String url) {
        this.url = url;
    }

    @WorkerThread
    @NonNull
    public Future<Bitmap> load(@NonNull Context context) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            // A non-HTTP scheme yields a connection that fails this cast, and the
            // ClassCastException catch turns that into a null bitmap.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    // decodeStream returns null for data it cannot decode, so even a 200 response
                    // can end as null.
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } else {
                // The second getResponseCode call returns the code already read and does not send
                // another request.
                PushLog.e(TAG, "failed to load image, HTTP " + connection.getResponseCode() + " : " + url);
            }
        } catch (IOException | ClassCastException e) {
            PushLog.e(TAG, "failed to load image : " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return Futures.immediate(bitmap);
    }
}
