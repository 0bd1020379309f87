/*
 * Holds the settings used to initialize the in-app purchase service: context, app key, store
 * codes, service zone and per-store extra data. Instances are made only through the nested
 * Builder, whose setters chain and whose build() checks the app key before passing its state to a
 * new configuration.
 */
package com.pridalio.android.toastgb.iap;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class for passing required data to initialize {@link ToastGbIap}.
 */
public class ToastGbIapConfiguration
{
    @NonNull
    private final Context mContext;

    @NonNull
    private final String mAppKey;

    @NonNull
    private final List<String> mStoreCodes;

    @NonNull
    private final ToastGbServiceZone mServiceZone;

    /**
     * Keyed by store code, and null unless the builder's setExtraData was called.
     */
    @Nullable
    private Map<String, Map<String, Object>> mExtraData;

    private ToastGbIapConfiguration(@NonNull final Context context,
                                    @NonNull final  String appKey,
                                    @NonNull final List<String> storeCodes,
                                    @NonNull final ToastGbServiceZone serviceZone,
                                    @Nullable final Map<String, Map<String, Object>> extraData)
    {
        mContext = context;
        mAppKey= appKey;
        mStoreCodes = storeCodes;
        mServiceZone = serviceZone;
        mExtraData = extraData;
    }

    @NonNull
    public static Builder newBuilder(@NonNull final Context context)
    {
        return new Builder(context);
    }

    @NonNull
    public String getAppKey()
    {
        return mAppKey;
    }

    @NonNull
    public Context getContext()
    {
        return mContext;
    }

    @Nullable
    public  Map<String, Map<String, Object>> getExtraData()
    {
        return mExtraData;
    }

    @NonNull
    public ToastGbServiceZone getServiceZone()
    {
        return mServiceZone;
    }

    /**
     * Order follows the builder's HashSet iteration, not the order in which stores were added.
     */
    @NonNull
    public List<String> getStoreCodes()
    {
        return mStoreCodes;
    }

    public static class Builder
    {
        @NonNull
        private final Context mContext;

        /**
         * A set, so adding the same store code twice keeps one entry, with codes compared
         * case-sensitively.
         */
        @NonNull
        private final Set<String> mStoreCodes;

        @NonNull
        private ToastGbServiceZone mServiceZone;

        @Nullable
        private String mAppKey;

        @Nullable
        private Map<String, Map<String, Object>> mExtraData;

        private Builder(@NonNull final Context context)
        {
            mContext = context;
            mStoreCodes = new HashSet<>();
            // REAL is the zone used when setServiceZone is never called.
            mServiceZone = ToastGbServiceZone.REAL;
        }

        @NonNull
        public Builder addStore(@NonNull final String storeCode)
        {
            mStoreCodes.add(storeCode);
            return this;
        }

        @NonNull
        public Builder addStores(@NonNull final List<String> storeCodes)
        {
            mStoreCodes.addAll(storeCodes);
            return this;
        }

        @NonNull
        public ToastGbIapConfiguration build()
        {
            // Only the app key is validated, so an empty store list and null extra data pass
            // through.
            Validate.notNullOrEmpty(mAppKey, "App key cannot be null or empty.");
            // The store codes are copied into a new list, while the extra-data map is handed over
            // as the same object.
            return new ToastGbIapConfiguration(mContext, mAppKey, new ArrayList<>(mStoreCodes), mServiceZone, mExtraData);
        }

        @NonNull
        public Builder setAppKey(@NonNull final String appKey)
        {
            mAppKey = appKey;
            return this;
        }

        @NonNull
        public Builder setExtraData(@NonNull String storeCode, @Nullable Map<String, Object>extraData)
        {
            // Created lazily so a configuration built without extra data reports null.
            if (mExtraData == null) {
                mExtraData = new HashMap<>();
            }
            // A second call for the same store code replaces the earlier map, and a null map is
            // stored as a value.
            mExtraData.put(storeCode, extraData);
            return this;
        }

        @NonNull
        public Builder setServiceZone(@NonNull final ToastGbServiceZone serviceZone)
        {
            mServiceZone = serviceZone;
            return this;
        }
    }
}
