/*
 * Stand-in for the LINE SDK, not part of the product: the sign-in screen. It signs the device's LINE
 * account in on the channel with a new token as soon as it is created and finishes with the result;
 * a test may ask for the next sign-in to end in a cancel or an error instead.
 */
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineStandInSession;

public class LineAuthenticationActivity extends Activity {
    static final String EXTRA_CHANNEL_ID = "channelId";
    static final String EXTRA_RESPONSE_CODE = "responseCode";
    static final String EXTRA_ERROR_MESSAGE = "errorMessage";

    private static volatile LineApiResponseCode nextOutcome = LineApiResponseCode.SUCCESS;

    /** The outcome of the next sign-in (SUCCESS again after it). */
    public static void answerNextLoginWith(LineApiResponseCode outcome) {
        nextOutcome = outcome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String channelId = getIntent().getStringExtra(EXTRA_CHANNEL_ID);
        LineApiResponseCode outcome = nextOutcome;
        nextOutcome = LineApiResponseCode.SUCCESS;

        Intent result = new Intent();
        result.putExtra(EXTRA_CHANNEL_ID, channelId);
        result.putExtra(EXTRA_RESPONSE_CODE, outcome.name());
        if (outcome == LineApiResponseCode.SUCCESS) {
            LineStandInSession.signIn(channelId);
            setResult(RESULT_OK, result);
        } else if (outcome == LineApiResponseCode.CANCEL) {
            setResult(RESULT_CANCELED, result);
        } else {
            result.putExtra(EXTRA_ERROR_MESSAGE, "sign-in failed");
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }
}
