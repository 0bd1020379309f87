/*
 * Translates a Mobill failure's numeric code through a fixed table into an IAP result or
 * exception, and every entry point funnels into the exception-based newResult.
 */
package com.pridalio.android.iap.util;

import android.support.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillResult;

public class MobillResultConverter {
    /**
     * Reuses newResult, so the exception carries the same mapped code.
     */
    public static IapException newException(@NonNull MobillException e) {
        return new IapException(newResult(e));
    }
    
    public static IapResult newResult(@NonNull MobillException e) {

        final MobillResult mobillResult = e.getResult();
        int resultCode;

        // Maps Mobill result codes to IAP result codes.
        switch (mobillResult.getCode()) {
        // Codes 9 and 1100 both become 5, and 5042 becomes 405.
        case 0:
            resultCode = 0;
            break;
        case 1:
            resultCode = 102;
            break;
        case 8:
            resultCode = 101;
            break;
        case 9:
        case 1100:
            resultCode = 5;
            break;
        case 1106:
            resultCode = 103;
            break;
        case 5024:
            resultCode = 104;
            break;
        case 5025:
            resultCode = 105;
            break;
        case 5042:
            resultCode = 405;
            break;
        // Any code not listed above maps to 6.
        default:
            resultCode = 6;
            break;
        }

        // The description comes from the mapped code, and the source exception travels with the
        // result.
        return new IapResult(resultCode, IapResult.getErrorDescription(resultCode), e);
    }
    
    public static IapResult newResult(@NonNull MobillResult mobillResult) {
        // Wrapping the bare result lets this overload reuse the single mapping above.
        return newResult(new MobillException(mobillResult));
    }
}
