package com.pridalio.android.telephony;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

/**
 * Thin wrappers over TelephonyManager. Every method returns null when the context provides no
 * telephony service; otherwise it returns whatever the platform returns.
 */
public final class TelephonyInfo
{
    private TelephonyInfo() {}

    /**
     * Returns the current device id for this Phone.
     * IMEI for GSM and the MEID or ESN for CDMA phones.
     * 
     * <p>
     * Requires Manifest.permission.READ_PHONE_STATE
     * </p>
     *
     * @param context The context.
     * @return the current device id for this Phone.
     */
    @SuppressLint( { "HardwareIds", "MissingPermission" } )
    public static String getDeviceId( @NonNull final Context context )
    {
        // Lint warnings are suppressed here, so the caller must hold READ_PHONE_STATE. Without it
        // the platform call throws a SecurityException, which this method does not catch.
        final TelephonyManager manager = getTelephonyManager( context );
        if ( manager == null ) {
            return null;
        }
        return manager.getDeviceId();
    }

    /**
     * Returns the ISO country code (two letters) equivalent of the MCC
     * (Mobile Country Code) of the current registered operator or the cell nearby, if available.
     * Returns empty string if the MCC is not available.
     *
     * @param context The context.
     * @return the ISO country code (two letters) equivalent of the MCC
     * (Mobile Country Code) of the current registered operator or the cell nearby, if available.
     * Returns empty string if the MCC is not available.
     */
    public static String getNetworkCountryIso( @NonNull final Context context )
    {
        // Null here means there is no telephony service. This differs from the empty string the
        // platform returns when the MCC is unknown.
        final TelephonyManager manager = getTelephonyManager( context );
        if ( manager == null ) {
            return null;
        }
        return manager.getNetworkCountryIso();
    }

    /**
     * Returns the numeric name (MCC+MNC) of current registered operator.
     *
     * @param context The context.
     * @return the numeric name (MCC+MNC) of current registered operator.
     */
    public static String getNetworkOperator( @NonNull final Context context )
    {
        // Callers must handle three results: null with no service, an empty string, or a value.
        final TelephonyManager manager = getTelephonyManager( context );
        if ( manager == null ) {
            return null;
        }
        return manager.getNetworkOperator();
    }

    /**
     * Returns the alphabetic name of current registered operator.
     *
     * @param context The context.
     * @return the alphabetic name of current registered operator.
     */
    public static String getNetworkOperatorName( @NonNull final Context context )
    {
        final TelephonyManager manager = getTelephonyManager( context );
        if ( manager == null ) {
            return null;
        }
        return manager.getNetworkOperatorName();
    }

    /**
     * Returns the ISO country code equivalent for the SIM provider's country code.
     *
     * @param context The context.
     * @return the ISO country code equivalent for the SIM provider's country code.
     */
    public static String getSimCountryIso( @NonNull final Context context )
    {
        final TelephonyManager manager = getTelephonyManager( context );
        if ( manager == null ) {
            return null;
        }
        return manager.getSimCountryIso();
    }

    /**
     * Returns the MCC+MNC (mobile country code + mobile network code)
     * of the provider of the SIM. 5 or 6 decimal digits.
     *
     * @param context The context.
     * @return the MCC+MNC (mobile country code + mobile network code)
     * of the provider of the SIM. 5 or 6 decimal digits.
     */
    public static String getSimOperator( @NonNull final Context context )
    {
        final TelephonyManager manager = getTelephonyManager( context );
        if ( manager == null ) {
            return null;
        }
        return manager.getSimOperator();
    }

    /**
     * Returns the Service Provider Name (SPN).
     *
     * @param context The context.
     * @return the Service Provider Name (SPN).
     */
    public static String getSimOperatorName( @NonNull final Context context )
    {
        final TelephonyManager manager = getTelephonyManager( context );
        if ( manager == null ) {
            return null;
        }
        return manager.getSimOperatorName();
    }

    /**
     * Returns the serial number of the SIM, if applicable. Return null if it is unavailable.
     * 
     * <p>
     * Requires Manifest.permission.READ_PHONE_STATE
     * </p>
     *
     * @param context The context.
     * @return the serial number of the SIM.
     */
    @SuppressLint( { "HardwareIds", "MissingPermission" } )
    public static String getSimSerialNumber( @NonNull final Context context )
    {
        // Needs READ_PHONE_STATE, as getDeviceId does; a SecurityException from the platform
        // propagates to the caller.
        final TelephonyManager manager = getTelephonyManager( context );
        if ( manager == null ) {
            return null;
        }
        return manager.getSimSerialNumber();
    }

    /**
     * The null this can return is what each getter above checks before calling into the manager.
     */
    private static TelephonyManager getTelephonyManager( @NonNull final Context context )
    {
        return (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
    }
}
