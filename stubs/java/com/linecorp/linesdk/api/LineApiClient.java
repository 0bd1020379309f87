/*
 * Stand-in for the LINE SDK, not part of the product: the API client, answering from the
 * stand-in's sign-in state of its channel.
 */
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.LineStandInSession;

public class LineApiClient {
    private final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    /** Null when nobody is signed in on this channel. */
    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        LineAccessToken token = LineStandInSession.currentToken(channelId);
        // Where the LINE SDK answers a missing cached token with an error response, this stub
        // gives null.
        return token == null ? null : LineApiResponse.createAsSuccess(token);
    }

    public LineApiResponse<LineAccessToken> refreshAccessToken() {
        if (LineStandInSession.currentToken(channelId) == null) {
            return notSignedIn();
        }
        // The new token is made locally, where the LINE SDK asks LINE's server for it.
        return LineApiResponse.createAsSuccess(LineStandInSession.issueToken(channelId));
    }

    public LineApiResponse<LineCredential> verifyToken() {
        LineAccessToken token = LineStandInSession.currentToken(channelId);
        if (token == null) {
            return notSignedIn();
        }
        return LineApiResponse.createAsSuccess(new LineCredential(token));
    }

    public LineApiResponse<LineProfile> getProfile() {
        LineProfile profile = LineStandInSession.profile(channelId);
        if (profile == null) {
            return notSignedIn();
        }
        return LineApiResponse.createAsSuccess(profile);
    }

    public LineApiResponse<?> logout() {
        if (LineStandInSession.currentToken(channelId) == null) {
            return notSignedIn();
        }
        LineStandInSession.signOut(channelId);
        return LineApiResponse.createAsSuccess(null);
    }

    private static <T> LineApiResponse<T> notSignedIn() {
        return LineApiResponse.createAsError(LineApiResponseCode.SERVER_ERROR, new LineApiError("not signed in"));
    }
}
