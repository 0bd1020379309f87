/*
 * Immutable IAP settings assembled by a Builder that takes a Context at creation and needs an app
 * key, a store code and a purchases-updated listener before build. The private constructor copies
 * the validated builder fields. toJsonObject writes only the app key, store code and service-zone
 * name, and the string forms wrap that object. The Context and the listener therefore never appear
 * in JSON or in toString output.
 */
package com.pridalio.android.iap;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public class IapConfiguration {

    public static class Builder {

        private final Context context;

        private String appKey;
        private String storeCode;
        private IapService.PurchasesUpdatedListener listener;
        private ServiceZone serviceZone;

        private Builder(@NonNull Context context) {
            this.context = context;
            // The zone defaults to REAL, so setting it is optional; passing null to setServiceZone
            // makes build fail its check instead.
            serviceZone = ServiceZone.REAL;
        }

        public IapConfiguration build() {
            // Validation covers every builder field, including the context given to newBuilder,
            // before the constructor runs.
            Validate.notNull(context, "Context cannot be null or empty.");
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
            Validate.notNull(listener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            return new IapConfiguration(this);
        }

        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setPurchasesUpdatedListener(@NonNull IapService.PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }
    }

    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_STORE_CODE = "storeCode";
    private static final String KEY_SERVICE_ZONE = "serviceZone";

    private final Context context;
    private final String appKey;
    private final String storeCode;
    private final IapService.PurchasesUpdatedListener purchasesUpdatedListener;
    private final ServiceZone serviceZone;

    private IapConfiguration(@NonNull Builder builder) {
        context = builder.context;
        appKey = builder.appKey;
        storeCode = builder.storeCode;
        purchasesUpdatedListener = builder.listener;
        serviceZone = builder.serviceZone;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public IapService.PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // putOpt skips null values, so a key is missing only when its field is null.
        // serviceZone.name() gives the enum constant's name, for example REAL.
        return new JSONObject()
            .putOpt(KEY_APP_KEY, appKey)
            .putOpt(KEY_STORE_CODE, storeCode)
            .putOpt(KEY_SERVICE_ZONE, serviceZone.name())
            ;
    }

    @Nullable
    public String toJsonPrettyString() {
        String jsonPrettyString = null;
        try {
            // The pretty form indents each level by two spaces. On JSONException the trace is
            // printed and null is returned, which toString then shows as "IapConfiguration: null".
            jsonPrettyString = toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonPrettyString;
    }

    @Nullable
    public String toJsonString() {
        String jsonString = null;
        try {
            // Compact single-line form, with the same null-on-failure rule.
            jsonString = toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    @Override
    public String toString() {
        return "IapConfiguration: " + toJsonPrettyString();
    }
}
