package com.pridalio.android.gamebase.base.auth;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * An unmodified provider profile information.
 */
public abstract class AuthProviderProfile {
    /**
     * The reference is final but the map is mutable through put and putAll. It is null only when
     * null is passed to the Map constructor.
     */
    public final Map<String, Object> attributes;

    public AuthProviderProfile() {
        this.attributes = new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    public AuthProviderProfile(@NonNull Object source) {
        Map<String, Object> tmpAttributes;

        // A JSON round trip turns any object's fields into a map. Gson reads JSON numbers back as
        // Double, so an int field comes back as e.g. 3.0.
        try {
            Gson gson = new GsonBuilder().create();
            tmpAttributes = gson.fromJson(gson.toJson(source), Map.class);
        } catch (Exception e) {
            Logger.e("AuthProviderProfile", "Exception occured when parsing the object with json.\n" + e.toString());
            // Any serialization failure leaves an empty map, so this constructor never yields null
            // attributes.
            tmpAttributes = new HashMap<>();
        }

        this.attributes = tmpAttributes;
    }

    /**
     * Instantiates a new auth provider infomation.
     *
     * @param attributes the attributes
     */
    public AuthProviderProfile(Map<String, Object> attributes) {
        // Keeps the caller's map itself, so later put or putAll calls are seen through both
        // references.
        this.attributes = attributes;
    }

    /**
     * Gets the attribute value for the given key.
     *
     * @param key the attribute name
     * @return the attribute value
     */
    public Object get(String key) {
        return attributes.get(key);
    }

    /**
     * Update the given attribute.
     *
     * @param key    the attribute name
     * @param value  the attribute object
     */
    public void put(String key, Object value) {
        attributes.put(key, value);
    }

    /**
     * putAll the AuthProviderProfiles.
     *
     * @param attributes the other attributes
     */
    public void putAll(Map<String, Object> attributes) {
        this.attributes.putAll(attributes);
    }

    /**
     * Gets the id (A unique userID like GoogleUserId, TwitterUserId).
     *
     * @return the user id
     */
    public abstract String getUserId();

    /**
     * Create a JSONString from the AuthProviderProfiles.
     *
     * @return result of this method
     */
    public String toJsonString() {
        String resultJsonString;

        if (attributes != null) {
            // Nests the attributes under one key, e.g. {"a":1} becomes {"information":{"a":1}}.
            HashMap<String, Object> wrapDic = new HashMap<String, Object>() {{
                this.put("information", attributes);
            }};

            try {
                resultJsonString = JsonUtil.toJSONString(wrapDic);
            } catch (JSONException e) {
                // Returns null on serialization failure, so callers must handle null.
                resultJsonString = null;
            }

        } else {
            resultJsonString = null;
        }

        return resultJsonString;
    }

    /**
     * Create a JSONString from the AuthProviderProfiles with Flatten Structure.
     *
     * @return result of this method
     */
    public String toJsonStringWithFlat() {
        String result;

        try {
            // Same content as toJsonString but without the "information" wrapper.
            result = JsonUtil.toJSONString(attributes);
        } catch (JSONException e) {
            result = null;
        }

        return result;
    }

    @Override
    @SuppressWarnings("all")
    public String toString() {
        return attributes == null ? null : attributes.toString();
    }
}
