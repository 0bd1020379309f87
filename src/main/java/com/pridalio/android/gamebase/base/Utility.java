/*
 * Collects small Android and reflection helpers for the base package. getStringFieldValues reads
 * the public String fields of a class by reflection, and containsValue and containsValueIn test a
 * string against that list, which is how BuildPhase validates a phase name. The other helpers look
 * up resource ids, make random UUIDs, hash the app's signing certificates and open a URL in
 * another app.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.pridalio.android.gamebase.base.log.Logger;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class Utility {
    /**
     * Returned by getResourceId when no lookup is possible; Resources.getIdentifier also returns 0
     * for a missing resource.
     */
    static public final int NONE = 0;

    static public int getResourceId(@NonNull Context context, @NonNull String name, @NonNull String type) {
        int retVal = NONE;
        Resources res = context.getResources();

        String packageName = context.getPackageName();

        if (res == null || TextUtils.isEmpty(packageName)) {
            // If null pointer has occurred, res or packageName is invalid
            return retVal;
        }

        // A null name becomes an empty string, which matches no resource, so the lookup returns 0.
        if (name == null) {
            name = "";
        }

        retVal = res.getIdentifier(name, type, packageName);
        return retVal;
    }

    public static @NonNull String randomUuid() {
        return UUID.randomUUID().toString();
    }

    public static boolean isNonZero(int value){
        return value != 0;
    }

    /**
     * Hashes each signing certificate with SHA-1 and Base64-encodes the digest. With several
     * signatures only the last one's hash is kept, and the DEFAULT flag ends the string with a
     * line terminator. Returns null if the package is not found or the digest is unavailable.
     */
    public static String getKeyHash(Context context) {
        String keyHash = null;
        try {
            String packageName = context.getPackageName();
            Logger.d("Utility", "PackageName: " + packageName);

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

                keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Logger.d("Utility", "KeyHash: " + keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return keyHash;
    }

    /**
     * Returns the non-null values of the public String fields of classPath, inherited ones
     * included, in getFields order. If staticOnly is false, an instance is built with the
     * no-argument constructor so that instance fields can be read. If it is true, the target
     * object stays null: static fields still read, but each instance field throws and is skipped.
     * A class that can't be loaded or instantiated gives an empty list. staticOnly must not be
     * null, as it is unboxed. For BuildPhase the list holds "alpha", "beta" and "real".
     */
    public static @NotNull List<String> getStringFieldValues(@NonNull String classPath, Boolean staticOnly) {
        List<String> stringValues = new ArrayList<String>();
        Class<?> buildPhaseClass = null;
        Object buildPhaseObject = null;

        try {
            buildPhaseClass = Class.forName(classPath);
        } catch(Exception e) {
            e.printStackTrace();
            Logger.e("Utility", "ClassNotFoundException : " + classPath + " : " + e.getMessage());
            return stringValues;
        }

        if(!staticOnly) {
            try {
                buildPhaseObject = buildPhaseClass.newInstance();
            } catch(Exception e) {
                e.printStackTrace();
                Logger.e("Utility", "An error occurred in instantiating new class instance. : " + e.getMessage());
                return stringValues;
            }
        }

        Field[] fields = buildPhaseClass.getFields();
        for (Field field : fields) {
            if(field.getType() == String.class) {
                try {
                    String value = (String)buildPhaseClass.getField(field.getName()).get(buildPhaseObject);
                    if(value != null) {
                        stringValues.add(value);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    Logger.e("Utility", "An error occurred casting field to String. : " + e.getMessage());
                }
            }
        }

        return stringValues;
    }

    public static boolean containsValue(@NonNull String classPath, @NonNull String value) {
        return containsValueIn(classPath, value, false);
    }

    /**
     * Exact, case-sensitive match through List.contains.
     */
    public static boolean containsValueIn(@NonNull String classPath, @NonNull String value, Boolean staticOnly) {
        return getStringFieldValues(classPath, staticOnly).contains(value);
    }

    /**
     * Sends an ACTION_VIEW intent for the parsed URL. If no app can handle it, startActivity
     * throws ActivityNotFoundException, which is not caught here.
     */
    public static void openUrl(@NonNull Context context, @NonNull String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        context.startActivity(intent);
    }
}
