/*
 * Fetches a project's launching information with one blocking GET to a host chosen by service
 * zone, and parses the JSON body into a LaunchingInfo. A non-success status, an I/O error and a
 * malformed body are each logged as a warning and turned into null, so callers need only a null
 * check. The call must run off the main thread.
 */
package com.pridalio.android.launching;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastLog;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpResponse;

import org.json.JSONException;

import java.io.IOException;

/**
 * Asks the core launching server for the launching information of a project.
 */
public class LaunchingClient {

    private static final String TAG = "LaunchingClient";
    private static final String BASE_URL = "https://launching-core.cloud.pridalio.com";
    private static final String ALPHA_BASE_URL = "https://alpha-launching-core.cloud.pridalio.com";
    private static final String BETA_BASE_URL = "https://beta-launching-core.cloud.pridalio.com";

    private final Context context;
    private final ServiceZone zone;
    private final String projectId;

    public LaunchingClient(@NonNull Context context, @NonNull ServiceZone zone, @NonNull String projectId) {
        this.context = context;
        this.zone = zone;
        this.projectId = projectId;
    }

    /**
     * @return the launching information, or null if it could not be had
     */
    @Nullable
    @WorkerThread
    public LaunchingInfo getLaunchingInfo() {
        // ALPHA and BETA have their own hosts, and any other zone value falls through to BASE_URL.
        String base = zone == ServiceZone.ALPHA ? ALPHA_BASE_URL : zone == ServiceZone.BETA ? BETA_BASE_URL : BASE_URL;
        try {
            // The SDK version goes in the query string. projectId is appended to the path as
            // given, with no encoding.
            HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                    .setUrl(base + "/v1/projects/" + projectId + "/launching?sdkVersion=" + ToastSdk.getSdkVersion())
                    .setMethod("GET")
                    .addHeader("Accept", "application/json")
                    .build());
            if (!response.isSuccessful()) {
                ToastLog.w(TAG, "Launching request failed: " + response.getMessage() + " (" + response.getCode() + ")");
                return null;
            }
            // LaunchingInfo throws JSONException when the launching object, projectId or
            // optionalPolicy.enable is absent, and the catch below turns that into null.
            return new LaunchingInfo(response.getBody());
        } catch (IOException | JSONException e) {
            ToastLog.w(TAG, "Launching request failed: " + e);
            return null;
        }
    }
}
