package com.pridalio.android.iap;

import android.support.annotation.NonNull;

import com.pridalio.android.iap.google.GoogleIapService;
import com.pridalio.android.iap.onestore.OneStoreIapService;

/**
 * Creates the IapService of the store named by the configuration's store code: "GG" is Google
 * Play, "ONESTORE" is ONE store.
 */
public class IapServices {

    private IapServices() {
    }

    @NonNull
    public static IapService newService(@NonNull IapConfiguration configuration) {
        String storeCode = configuration.getStoreCode();
        if ("GG".equalsIgnoreCase(storeCode)) {
            return GoogleIapService.newService(configuration);
        } else if ("ONESTORE".equalsIgnoreCase(storeCode)) {
            return OneStoreIapService.newService(configuration);
        }
        throw new IllegalArgumentException("Unsupported store code(" + storeCode + ").");
    }
}
