/*
 * Creates the store's IAP service, either from an IapConfiguration through newService or from a
 * Builder filled in by hand. build checks the required settings and returns OneStoreIapServiceImpl
 * as the concrete service.
 */
package com.pridalio.android.iap.onestore;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.util.Validate;

public abstract class OneStoreIapService implements IapService {

    public static OneStoreIapService newService(@NonNull IapConfiguration configuration) {
        // Every configuration value is copied into the builder unchecked, so a missing app key or
        // listener is reported by build rather than by the setters.
        return new Builder(configuration.getContext())
                .setAppKey(configuration.getAppKey())
                .setPurchasesUpdatedListener(configuration.getPurchasesUpdatedListener())
                .setServiceZone(configuration.getServiceZone())
                .build();
    }

    public static class Builder {

        private final Context context;

        private String appKey;

        private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

        private ServiceZone serviceZone;

        public Builder(Context context) {
            this.context = context;
            // The service zone defaults to REAL, so setServiceZone is needed only for another
            // zone. Passing null to it makes build fail.
            this.serviceZone = ServiceZone.REAL;
        }

        public OneStoreIapService build() {
            // Validation runs before any service object is created. The context is not checked
            // here.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            return new OneStoreIapServiceImpl(context, appKey, purchasesUpdatedListener, serviceZone);
        }

        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setPurchasesUpdatedListener(
                @NonNull PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }
    }
}
