package com.xl.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.IOException;

/**
 * 工具类: manifest meta-data, app info and assets.
 */
public class StarUtils {
    /** The action of the activity that GetNextActivityIntent last handed on ("" before any). */
    public static String curActivityAction = "";

    /**
     * The activity that follows the given one: its activity meta-data "StartActivityAction" names
     * the action (as for SplashActivity). The intent carries the extras the given activity was
     * started with. Null, so the caller stays, when no action is set.
     */
    public static Intent GetNextActivityIntent(Activity activity) {
        String action = null;
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                action = info.metaData.getString("StartActivityAction");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (action == null || action.isEmpty()) {
            return null;
        }
        curActivityAction = action;
        Intent intent = new Intent(action);
        intent.setPackage(activity.getPackageName());
        Bundle extras = activity.getIntent() == null ? null : activity.getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /** The application meta-data value, or null when it is missing or can't be read. */
    public static Object getObjectFromApplicationMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    /** The application meta-data value as a string, "" when missing. */
    public static String getMeta(Context context, String key) {
        Object value = getObjectFromApplicationMetaData(context, key);
        return value == null ? "" : value.toString();
    }

    /** The channel id ("AC_ID" of the game server's calls), meta-data "Star_ACID". */
    public static String getACId(Context context) {
        return getMeta(context, "Star_ACID");
    }

    /** Whether the game shows the SDK's own login choice: meta-data "Star_ShowSDKLogin" is "1". */
    public static boolean isShowSDKLogin(Context context) {
        return getMeta(context, "Star_ShowSDKLogin").equals("1");
    }

    public static String getPlatformType(Context context) {
        return getMeta(context, "Star_PlatformType");
    }

    /** The application's label. */
    public static String getGameName(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /** Whether the assets folder dir ("" for the root) holds a file or a non-empty folder of this name. */
    public static boolean isAssetsFileExists(Context context, String dir, String name) {
        String path = dir.isEmpty() ? name : dir + "/" + name;
        try {
            context.getAssets().open(path).close();
            return true;
        } catch (IOException notAFile) {
            try {
                String[] entries = context.getAssets().list(path);
                return entries != null && entries.length > 0;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
