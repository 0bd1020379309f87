/*
 * Builds and posts one JSON app-details log for a project. sendAppDetails picks the server by zone
 * and fills in device, locale, SIM country and advertising id fields. It adds each optional field
 * unless that field's LogField name is in the exclude list, then posts the body through
 * HttpClient. Request and JSON failures are only logged as warnings.
 */
package com.pridalio.android.devicelog;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastLog;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.application.ApplicationInfo;
import com.pridalio.android.device.DeviceInfo;
import com.pridalio.android.gms.AdvertisingIdClient;
import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpResponse;
import com.pridalio.android.launching.LaunchingInfo;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

/**
 * Sends the app details of the device (the "nbi" log) to the device-log server. The optional
 * fields named in the exclude list are left out.
 */
public class DeviceLogger {

    private static final String TAG = "DeviceLogger";
    private static final String BASE_URL = "https://device-log.cloud.pridalio.com";
    private static final String ALPHA_BASE_URL = "https://alpha-device-log.cloud.pridalio.com";
    private static final String BETA_BASE_URL = "https://beta-device-log.cloud.pridalio.com";

    private final Context context;
    private final ServiceZone zone;

    public DeviceLogger(@NonNull Context context, @NonNull ServiceZone zone) {
        this.context = context.getApplicationContext();
        this.zone = zone;
    }

    /**
     * Makes the HTTP call on the calling thread, so it must not run on the main thread.
     */
    @WorkerThread
    public void sendAppDetails(@NonNull LaunchingInfo info, @Nullable List<String> excludeFields)
            throws MalformedURLException {
        // ALPHA and BETA pick their test hosts, and REAL uses BASE_URL.
        String base = zone == ServiceZone.ALPHA ? ALPHA_BASE_URL : zone == ServiceZone.BETA ? BETA_BASE_URL : BASE_URL;
        DefaultHttpRequest.Builder request = DefaultHttpRequest.newBuilder()
                .setUrl(base + "/v1/projects/" + info.getProjectId() + "/app-details")
                .setMethod("POST")
                .addHeader("Content-Type", "application/json");
        try {
            // putOpt leaves a key out when its value is null, so a missing Android ID, SIM country
            // or advertising id drops that key instead of sending null.
            JSONObject body = new JSONObject()
                    .put("projectId", info.getProjectId())
                    .put("platform", "Android")
                    .put("deviceModel", Build.MODEL)
                    .put("osVersion", Build.VERSION.RELEASE)
                    .putOpt("deviceId", DeviceInfo.getAndroidId(context))
                    .putOpt("country", LocaleUtil.getCountry())
                    .putOpt("language", LocaleUtil.getLanguage())
                    .putOpt("simCountry", TelephonyInfo.getSimCountryIso(context))
                    .putOpt("adid", advertisingId());
            // For example, excludeFields ["userId"] leaves out userId but keeps appDetail and
            // sdkVersion, and a null list keeps all three.
            if (isIncluded(LogField.APP_DETAIL, excludeFields)) {
                body.put(LogField.APP_DETAIL.getName(), new JSONObject()
                        .putOpt("packageName", ApplicationInfo.getPackageName(context))
                        .putOpt("appName", ApplicationInfo.getLabel(context))
                        .putOpt("versionName", ApplicationInfo.getVersionName(context))
                        .put("versionCode", ApplicationInfo.getVersionCode(context)));
            }
            if (isIncluded(LogField.USER_ID, excludeFields)) {
                // With putOpt again, when no user id is set the key is left out even though the
                // field is allowed.
                body.putOpt(LogField.USER_ID.getName(), ToastSdk.getUserId());
            }
            if (isIncluded(LogField.SDK_VERSION, excludeFields)) {
                body.put(LogField.SDK_VERSION.getName(), ToastSdk.getSdkVersion());
            }
            HttpResponse response = HttpClient.execute(request.setBody(body.toString()).build());
            if (!response.isSuccessful()) {
                ToastLog.w(TAG, "Failed to send app details: " + response.getMessage() + " (" + response.getCode() + ")");
            }
        } catch (IOException | JSONException e) {
            ToastLog.w(TAG, "Failed to send app details: " + e);
        }
    }

    private static boolean isIncluded(@NonNull LogField field, @Nullable List<String> excludeFields) {
        // Matching is by exact LogField name, so the exclude list must hold names such as
        // "appDetail", not the enum constants.
        return excludeFields == null || !excludeFields.contains(field.getName());
    }

    @Nullable
    private String advertisingId() {
        try {
            AdvertisingIdClient.AdvertisingIdInfo info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // With limited ad tracking on, the id is dropped. Any lookup error also gives null, so
            // a missing id never stops the log.
            return info.isLimitAdTrackingEnabled() ? null : info.getAdvertisingId();
        } catch (Exception e) {
            ToastLog.d(TAG, "No advertising id: " + e);
            return null;
        }
    }
}
