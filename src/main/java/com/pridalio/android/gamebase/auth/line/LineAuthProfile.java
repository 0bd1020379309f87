package com.pridalio.android.gamebase.auth.line;

import android.net.Uri;

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

/**
 * Line Authenticator profile.
 */
public class LineAuthProfile extends AuthProviderProfile {
    /**
     * The id of the logged in user.
     */
    private String userId;
    private String displayName;
    private Uri pictureUrl;
    private String statusMessage;

    /**
     * Constructor
     *
     * @param userId        The id of the logged in user.
     * @param displayName   Display Name
     * @param pictureUrl    Picture URL
     * @param statusMessage Status message
     */
    LineAuthProfile(String userId, String displayName, Uri pictureUrl, String statusMessage) {
        this.userId = userId;
        // Each value is also put into the base profile under a fixed key, so it can be read by key
        // as well as through the getters.
        put("userId", userId);

        this.displayName = displayName;
        put("displayName", displayName);

        this.pictureUrl = pictureUrl;
        // The picture URL is stored under its key as a Uri, not as a string.
        put("pictureUrl", pictureUrl);

        this.statusMessage = statusMessage;
        put("statusMessage", statusMessage);
    }

    /**
     * Get Display Name.
     *
     * @return Display Name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Get Picture URL.
     *
     * @return Picture URL
     */
    public Uri getPictureUrl() {
        return pictureUrl;
    }

    /**
     * Get Status message.
     *
     * @return Status message
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Get the id of the logged in user.
     *
     * @return The id of the logged in user.
     */
    @Override
    public String getUserId() {
        return userId;
    }
}
