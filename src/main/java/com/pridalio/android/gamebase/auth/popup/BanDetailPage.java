package com.pridalio.android.gamebase.auth.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.ban.BanPageData;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;

import java.text.DateFormat;
import java.util.Locale;

/**
 * 밴 상세정보를 화면에 표시하기 위한 클래스.
 */
final class BanDetailPage {

    /**
     * Holds only the listener of the latest show. A second show before the page closes replaces
     * it.
     */
    private OnClosedListener closedListener;

    /**
     * 밴 정보 페이지가 표시된 이후 닫혔을 때 내부적으로 호출되는 메소드.
     */
    private void onClosed() {
        // The listener is cleared after one call, so a repeated result for the same request code
        // does not notify twice.
        Logger.d("BanDetailPage", "onClosed");
        if (closedListener != null) {
            closedListener.onClosed();
            closedListener = null;
        }
    }

    /**
     * 밴 상세정보를 표시하기 위해 웹뷰를 사용해 밴 정보 페이지를 표시하는 메소드.
     * @param activity 밴 정보를 표시할 액티비티
     * @param uri 밴 정보 페이지로 이동할 주소. 기본 경로는 gamebase-banInfo.html.
     * @param banInfo 밴으로 사용될 정보들
     */
    private void showDetailWebView(@NonNull Activity activity, @NonNull String uri, @NonNull BanInfo banInfo) {
        Logger.d("BanDetailPage", "showDetailWebView(" + uri + ")");

        final GamebaseLanguage lang = GamebaseSystemInfo.getInstance().getGamebaseLanguage();

        // TEMPORARY shows "begin ~ end" in the device locale's medium date style. PERMANENT shows
        // a localized label. Any other type leaves the date empty.
        String banDate = "";
        if (banInfo.banType.equalsIgnoreCase("TEMPORARY")) {
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            banDate = df.format(banInfo.beginDate) + " ~ " + df.format(banInfo.endDate);
        } else if (banInfo.banType.equalsIgnoreCase("PERMANENT")) {
            banDate = lang.getLocalizedStringValue("ban_permanent_label");
        }

        BanPageData data = new BanPageData(
                lang.getLocalizedStringValue("ban_detailpage_title"),
                lang.getLocalizedStringValue("ban_description_label"),
                lang.getLocalizedStringValue("ban_user_id_label"),
                banInfo.userId,
                lang.getLocalizedStringValue("ban_reason_label"),
                banInfo.message,
                lang.getLocalizedStringValue("ban_date_label"),
                banDate,
                lang.getLocalizedStringValue("ban_detailpage_cs_guide_message"),
                lang.getLocalizedStringValue("ban_cs_label"),
                banInfo.csUrl,
                banInfo.csInfo
        );
        // The page data is registered under the gamebase scheme and the getBanInfo name.
        WebProtocolHandler handler = new WebProtocolHandler();
        handler.setProtocol("gamebase", "getBanInfo", data);

        com.pridalio.android.gamebase.base.webview.WebViewIntent builder =
                new com.pridalio.android.gamebase.base.webview.WebViewIntent(activity, WebViewActivity.class);
        builder.setWebProtocolHandler(handler);
        builder.setUrl(uri);
        builder.setNavigationBarVisible(false);
        builder.setPositiveButtonText(lang.getLocalizedStringValue("common_positive_button"));
        builder.setDebugMode(Gamebase.isDebugMode());

        // Must equal the code checked in onActivityResult, or closing the page is never reported.
        final int REQUEST_CODE = 38293;

        activity.startActivityForResult(builder, REQUEST_CODE);
    }

    /**
     * 매니페스트 메타데이터에서 밴 상세 페이지 주소를 읽어오는 클래스.
     */
    private class BanDetailUrlReader {
        private String url;

        /**
         * A missing package, missing metadata or missing key all leave url null, which hasUrl
         * treats as absent.
         */
        public BanDetailUrlReader(@NonNull Context context) {
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    Bundle manifest = pm.getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA).metaData;

                    if (manifest != null) {
                        url = manifest.getString("com.gamebase.ban.detail.url");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        public boolean hasUrl() {
            // An empty string counts as no URL, so it also falls back to the bundled page.
            return !TextUtils.isEmpty(url);
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * 웹뷰를 활용하는 밴 상세정보 이벤트를 외부로 전달하기 위한 인터페이스.
     */
    public interface OnClosedListener {

        /**
         * 밴 상세정보를 표시하는 웹뷰를 닫을 경우에 호출되는 메소드.
         */
        public void onClosed();
    }

    /**
     * 웹뷰 결과 이벤트를 받아오는 메소드.
     * 밴 정보 페이지의 요청 코드이면 닫히는 경우에 내부 메소드를 호출함.
     * @param requestCode 액티비티 요청 코드
     * @param resultCode 액티비티 결과 코드
     * @param data 결과 이벤트에 사용할 정보들
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must equal the code used in showDetailWebView. The result code is not checked, so any
        // way of closing the web view counts as closed.
        final int REQUEST_CODE = 38293;

        if (requestCode == REQUEST_CODE) {
            Logger.d("BanDetailPage", "onActivityResult("
                    + "RequestCode: " + requestCode + ", "
                    + "ResultCode: " + resultCode + ", "
                    + "data: " + data
                    + ")"
            );

            onClosed();
        }
    }

    /**
     * 밴 상세 정보페이지를 표시하는 메소드.
     * @param activity 밴 정보페이지를 표시하기 위한 부모 액티비티
     * @param banInfo 밴으로 사용될 정보들
     * @param closedListener 정보페이지가 닫히는 경우 받을 리스너
     */
    public void show(@NonNull Activity activity,
                      @NonNull BanInfo banInfo,
                      @Nullable OnClosedListener closedListener) {

        Logger.d("BanDetailPage", "show()");

        this.closedListener = closedListener;

        // A non-empty manifest URL overrides the bundled asset page.
        BanDetailUrlReader urlReader = new BanDetailUrlReader(activity);
        showDetailWebView(activity, urlReader.hasUrl()
                ? urlReader.getUrl()
                : "file:///android_asset/www/ban/gamebase-banInfo.html", banInfo);
    }
}
