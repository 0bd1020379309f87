/*
 * Google Play entry point: the static factory passes the configuration's context, app key,
 * purchase listener and service zone to GoogleIapServiceImpl, which supplies the behaviour.
 */
package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;

import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapService;

public abstract class GoogleIapService implements IapService {

    /**
     * The configuration's build() has already checked its settings.
     */
    public static GoogleIapService newService(@NonNull IapConfiguration configuration) {
        return new GoogleIapServiceImpl(configuration.getContext(), configuration.getAppKey(),
                configuration.getPurchasesUpdatedListener(), configuration.getServiceZone());
    }
}
