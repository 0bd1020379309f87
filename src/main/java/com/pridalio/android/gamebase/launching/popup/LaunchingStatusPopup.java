/*
 * Turns a launching status code into the next step the player sees: no UI at all, a toast, or a
 * dialog for an update, maintenance, a block, a closed service or an error. show reads the status
 * from LaunchingInfo and routes it to one of the public show...Popup methods. Each of these builds
 * localized title and button text and then calls the caller's PopupCallback once the player is
 * done. The update and maintenance paths hand off to a MarketOpener or a MaintenancePage, which
 * start another activity for a result, so the host activity must pass its results through
 * onActivityResult for those callbacks to fire.
 */
package com.pridalio.android.gamebase.launching.popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

public final class LaunchingStatusPopup {

    /**
     * Called when the flow started by one show call has finished. On the update-recommended path
     * it is called only after the later button, so that path can loop for as long as the player
     * keeps choosing to update.
     */
    public interface PopupCallback {
        void onClosed();
    }

    /**
     * One instance serves both update paths and keeps only one pending close listener. Opening the
     * market again before the earlier result arrives replaces that listener.
     */
    private final MarketOpener marketOpener;
    /**
     * Holds the close listener and request code for the maintenance detail screen from the moment
     * it is shown until the matching activity result arrives.
     */
    private final MaintenancePage maintenancePage;

    public LaunchingStatusPopup() {
        marketOpener = new MarketOpener();
        maintenancePage = new MaintenancePage();
    }

    /**
     * Shows a one-button dialog and turns the button click into PopupCallback.onClosed. With a
     * null callback the click does nothing more. The dialog and button index passed to onClick are
     * ignored.
     */
    private void showPopup(
            @NonNull Activity activity,
            @NonNull String title,
            @NonNull String message,
            @Nullable String buttonText,
            @Nullable final PopupCallback callback) {

        SimpleAlertDialog.show(
                activity,
                title,
                message,
                buttonText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onClosed();
                        }
                    }
                },
                false
        );
    }

    /**
     * Must be called from the host activity's onActivityResult. Both helpers see every result, and
     * each one acts only when requestCode equals the code it stored when it last started an
     * activity, so this one call serves the market screen and the maintenance screen alike.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        marketOpener.onActivityResult(requestCode, resultCode, data);
        maintenancePage.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This method shows launching status dialog.
     */
    public void show(
            final @NonNull Activity activity,
            @NonNull LaunchingInfo launchingInfo,
            @Nullable final PopupCallback callback) {

        LaunchingStatus launchingStatus = launchingInfo.getStatus();

        // Codes 200, 203 and 204 need no UI and finish at once. Code 202 shows its message as a
        // long toast and also finishes at once. Every other code opens a dialog, and closing that
        // dialog drives the callback.
        switch (launchingStatus.getCode()) {
            case 200:
                if (callback != null) {
                    callback.onClosed();
                }
                break;

            case 203:
                if (callback != null) {
                    callback.onClosed();
                }
                break;

            case 204:
                if (callback != null) {
                    callback.onClosed();
                }
                break;

            case 201:
                showUpdateRecommendedPopup(
                        activity,
                        launchingStatus.getMessage(),
                        launchingInfo.getMarketUrl(),
                        callback
                );
                break;

            case 202:
                SimpleToast.showToast(
                        activity,
                        launchingStatus.getMessage(),
                        Toast.LENGTH_LONG
                );
                if (callback != null) {
                    callback.onClosed();
                }
                break;

            // Codes 303 and 304 share the maintenance path. It takes getMaintenanceInfo as a
            // non-null argument, so that info must be present for these codes.
            case 303:
            case 304:
                showServiceCheckPopup(
                        activity,
                        launchingStatus.getMessage(),
                        launchingInfo.getMaintenanceInfo(),
                        callback
                );

                break;

            case 300:
                showUpdateRequiredPopup(
                        activity,
                        launchingStatus.getMessage(),
                        launchingInfo.getMarketUrl(),
                        callback
                );

                break;

            case 301:
                showBlockedUserPopup(
                        activity,
                        launchingStatus.getMessage(),
                        callback
                );
                break;

            case 302:
                showServiceClosedPopup(
                        activity,
                        launchingStatus.getMessage(),
                        callback
                );
                break;

            // Code 500 shows the server's own message. Any code not listed above falls through to
            // the same error dialog with a built message; for example, code 999 gives "Unknown
            // status code (999)".
            case 500:
            default:
                GamebaseSystemInfo gamebaseSystemInfo = GamebaseSystemInfo.getInstance();
                GamebaseLanguage gamebaseLanguage = gamebaseSystemInfo.getGamebaseLanguage();

                String buttonText = gamebaseLanguage.getLocalizedStringValue("common_ok_button");

                String errorTitle = gamebaseLanguage.getLocalizedStringValue("common_error_label");
                String errorMessage;
                if (launchingStatus.getCode() != 500) {
                    errorMessage = "Unknown status code (" + launchingStatus.getCode() + ")";
                } else {
                    errorMessage = launchingStatus.getMessage();
                }

                // The callback is wrapped so that a null callback is checked here, inside the
                // dialog's close handling.
                showPopup(activity, errorTitle, errorMessage, buttonText, new PopupCallback() {
                    @Override
                    public void onClosed() {
                        if (callback != null) {
                            callback.onClosed();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Shows the block message with a close button, and the callback runs after that button is
     * pressed. Nothing else happens on this path; in particular the app is not closed here.
     */
    public void showBlockedUserPopup(
            @NonNull Activity activity,
            @NonNull String blockedMessage,
            @Nullable PopupCallback callback) {

        GamebaseSystemInfo gamebaseSystemInfo = GamebaseSystemInfo.getInstance();
        GamebaseLanguage gamebaseLanguage = gamebaseSystemInfo.getGamebaseLanguage();

        String title = gamebaseLanguage.getLocalizedStringValue("launching_blocked_user_title");
        String buttonText = gamebaseLanguage.getLocalizedStringValue("common_close_button");

        Logger.d("LaunchingStatusPopup", "showBlockedUserPopup(" + blockedMessage + ")");
        showPopup(activity, title, blockedMessage, buttonText, callback);
    }

    /**
     * The dialog has only a detail button. Pressing it opens the maintenance page under request
     * code 38292, and the callback waits until onActivityResult reports that this page has
     * finished, not merely until the dialog closes.
     */
    public void showServiceCheckPopup(
            final @NonNull Activity activity,
            final @NonNull String message,
            final @NonNull LaunchingMaintenanceInfo maintenanceInfo,
            final @Nullable PopupCallback callback) {

        GamebaseSystemInfo gamebaseSystemInfo = GamebaseSystemInfo.getInstance();
        GamebaseLanguage gamebaseLanguage = gamebaseSystemInfo.getGamebaseLanguage();

        String title = gamebaseLanguage.getLocalizedStringValue("launching_maintenance_title");
        String buttonText = gamebaseLanguage.getLocalizedStringValue("common_show_detail_button");

        Logger.d("LaunchingStatusPopup", "showServiceCheckPopup(" + message + ")");

        SimpleAlertDialog.show(
                activity,
                title,
                message,
                buttonText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        maintenancePage.show(
                                activity,
                                message,
                                maintenanceInfo,
                                new MaintenancePage.MaintenanceCloseListener() {
                                    @Override
                                    public void onClosed() {
                                        Logger.v("LaunchingStatusPopup", "Maintenance popup closed.");

                                        if (callback != null) {
                                            callback.onClosed();
                                        }
                                    }
                                },
                                38292);
                    }
                },
                false);
    }

    /**
     * Shows a recommended update with now and later buttons. Only the later button calls the
     * callback. The now button opens the market under request code 38291, and when the market
     * returns or fails to open, this same popup is shown again.
     */
    public void showUpdateRecommendedPopup(
            final @NonNull Activity activity,
            final @NonNull String message,
            final @NonNull String marketUrl,
            final @Nullable PopupCallback callback) {

        Logger.d("LaunchingStatusPopup", "showUpdateRecommendedPopup(" + message + ")");

        final MarketOpener.MarketCloseListener marketCloseListener = new MarketOpener.MarketCloseListener() {
            @Override
            public void onClosed() {
                // The re-show is posted rather than run directly, so it happens after the current
                // result or failure handling has finished. new Handler() binds to the Looper of
                // the calling thread, so this listener has to run on a thread that has one, such
                // as the main thread.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateRecommendedPopup(
                                activity,
                                message,
                                marketUrl,
                                callback
                        );
                    }
                });
            }
        };

        GamebaseSystemInfo gamebaseSystemInfo = GamebaseSystemInfo.getInstance();
        GamebaseLanguage gamebaseLanguage = gamebaseSystemInfo.getGamebaseLanguage();

        String title = gamebaseLanguage.getLocalizedStringValue("launching_update_recommended_title");
        String updateButtonText = gamebaseLanguage.getLocalizedStringValue("launching_update_now_label");
        String cancelButtonText = gamebaseLanguage.getLocalizedStringValue("launching_update_later_label");

        SimpleAlertDialog.show(
                activity,
                title,
                message,
                updateButtonText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.d("LaunchingStatusPopup", "Clicked update now button.");
                        marketOpener.openMarket(
                                activity,
                                marketUrl,
                                marketCloseListener,
                                38291);
                    }
                },
                cancelButtonText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.d("LaunchingStatusPopup", "Clicked update later button.");

                        if (callback != null) {
                            callback.onClosed();
                        }
                    }
                },
                false);
    }

    /**
     * After the close button, finishAffinity ends activity and the activities below it in its task
     * that share its affinity, and only then does the callback run. The callback therefore must
     * not depend on that activity still being usable.
     */
    public void showServiceClosedPopup(
            final @NonNull Activity activity,
            @NonNull String message,
            final @Nullable PopupCallback callback) {

        GamebaseSystemInfo gamebaseSystemInfo = GamebaseSystemInfo.getInstance();
        GamebaseLanguage gamebaseLanguage = gamebaseSystemInfo.getGamebaseLanguage();

        String title = gamebaseLanguage.getLocalizedStringValue("launching_service_closed_title");
        String buttonText = gamebaseLanguage.getLocalizedStringValue("common_close_button");

        Logger.d("LaunchingStatusPopup", "showServiceClosedPopup(" + message + ")");
        showPopup(
                activity,
                title,
                message,
                buttonText,
                new PopupCallback() {
                    @Override
                    public void onClosed() {
                        ActivityCompat.finishAffinity(activity);

                        if (callback != null) {
                            callback.onClosed();
                        }
                    }
                });
    }

    /**
     * A required update has a single update button and no way to skip it. Pressing the button
     * opens the market, and the callback runs only when MarketOpener reports closure: either from
     * the matching activity result, or at once if the market intent could not be started.
     */
    public void showUpdateRequiredPopup(
            final @NonNull Activity activity,
            final @NonNull String message,
            final @NonNull String marketUrl,
            final @Nullable PopupCallback callback) {

        GamebaseSystemInfo gamebaseSystemInfo = GamebaseSystemInfo.getInstance();
        GamebaseLanguage gamebaseLanguage = gamebaseSystemInfo.getGamebaseLanguage();

        String title = gamebaseLanguage.getLocalizedStringValue("launching_update_required_title");
        String buttonText = gamebaseLanguage.getLocalizedStringValue("launching_update_now_label");

        Logger.d("LaunchingStatusPopup", "showUpdateRequiredPopup(" + message + ")");
        showPopup(
                activity,
                title,
                message,
                buttonText,
                new PopupCallback() {
                    @Override
                    public void onClosed() {
                        // This path uses the same request code as the recommended path, so both
                        // depend on the single pending listener held by marketOpener.
                        marketOpener.openMarket(
                                activity,
                                marketUrl,
                                new MarketOpener.MarketCloseListener() {
                                    @Override
                                    public void onClosed() {
                                        if (callback != null) {
                                            callback.onClosed();
                                        }
                                    }
                                },
                                38291);
                    }
                });
    }

}
