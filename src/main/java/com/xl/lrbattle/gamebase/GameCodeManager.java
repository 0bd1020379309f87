package com.xl.lrbattle.gamebase;

import android.app.Activity;

import com.xl.utils.ShareData;

/**
 * The player's openid (the Gamebase user id of the last login), kept across starts so the calls
 * made before a login (checking unconsumed orders) have it.
 */
public class GameCodeManager {
    private static final String PREFERENCE = "GameCodeManager.preference";
    private static final String KEY_OPENID = "openid";

    /** "" before the first login. */
    public static String GetShareOpenid(Activity activity) {
        String openid = new ShareData(activity, PREFERENCE).GetShareData(KEY_OPENID);
        return openid == null ? "" : openid;
    }

    static void SetShareOpenid(Activity activity, String openid) {
        new ShareData(activity, PREFERENCE).SetShareData(KEY_OPENID, openid);
    }
}
