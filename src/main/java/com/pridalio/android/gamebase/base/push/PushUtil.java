/*
 * Static helpers used by the push code: UTF-8 byte counting for message length checks, the app
 * label for notification titles and channel names, device info passthrough, and a screen-on check.
 * getUtf8ByteLength and getAppName log their result and return 0 or an empty string instead of
 * throwing on the failures they catch.
 */
package com.pridalio.android.gamebase.base.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.view.Display;

import com.pridalio.android.gamebase.base.DeviceUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.UnsupportedEncodingException;

/**
 * public method 를 제공하는 Push 관련 Util Class 입니다.
 *
 */
public class PushUtil {
    /**
     * 스트링의 Byte 수를 UTF8 계산법에 맞추어 계산한다.
     *
     * @param str
     * @return int
     */
    public static int getUtf8ByteLength(String str) {
        int result = 0;
        try {
            // Counts encoded bytes, not characters: "abc" gives 3 while "안녕" gives 6, since each
            // of those Hangul syllables takes three bytes in UTF-8; null gives 0.
            result = (str != null) ? str.getBytes("UTF-8").length : 0;
        } catch (UnsupportedEncodingException e) {
            Logger.e("PushUtil", e.toString(), e);
        }
        Logger.v("PushUtil", "getByteOfUTF8Text() returns : " + result);

        return result;
    }

    public static String getDeviceInfo() {
        return DeviceUtil.getDeviceInfo();
    }

    public static String getAppName(Context context) {
        Logger.v("PushUtil", "getAppName()");

        // Stays empty if the package lookup or label read throws, so callers get an empty title
        // rather than an exception.
        String result = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            CharSequence label = packageManager.getApplicationLabel(applicationInfo);
            result = label.toString();
        } catch (Exception e) {
            Logger.e("PushUtil", e.toString(), e);
        }

        Logger.v("PushUtil", "getAppName() returns : " + result);
        return result;
    }

    public static boolean isScreenOn(@NonNull Context context) {
        boolean isScreenOn = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager)
                    context.getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = dm.getDisplays();
            for (Display display : displays) {
                // Any display not fully off counts, so doze states also report the screen as on;
                // an empty display array leaves the result false.
                if (display.getState() != Display.STATE_OFF) {
                    isScreenOn = true;
                    Logger.v("PushUtil", "isScreenOn() returns : STATE_ON || STATE_DOZE || STATE_DOZE_SUSPEND");
                    break;
                }
            }
            if (!isScreenOn) {
                Logger.v("PushUtil", "isScreenOn() returns : STATE_OFF");
            }
        } else {
            // Older platforms have no per-display state, so the PowerManager flag is used instead.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            isScreenOn = pm.isScreenOn();
            Logger.v("PushUtil", "isScreenOn() returns : " + isScreenOn);
        }
        return isScreenOn;
    }
}
