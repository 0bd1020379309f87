package com.pridalio.android.gamebase.auth.popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;

/**
 * 밴 팝업을 보여주기 위한 클래스.
 */
public class BanPopup {

    /**
     * One detail page per popup, so onActivityResult reaches the same page that was shown.
     */
    private final BanDetailPage detailPage;

    public BanPopup() {
        detailPage = new BanDetailPage();
    }

    /**
     * 액티비티 결과 이벤트를 전달받기 위한 메소드.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be forwarded from the host activity's onActivityResult. Without it the detail page
        // never reports closing, and the popup is not shown again.
        detailPage.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 밴 팝업의 닫기 버튼으로 팝업이 닫힐 때 호출되는 리스너.
     */
    public interface OnCloseListener {
        /**
         * 팝업창이 닫힐 경우에 호출 되는 메소드.
         */
        void onClose();
    }

    /**
     * 밴 팝업을 알럿창으로 표시하는 메소드.
     * 밴 정보를 인자로 받아 해당 밴에 대한 밴 정보들을 확인하기 위한 밴 상세 페이지를 호출.
     * @param activity 팝업창을 표시하기 위한 부모 screen이 되는 액티비티
     * @param banInfo 밴 정보
     * @param closeListener 팝업창이 닫힐때 사용할 리스너
     */
    public void showBanPopup(@NonNull final Activity activity,
                              @Nullable final BanInfo banInfo,
                              @Nullable final OnCloseListener closeListener) {

        Logger.d("AuthSystemPopup", "showBanPopup()");

        final GamebaseLanguage lang = GamebaseSystemInfo.getInstance().getGamebaseLanguage();

        SimpleAlertDialog.show(
                activity,
                lang.getLocalizedStringValue("ban_title"),
                lang.getLocalizedStringValue("ban_user_message"),
                lang.getLocalizedStringValue("common_show_detail_button"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the detail page re-shows this popup, so the only way out is the
                        // close button. That button is also the only path to closeListener.
                        detailPage.show(activity, banInfo, new BanDetailPage.OnClosedListener() {
                            @Override
                            public void onClosed() {
                                Logger.v("AuthSystemPopup", "Ban detail page closed.");

                                showBanPopup(activity, banInfo, closeListener);
                            }
                        });
                    }
                },
                lang.getLocalizedStringValue("common_close_button"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.v("AuthSystemPopup", "Ban popup closed.");

                        // closeListener is optional. With null, the popup just closes.
                        if (closeListener != null) {
                            closeListener.onClose();
                        }
                    }
                }, false
        );
    }
}
