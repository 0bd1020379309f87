/*
 * Starts the login intent passed in the "loginIntent" extra and relays its outcome as a local
 * broadcast with RESPONSE_INTENT_ACTION. The broadcast carries the response code under
 * RESPONSE_CODE_KEY. A canceled result becomes a user-canceled result, and any other result is
 * read from the returned intent by ResponseParser. The activity finishes after any result, and the
 * responded flag lets onDestroy send a fallback cancel only when no result was handled.
 */
package com.pridalio.android.iap.onestore.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.LocalBroadcastManager;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;

public class ProxyLoginActivity extends Activity
{
    static final String RESPONSE_INTENT_ACTION      = "proxy_one_store_login_activity_response_intent_action";

    static final String RESPONSE_CODE_KEY           = "response_code_key";

    /**
     * onActivityResult relays only results carrying this code.
     */
    private static final int REQUEST_CODE           = 100;

    /**
     * Set once any result arrives, even one with a different request code, so onDestroy does not
     * broadcast a second time.
     */
    private boolean responded = false;

    private void sendResult(@NonNull OneStoreResult oneStoreResult) {
        Intent intent = new Intent(RESPONSE_INTENT_ACTION);
        intent.putExtra(RESPONSE_CODE_KEY, oneStoreResult.getResponseCode());
        LocalBroadcastManager.getInstance(ProxyLoginActivity.this).sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        if (requestCode == REQUEST_CODE) {
            final OneStoreResult oneStoreResult;
            if (responseCode == RESULT_CANCELED) {
                oneStoreResult = OneStoreResult.RESULT_USER_CANCELED;
            } else {
                oneStoreResult = ResponseParser.fromIntent(data);
                try {
                    // Waits 500 ms on the calling thread before broadcasting a non-canceled
                    // result; an interrupt is only printed and the result is still sent.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            sendResult(oneStoreResult);
        }
        responded = true;
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance gets the result of the login screen that the first one started.
        if (savedInstanceState == null) {
            startActivityForResult(getIntent().<Intent>getParcelableExtra("loginIntent"), REQUEST_CODE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the activity is destroyed before any result arrives, and not to be recreated, listeners
        // still get a user-canceled broadcast.
        if (!responded && !isChangingConfigurations()) {
            sendResult(OneStoreResult.RESULT_USER_CANCELED);
        }
    }
}
