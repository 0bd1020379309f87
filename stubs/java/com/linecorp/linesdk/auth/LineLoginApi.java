/*
 * Stand-in for the LINE SDK, not part of the product: opens the stand-in sign-in screen and reads
 * its result back.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineStandInSession;

public final class LineLoginApi {
    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId) {
        Intent intent = new Intent(context, LineAuthenticationActivity.class);
        intent.putExtra(LineAuthenticationActivity.EXTRA_CHANNEL_ID, channelId);
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null,
                    new LineApiError("Callback intent is null"));
        }
        String code = intent.getStringExtra(LineAuthenticationActivity.EXTRA_RESPONSE_CODE);
        if (code == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null,
                    new LineApiError("Authentication result is not found."));
        }
        LineApiResponseCode responseCode = LineApiResponseCode.valueOf(code);
        if (responseCode != LineApiResponseCode.SUCCESS) {
            String message = intent.getStringExtra(LineAuthenticationActivity.EXTRA_ERROR_MESSAGE);
            return new LineLoginResult(responseCode, null, null, message == null ? null : new LineApiError(message));
        }
        String channelId = intent.getStringExtra(LineAuthenticationActivity.EXTRA_CHANNEL_ID);
        LineAccessToken token = LineStandInSession.currentToken(channelId);
        return new LineLoginResult(responseCode, LineStandInSession.profile(channelId),
                token == null ? null : new LineCredential(token), null);
    }
}
