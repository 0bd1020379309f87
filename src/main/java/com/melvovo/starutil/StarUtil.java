/*
 * Reads values from the app's manifest meta-data. getMeta starts from Unity's current activity,
 * goes through the activity and context overloads to getApplicationInfo, and turns the value it
 * finds into a string. Any failure along the way becomes null, and getMeta turns null into an
 * empty string.
 */
package com.melvovo.starutil;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

/**
 * 工具类
 */
public class StarUtil {
    public static ApplicationInfo getApplicationInfo( Context context) {
        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA is needed or metaData in the returned info is left unfilled; a
            // NameNotFoundException leaves appInfo null.
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    public static String getMeta(String keyname){

       Object value = getObjectFromApplicationMetaData(UnityPlayer.currentActivity,keyname);
       if (value==null){
           return "";
       }
       else {
            return value.toString();
       }
    }



    public static Object getObjectFromApplicationMetaData(Activity activity,String key) {
        Object objectValue = null;
        try {
            objectValue = getObjectFromApplicationMetaData(activity.getApplicationContext(), key);
        } catch (Exception exception) {
        }
        return objectValue;
    }

    public static Object getObjectFromApplicationMetaData(Context context,String key) {
        Object objectValue = null;
        try {
            // If getApplicationInfo returned null, or the manifest declares no meta-data, the
            // resulting exception is swallowed and null is returned.
            objectValue = getApplicationInfo(context).metaData.get(key);

        } catch (Exception exception) {
        }
        return objectValue;
    }
}
