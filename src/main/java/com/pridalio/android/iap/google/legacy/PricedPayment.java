/*
 * Adds required price text, price in micros and currency to the payment payload. All are read from
 * the same decoded JSON after PaymentInfo has taken its fields.
 */
package com.pridalio.android.iap.google.legacy;

import android.support.annotation.NonNull;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class PricedPayment extends PaymentInfo {

  @NonNull
  private final String price;

  private final long priceMicros;

  @NonNull
  private final String currency;

  public PricedPayment(@NonNull String secure) throws JSONException {
    // Decodes here rather than calling the parent's String constructor, so one JSONObject feeds
    // both super(payload) and the price fields.
    this(new JSONObject(new String(Base64.decode(secure, Base64.NO_WRAP))));
  }

  private PricedPayment(@NonNull JSONObject payload) throws JSONException {
    super(payload);
    // If any of the three keys is missing, JSONException is thrown and no object is built.
    this.price = payload.getString("price");
    this.priceMicros = payload.getLong("priceMicros");
    this.currency = payload.getString("currency");
  }

  @NonNull
  public String getPrice() {
    return this.price;
  }

  public long getPriceMicros() {
    return this.priceMicros;
  }

  @NonNull
  public String getCurrency() {
    return this.currency;
  }

}
