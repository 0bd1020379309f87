/*
 * Starts the purchase intent passed in the "purchaseIntent" extra and relays its outcome as a
 * local broadcast with RESPONSE_INTENT_ACTION. The broadcast carries the response code, the
 * purchase data and the purchase signature under the three RESPONSE keys. A canceled result
 * becomes a user-canceled result with no data or signature. Any other result takes its code from
 * ResponseParser and its two strings from the returned intent. The activity finishes after any
 * result, and the responded flag lets onDestroy send a fallback cancel only when no result was
 * handled.
 */
package com.pridalio.android.iap.onestore.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.LocalBroadcastManager;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;

public class ProxyPurchaseActivity extends Activity
{
    static final String RESPONSE_INTENT_ACTION        = "proxy_one_store_purchase_activity_response_intent_action";

    /**
     * Receivers read the broadcast with these keys; the data and signature values may be null.
     */
    static final String RESPONSE_CODE_KEY             = "response_code_key";
    static final String RESPONSE_PURCHASE_DATA_KEY    = "response_purchase_data_key";
    static final String RESPONSE_PURCHASE_SIGNATURE_KEY
                                                      = "response_purchase_signature_key";

    /**
     * Extra names read from the intent returned by the purchase screen.
     */
    private static final String PURCHASE_DATA_EXTRA       = "purchaseData";
    private static final String PURCHASE_SIGNATURE_EXTRA  = "purchaseSignature";

    private static final int REQUEST_CODE             = 100;

    /**
     * Set once any result arrives, so onDestroy broadcasts a cancel only when no result was
     * handled.
     */
    private boolean responded = false;

    private void sendResult(@NonNull OneStoreResult oneStoreResult,
                            @Nullable String purchaseData,
                            @Nullable String purchaseSignature) {

        Intent intent = new Intent(RESPONSE_INTENT_ACTION);
        intent.putExtra(RESPONSE_CODE_KEY, oneStoreResult.getResponseCode());
        intent.putExtra(RESPONSE_PURCHASE_DATA_KEY, purchaseData);
        intent.putExtra(RESPONSE_PURCHASE_SIGNATURE_KEY, purchaseSignature);

        LocalBroadcastManager.getInstance(ProxyPurchaseActivity.this).sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        if (requestCode == REQUEST_CODE) {

            OneStoreResult oneStoreResult;
            String purchaseData = null;
            String purchaseSignature = null;

            if (responseCode == RESULT_CANCELED) {
                oneStoreResult = OneStoreResult.RESULT_USER_CANCELED;
            } else {
                oneStoreResult = ResponseParser.fromIntent(data);
                // When the returned intent is null, the result code still comes from
                // ResponseParser and both strings stay null.
                if (data != null) {
                    purchaseData = data.getStringExtra(PURCHASE_DATA_EXTRA);
                    purchaseSignature = data.getStringExtra(PURCHASE_SIGNATURE_EXTRA);
                }
            }
            // Broadcast even when the data and signature are null, so listeners always get the
            // response code.
            sendResult(oneStoreResult, purchaseData, purchaseSignature);
        }
        responded = true;
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance gets the result of the purchase screen that the first one started.
        if (savedInstanceState == null) {
            startActivityForResult(getIntent().<Intent>getParcelableExtra("purchaseIntent"),
                                   REQUEST_CODE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destruction without any result, and not to be recreated, is reported as a user cancel
        // with no purchase data.
        if (!responded && !isChangingConfigurations()) {
            sendResult(OneStoreResult.RESULT_USER_CANCELED, null, null);
        }
    }
}
