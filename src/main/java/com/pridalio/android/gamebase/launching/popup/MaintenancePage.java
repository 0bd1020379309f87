/*
 * Shows maintenance details once the detail button of the maintenance dialog is pressed, either in
 * an external viewer or in the in-app web view, and reports back when that screen returns. show
 * stores the close listener and request code, then picks the route by page type. onActivityResult
 * later matches the stored code and fires the listener once. Only one pending show is tracked per
 * instance, so a new show replaces the earlier listener and code.
 */
package com.pridalio.android.gamebase.launching.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.data.MaintenanceData;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;

final class MaintenancePage {

    /**
     * Cleared after it fires, so a repeated result with the same code does nothing.
     */
    private MaintenanceCloseListener closeListener;
    /**
     * This is 0 until show runs. A result with code 0 before that reaches onPopupClosed, which
     * does nothing because the listener is still null.
     */
    private int requestCode;

    private class DetailUrlReader {

        private String detailUrl;

        /**
         * Reads the detail page URL from this application's manifest meta-data under a fixed key.
         * detailUrl stays null if the package lookup fails, if the manager is null, if there is no
         * meta-data, or if the stored value is not a string.
         */
        public DetailUrlReader(@NonNull Context context) {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle bundle = appInfo.metaData;
                    if (bundle != null) {
                        String KEY = "com.gamebase.maintenance.detail.url";
                        detailUrl = bundle.getString(KEY);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * Both null and empty count as no URL, so an empty meta-data entry falls back to the
         * bundled page.
         */
        public boolean hasDetailUrl() {
            return (TextUtils.isEmpty(detailUrl) == false);
        }

        public String getDetailUrl() {
            return detailUrl;
        }
    }

    private void onPopupClosed() {
        Logger.d("MaintenancePage", "Closed popup");

        if (closeListener != null) {
            closeListener.onClosed();
            closeListener = null;
        }
    }

    /**
     * The URL is opened with ACTION_VIEW for a result, so that leaving the viewer reaches
     * onActivityResult with the stored request code and fires the listener.
     */
    private void showDetailExternal(@NonNull Activity activity, @NonNull String url) {
        Logger.d("MaintenancePage", "showDetailExternalView()");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Registers the maintenance fields with a WebProtocolHandler under the names gamebase and
     * getMaintenanceInfo. It then starts WebViewActivity for a result with the URL, the
     * maintenance message as the body, the page type, a localized title, a hidden navigation bar
     * and the current debug flag.
     */
    private void showDetailWebView(
            @NonNull Activity activity,
            @NonNull String maintenanceUuid,
            @NonNull String url,
            @NonNull LaunchingMaintenanceInfo maintenanceInfo) {
        Logger.d("MaintenancePage", "showDetailWebView()");

        MaintenanceData data
                = new MaintenanceData(
                maintenanceUuid,
                maintenanceInfo.getMessage(),
                maintenanceInfo.getBeginDate(),
                maintenanceInfo.getEndDate(),
                maintenanceInfo.getTimezone(),
                maintenanceInfo.getLocalBeginDate(),
                maintenanceInfo.getLocalEndDate(),
                maintenanceInfo.getPageTypeCode());

        WebProtocolHandler webProtocolHandler = new WebProtocolHandler();
        webProtocolHandler.setProtocol(
                "gamebase",
                "getMaintenanceInfo",
                data);

        String body = maintenanceInfo.getMessage();

        GamebaseLanguage gamebaseLanguage = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        String title = gamebaseLanguage.getLocalizedStringValue("launching_maintenance_title");

        WebViewIntent builder = new WebViewIntent(activity, WebViewActivity.class);

        builder.setWebProtocolHandler(webProtocolHandler);
        builder.setUrl(url);
        builder.setBody(body);
        builder.setPageTypeCode(maintenanceInfo.getPageTypeCode());
        builder.setNavigationBarVisible(false);
        builder.setTitle(title);
        builder.setDebugMode(Gamebase.isDebugMode());

        activity.startActivityForResult(builder, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            Logger.d("MaintenancePage", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            onPopupClosed();
        }
    }

    public void show(
            @NonNull Activity activity,
            @NonNull String maintenanceUuid,
            @NonNull LaunchingMaintenanceInfo maintenanceInfo,
            @Nullable MaintenanceCloseListener closeListener,
            int requestCode) {
        Logger.d("MaintenancePage", "show()");

        String url = maintenanceInfo.getUrl();
        Logger.i("MaintenancePage", "url: " + url);

        this.closeListener = closeListener;
        this.requestCode = requestCode;

        // Page types URL and URL_PARAM, compared without regard to case, go to the external viewer
        // with the info's own URL. Any other type goes to the web view, using the manifest URL if
        // one is set and the bundled asset page if not. pageTypeCode must be non-null here,
        // because equalsIgnoreCase is called on it.
        String pageTypeCode = maintenanceInfo.getPageTypeCode();
        if (pageTypeCode.equalsIgnoreCase("URL") ||
                pageTypeCode.equalsIgnoreCase("URL_PARAM")) {
            showDetailExternal(activity, url);
        } else {

            DetailUrlReader detailUrlReader = new DetailUrlReader(activity);
            if (detailUrlReader.hasDetailUrl()) {
                url = detailUrlReader.getDetailUrl();
            } else {
                String detailFormat = "file:///android_asset/www/maintenance/gamebase-maintenance.html";
                url = detailFormat;
            }

            showDetailWebView(activity, maintenanceUuid, url, maintenanceInfo);
        }
    }

    public interface MaintenanceCloseListener {
        void onClosed();
    }

}
