/*
 * Opens a store URL for a result and tells one listener when the store screen returns or could not
 * be started. openMarket stores the listener and the request code before it starts the activity,
 * so that onActivityResult can match the code later. onClosed fires the listener once and then
 * clears it.
 */
package com.pridalio.android.gamebase.launching.popup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;

final class MarketOpener {

    public interface MarketCloseListener {
        void onClosed();
    }

    private int requestCode;
    /**
     * Looked up once, when the instance is created, so the toast uses the language that was set at
     * that moment.
     */
    private String marketNotExistMessage
            = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("android_launching_market_app_not_exist_message");
    private MarketCloseListener marketCloseListener;

    public MarketOpener() {
    }

    /**
     * The listener is cleared after it is called, so a late result after a failed start cannot
     * call it a second time.
     */
    private void onClosed() {
        Logger.d("MarketOpener", "Closed");

        if (marketCloseListener != null) {
            marketCloseListener.onClosed();
            marketCloseListener = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            Logger.d("MarketOpener", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");

            onClosed();
        }
    }

    public void showMarketNotExistToast(@NonNull Activity activity) {
        Gamebase.Util.showToast(activity.getApplicationContext(), marketNotExistMessage, Toast.LENGTH_LONG);
    }

    void openMarket(
            @NonNull Activity activity,
            @NonNull String marketUrl,
            @Nullable MarketCloseListener marketCloseListener,
            int requestCode) {

        Logger.d("MarketOpener", "openMarket(" + marketUrl + ")");

        this.marketCloseListener = marketCloseListener;
        this.requestCode = requestCode;

        // An ActivityNotFoundException means no app can handle the URL, so a toast is shown and
        // the listener fires at once. Any other exception also closes at once, but without a
        // toast, so callers get a close after any failed start.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(marketUrl));
            activity.startActivityForResult(i, this.requestCode);
        } catch (ActivityNotFoundException e) {
            Logger.w("MarketOpener", "openMarket(" + marketUrl + ") occur the exception");
            Logger.w("MarketOpener", e.getMessage());
            Logger.w("MarketOpener", "This device may do not have the market application.");

            showMarketNotExistToast(activity);

            onClosed();
        } catch (Exception e) {
            Logger.w("MarketOpener", "openMarket(" + marketUrl + ") occur the exception");
            Logger.w("MarketOpener", e.getMessage());

            onClosed();
        }
    }

}
