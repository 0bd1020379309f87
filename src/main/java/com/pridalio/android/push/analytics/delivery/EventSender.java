/*
 * Posts one AnalyticsEvent as JSON to the receipt URL for its app key and zone, and reports
 * whether delivery succeeded. Success needs both a successful HTTP response and a true
 * isSuccessful in the response's header object. HTTP and server-side failures return false and are
 * written both to the log and, together with the URL and request, to the audit log. The call
 * blocks, so it runs on the dispatcher's worker thread.
 */
package com.pridalio.android.push.analytics.delivery;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpResponse;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.util.ToStringUtils;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class EventSender {
    private static final String TAG = EventSender.class.getSimpleName();

    @NonNull
    private final Context context;

    @NonNull
    private final AnalyticsEvent event;

    EventSender(@NonNull final Context context, @NonNull final AnalyticsEvent event) {
        this.context = context;
        this.event = event;
    }

    private void logFailure(@NonNull final String message,
                            @NonNull final String url,
                            @NonNull final String requestBody,
                            @Nullable final String responseBody) {
        // Audit entries are tagged "ANALYTICS". The response body is null for HTTP-level failures,
        // because it is not read in that case.
        PushAuditLogger.logErrorWithRequest(context, "ANALYTICS", message, url, requestBody, responseBody);
    }

    @WorkerThread
    boolean send() {
        boolean result = false;

        try {
            // getServiceZone holds the enum name written by the Builder, so valueOf restores the
            // same constant. isValid has already made sure it is not null.
            final ServiceZone zone = ServiceZone.valueOf(event.getServiceZone());
            final String url = ReceiptUrlBuilder.buildReceiptUrl(event.getAppKey(), zone);
            final String requestBody = event.toRequestBody();
            final HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                    .addHeader("Content-Type", "application/json")
                    .setMethod("POST")
                    .setUrl(url)
                    .setBody(requestBody)
                    .build());
            // HTTP success is only the first test; the body check below can still turn the result
            // to false.
            result = response.isSuccessful();

            if (!result) {
                final String message =
                        String.format(Locale.getDefault(),
                                "fail to send analytics data because of http error : %s",
                                ToStringUtils.httpErrorMessage(response));
                logFailure(message, url, requestBody, null);
                PushLog.e(TAG, message);
            } else {
                final String responseBody = response.getBody();
                // Expects a body shaped like
                // {"header":{"resultCode":…,"resultMessage":…,"isSuccessful":…}}. A missing key or
                // a body that is not JSON throws JSONException, which is handled below.
                final JSONObject header = new JSONObject(responseBody).getJSONObject("header");
                final int resultCode = header.getInt("resultCode");
                final String resultMessage = header.getString("resultMessage");
                final boolean isSuccessful = header.getBoolean("isSuccessful");

                // For example, HTTP 200 with isSuccessful false returns false and logs the
                // server's code and message, and the dispatcher then re-enqueues the event.
                if (!isSuccessful) {
                    result = false;
                    final String message =
                            String.format(Locale.getDefault(),
                                    "fail to send analytics data because of server error : code[%d] message[%s]",
                                    resultCode, resultMessage);
                    logFailure(message, url, requestBody, responseBody);
                    PushLog.e(TAG, message);
                }
            }
        } catch (final IOException e) {
            // A network IOException is only logged; unlike HTTP or server errors, it writes no
            // audit entry.
            PushLog.e(TAG, "fail to send analytics data", e);
        } catch (final JSONException e) {
            // The result is reset because parsing can fail after the HTTP check has already set it
            // to true. For example, a 200 response with a body that is not JSON returns false.
            result = false;
            PushLog.e(TAG, "fail to parse server response from push analytics", e);
        }

        return result;
    }
}
