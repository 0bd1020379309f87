/*
 * Shows a launching notice dialog. When the notice has a URL, the player can open it in the web
 * view and then come back to the same dialog. show saves the activity, notice and listener in
 * fields. The detail button starts WebViewActivity under request code 38294, and onActivityResult
 * uses the saved fields to show the dialog again. The close button runs onClosed, which clears the
 * saved state and calls the listener once.
 */
package com.pridalio.android.gamebase.launching.popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingNoticeInfo;

public final class NoticePopup {

    public interface NoticePopupListener {
        void onClosed();
    }

    /**
     * Kept only from show until close, so the dialog can be shown again after the web view
     * returns.
     */
    private Activity activity;
    private LaunchingNoticeInfo noticeInfo;
    private NoticePopupListener listener;

    /**
     * The fields are cleared here, so a later result with code 38294 takes the warning branch
     * instead of showing the notice again.
     */
    private void onClosed() {
        Logger.d("NoticePopup", "onClosed");

        activity = null;
        noticeInfo = null;

        if (listener != null) {
            listener.onClosed();
            listener = null;
        }
    }

    /**
     * Must be called from the host activity. Showing the dialog again passes the saved listener
     * back into show, which stores it again, so the listener survives any number of visits to the
     * detail page.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 38294) {
            Logger.d("NoticePopup", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");

            if (activity != null && noticeInfo != null) {
                show(activity, noticeInfo, listener);
            } else {
                Logger.w("NoticePopup", "mActivity == null || mNoticeInfo == null");
                onClosed();
            }
        }
    }

    public void show(
            @NonNull final Activity activity,
            @NonNull LaunchingNoticeInfo noticeInfo,
            @Nullable NoticePopupListener listener) {

        this.activity = activity;
        this.noticeInfo = noticeInfo;
        this.listener = listener;

        GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_ok_button");

        DialogInterface.OnClickListener closeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClosed();
            }
        };

        final String url = noticeInfo.getUrl();
        // A null or empty URL gives a dialog with only a close button; a non-empty URL adds a
        // detail button next to the close button.
        if (TextUtils.isEmpty(url) == false) {
            GamebaseSystemInfo gamebaseSystemInfo = GamebaseSystemInfo.getInstance();
            GamebaseLanguage gamebaseLanguage = gamebaseSystemInfo.getGamebaseLanguage();

            String detailShowButtonText = gamebaseLanguage.getLocalizedStringValue("common_show_detail_button");

            DialogInterface.OnClickListener detailClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WebViewIntent builder = new WebViewIntent(activity, WebViewActivity.class);

                    builder.setUrl(url);
                    builder.setNavigationBarVisible(false);
                    builder.setDebugMode(Gamebase.isDebugMode());

                    activity.startActivityForResult(builder, 38294);
                }
            };

            GamebaseLanguage currentGamebaseLanguage = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
            String closeButtonText = currentGamebaseLanguage.getLocalizedStringValue("common_close_button");

            SimpleAlertDialog.show(
                    activity,
                    noticeInfo.getTitle(),
                    noticeInfo.getMessage(),
                    detailShowButtonText,
                    detailClickListener,
                    closeButtonText,
                    closeClickListener,
                    false);
        } else {
            GamebaseSystemInfo gamebaseSystemInfo = GamebaseSystemInfo.getInstance();
            GamebaseLanguage gamebaseLanguage = gamebaseSystemInfo.getGamebaseLanguage();

            String closeButtonText = gamebaseLanguage.getLocalizedStringValue("common_close_button");
            SimpleAlertDialog.show(
                    activity,
                    noticeInfo.getTitle(),
                    noticeInfo.getMessage(),
                    closeButtonText, closeClickListener,
                    false);
        }
    }

}
