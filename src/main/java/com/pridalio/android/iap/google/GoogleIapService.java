package com.pridalio.android.iap.google;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.util.Validate;

public abstract class GoogleIapService implements IapService {

    /**
     * Copies the four settings from the configuration. build() validates them.
     */
    public static GoogleIapService newService(@NonNull IapConfiguration configuration) {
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
            this.serviceZone = ServiceZone.REAL;
        }

        public GoogleIapService build() {
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            return new GoogleIapServiceImpl(context, appKey, purchasesUpdatedListener, serviceZone);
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
