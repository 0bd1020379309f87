/*
 * Wraps a user's properties as a Gamebase profile whose "id" is always kept as a String, so
 * getUserId can safely cast it.
 */
package com.pridalio.android.gamebase.auth.twitter;

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Map;

public class TwitterProfile extends AuthProviderProfile {

    public TwitterProfile(String userId) {
        put("id", userId);
    }

    public TwitterProfile(Map<String, Object> properties) {
        super(properties);

        // Makes userId be a String value.
        if (properties.get("id") != null) {
            // A numeric id such as 12345 is stored as "12345".
            put("id", String.valueOf(properties.get("id")));
        }
    }

    @Override
    public String getUserId() {
        String userId = null;

        // Returns null when the map has no "id" entry.
        if (get("id") == null) {
            Logger.d("AuthTwitterProfile", "UserId is null");
        } else {
            userId = (String) get("id");
        }

        return userId;
    }
}
