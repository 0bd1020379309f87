/*
 * Stand-in for the LINE SDK, not part of the product: the sign-in state the stand-in keeps per
 * channel (the real SDK keeps it on the device). The device's LINE account (its profile) is made on
 * the first sign-in; each sign-in makes a new token, and logout ends it.
 */
package com.linecorp.linesdk;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LineStandInSession {
    public static final long EXPIRES_IN_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private static final Map<String, LineAccessToken> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, LineProfile> PROFILES = new ConcurrentHashMap<>();

    private LineStandInSession() {
    }

    /** Signs the device's LINE account in on the channel with a fresh token. */
    public static LineCredential signIn(String channelId) {
        if (!PROFILES.containsKey(channelId)) {
            String userId = "U" + UUID.randomUUID().toString().replace("-", "");
            PROFILES.put(channelId, new LineProfile(userId, "LINE user " + userId.substring(1, 7), null, null));
        }
        return new LineCredential(issueToken(channelId));
    }

    public static LineAccessToken issueToken(String channelId) {
        LineAccessToken token = new LineAccessToken(UUID.randomUUID().toString(), EXPIRES_IN_MILLIS,
                System.currentTimeMillis());
        TOKENS.put(channelId, token);
        return token;
    }

    public static LineAccessToken currentToken(String channelId) {
        return TOKENS.get(channelId);
    }

    /** The profile of the signed-in account, or null when nobody is signed in. */
    public static LineProfile profile(String channelId) {
        return TOKENS.containsKey(channelId) ? PROFILES.get(channelId) : null;
    }

    /** The LINE user a token was issued to, or null (how LINE's server answers a token check). */
    public static String userIdForToken(String accessToken) {
        for (Map.Entry<String, LineAccessToken> entry : TOKENS.entrySet()) {
            if (entry.getValue().getAccessToken().equals(accessToken)) {
                LineProfile profile = profile(entry.getKey());
                return profile == null ? null : profile.getUserId();
            }
        }
        return null;
    }

    public static void signOut(String channelId) {
        TOKENS.remove(channelId);
    }
}
