package com.pridalio.android.launching;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The core launching information of a project: whether the optional-field policy applies (then
 * the optional app details may be sent only as far as the user's policies allow).
 */
public class LaunchingInfo {

    private final String projectId;
    private final boolean optionalPolicyEnabled;

    LaunchingInfo(@NonNull String body) throws JSONException {
        JSONObject launching = new JSONObject(body).getJSONObject("launching");
        this.projectId = launching.getString("projectId");
        this.optionalPolicyEnabled = launching.getJSONObject("optionalPolicy").getBoolean("enable");
    }

    @NonNull
    public String getProjectId() {
        return projectId;
    }

    public boolean isOptionalPolicyEnabled() {
        return optionalPolicyEnabled;
    }
}
