package com.xl.lrbattle.gamebase;

import android.app.Activity;
import android.util.Log;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.xl.lrbattle.StarSDK;

import java.util.List;

/**
 * The app's calls into Gamebase: set-up, login and logout (their replies go to the game through
 * StarSDK), and the store's items, unconsumed receipts and purchases.
 */
public class GamebaseManager {
    private static final String TAG = "GamebaseManager";

    public static boolean DEBUG_MODE = false;
    public static String APP_ID;
    public static String APP_VERSION;

    public interface OnLoginWithLastestLoginTypeCallback {
        void onCallback(boolean result);
    }

    /** Sets Gamebase up for this app (Google Play store) once APP_ID and APP_VERSION are set. */
    public static void initialize(Activity activity) {
        Gamebase.setDebugMode(DEBUG_MODE);
        GamebaseConfiguration configuration = GamebaseConfiguration.newBuilder(APP_ID, APP_VERSION,
                PurchaseProvider.StoreCode.GOOGLE).enablePopup(true).build();
        Gamebase.initialize(activity, configuration, new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo launchingInfo, GamebaseException e) {
                if (!Gamebase.isSuccess(e)) {
                    Log.e(TAG, "initialize failed: " + e.toJsonString());
                }
            }
        });
    }

    /**
     * Logs in with the provider of the last login. On success the login reply goes to the game
     * and the callback gets true; otherwise nothing is sent and it gets false.
     */
    public static void autoLogin(final Activity activity, final OnLoginWithLastestLoginTypeCallback callback) {
        Gamebase.loginForLastLoggedInProvider(activity, new GamebaseDataCallback<AuthToken>() {
            @Override
            public void onCallback(AuthToken token, GamebaseException e) {
                if (Gamebase.isSuccess(e)) {
                    onLoggedIn(activity);
                    callback.onCallback(true);
                } else {
                    callback.onCallback(false);
                }
            }
        });
    }

    /** Logs in with the provider ("guest", "google", "facebook", "line", "twitter") and replies to the game. */
    public static void login(final Activity activity, String provider) {
        Gamebase.login(activity, provider, new GamebaseDataCallback<AuthToken>() {
            @Override
            public void onCallback(AuthToken token, GamebaseException e) {
                if (Gamebase.isSuccess(e)) {
                    onLoggedIn(activity);
                } else {
                    StarSDK.getInstance().SendLoginMessage(StarSDK.FAIL, "", "", e.getMessage());
                }
            }
        });
    }

    /** The user id is the game's openid: kept for the calls that come before a login. */
    private static void onLoggedIn(Activity activity) {
        String userId = Gamebase.getUserID();
        GameCodeManager.SetShareOpenid(activity, userId);
        StarSDK.getInstance().SendLoginMessage(StarSDK.OK, userId, Gamebase.getAccessToken(), "");
    }

    public static void logout(Activity activity) {
        Gamebase.logout(activity, new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException e) {
                StarSDK.getInstance().SendLogoutMessage(Gamebase.isSuccess(e) ? StarSDK.OK : StarSDK.FAIL);
            }
        });
    }

    public static void requestItemList(Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback) {
        Gamebase.Purchase.requestItemListPurchasable(activity, callback);
    }

    public static void requestNotConsumedItems(Activity activity, GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        Gamebase.Purchase.requestItemListOfNotConsumed(activity, callback);
    }

    public static void requestPurchase(Activity activity, long itemSeq, GamebaseDataCallback<PurchasableReceipt> callback) {
        Gamebase.Purchase.requestPurchase(activity, itemSeq, callback);
    }

    /** Whether the user cancelled (login or purchase). */
    public static boolean isCancel(GamebaseException e) {
        return GamebaseError.isCanceled(e);
    }
}
