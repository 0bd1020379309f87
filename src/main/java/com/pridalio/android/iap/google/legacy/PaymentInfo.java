/*
 * Parses a Base64-encoded JSON payment payload into a payment sequence, an optional request time
 * and the user id nested under userSession. The String constructor decodes and parses, then hands
 * the JSONObject to the package-level constructor, which PricedPayment reuses for these shared
 * fields.
 */
package com.pridalio.android.iap.google.legacy;

import android.support.annotation.NonNull;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentInfo {

  @NonNull
  private final String paymentSeq;

  private final long requestTime;

  @NonNull
  private final UserSession userSession;

  public PaymentInfo(@NonNull String secure) throws JSONException {
    // Decoded bytes become text in the platform default charset. Bad Base64 throws
    // IllegalArgumentException, and bad JSON throws JSONException.
    this(new JSONObject(new String(Base64.decode(secure, Base64.NO_WRAP))));
  }

  PaymentInfo(@NonNull JSONObject payload) throws JSONException {
    this.paymentSeq = payload.getString("paymentSeq");
    // Only requestTime is optional. {"paymentSeq":"p1","userSession":{"userId":"u1"}} gives
    // requestTime 0, while a missing paymentSeq or userId throws.
    this.requestTime = payload.optLong("requestTime", 0L);
    this.userSession = new UserSession(payload.getJSONObject("userSession"));
  }

  @NonNull
  public String getPaymentSeq() {
    return this.paymentSeq;
  }

  public long getRequestTime() {
    return this.requestTime;
  }

  @NonNull
  public String getUserId() {
    return this.userSession.getUserId();
  }

  private static class UserSession {

    @NonNull
    private final String userId;

    UserSession(@NonNull JSONObject payload) throws JSONException {
      this.userId = payload.getString("userId");
    }

    @NonNull
    String getUserId() {
      return this.userId;
    }

  }

}
