// Stand-in for the Ongate SDK (not obtainable), not part of the product: the set-up of Ongate.initialize.
package com.nhn.android.ongate;

import android.content.Context;

public class OngateConfiguration {
    private final Context mContext;
    private final String mAppId;
    private final String mUserId;
    private final OngateServiceZone mServiceZone;

    private OngateConfiguration(Builder builder) {
        mContext = builder.mContext;
        mAppId = builder.mAppId;
        mUserId = builder.mUserId;
        mServiceZone = builder.mServiceZone;
    }

    public static Builder newBuilder(Context context, String appId, String userId) {
        return new Builder(context, appId, userId);
    }

    public Context getContext() {
        return mContext;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getUserId() {
        return mUserId;
    }

    public OngateServiceZone getServiceZone() {
        return mServiceZone;
    }

    public static class Builder {
        private final Context mContext;
        private final String mAppId;
        private final String mUserId;
        private OngateServiceZone mServiceZone = OngateServiceZone.REAL;

        Builder(Context context, String appId, String userId) {
            mContext = context;
            mAppId = appId;
            mUserId = userId;
        }

        public Builder setServiceZone(OngateServiceZone serviceZone) {
            mServiceZone = serviceZone;
            return this;
        }

        public OngateConfiguration build() {
            return new OngateConfiguration(this);
        }
    }
}
