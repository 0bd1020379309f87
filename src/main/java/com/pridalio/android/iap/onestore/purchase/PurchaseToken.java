/*
 * Parses a JSON token with three required string fields, decodes two of them from hex, and uses
 * the third to check an identifier.
 */
package com.pridalio.android.iap.onestore.purchase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.security.Hash;

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseToken {

    private static final String SEQ_KEY = "pS";
    private static final String PAYLOAD_KEY = "p";
    private static final String SIGNATURE_KEY = "uId";

    private final String encodedSeq;
    private final String encodedPayload;
    private final String signatureMd5;

    public PurchaseToken(@NonNull String tokenString) throws JSONException {
        this(new JSONObject(tokenString));
    }

    /**
     * getString throws JSONException when a key is missing, so a token lacking any field cannot be
     * built.
     */
    private PurchaseToken(@NonNull JSONObject json) throws JSONException {
        encodedSeq = json.getString(SEQ_KEY);
        encodedPayload = json.getString(PAYLOAD_KEY);
        signatureMd5 = json.getString(SIGNATURE_KEY);
    }

    @Nullable
    private static String decodeHex(@NonNull String hex) {
        String decoded = null;
        try {
            decoded = new BigInteger(hex, 16).toString();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return decoded;
    }

    @Nullable
    public String getSeq() {
        return decodeHex(encodedSeq);
    }

    public boolean verifySignature(@NonNull String id) {
        // An empty stored value never verifies; the MD5 comparison ignores case.
        return !TextUtils.isEmpty(signatureMd5) && signatureMd5.equalsIgnoreCase(Hash.md5(id));
    }

    @Nullable
    public String getPayload() {
        return decodeHex(encodedPayload);
    }
}
