/*
 * Parses a product-details JSON string into fixed price, product id, type and title fields,
 * keeping the parsed object so toString can print it indented.
 */
package com.pridalio.android.iap.onestore.client.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails {
	private final String price;
	private final String productId;
	private final String type;
	private final String title;

	private JSONObject json;

	ProductDetails(@NonNull String productDetails) throws JSONException {
		json = new JSONObject(productDetails);
		// getString throws JSONException when price, productId or type is absent, so construction
		// fails; title uses optString, which returns an empty string instead.
		price = json.getString("price");
		productId = json.getString("productId");
		type = json.getString("type");
		title = json.optString("title");
	}

	@Override
	public String toString() {
		String string;
		try {
			// Indents by two spaces; on failure it falls back to Object's default string.
			string = json.toString(2);
		} catch (JSONException e) {
			e.printStackTrace();
			string = super.toString();
		}
		return string;
	}

	@NonNull
	public String getPrice() {
		return price;
	}

	@NonNull
	public String getProductId() {
		return productId;
	}

	@NonNull
	public String getType() {
		return type;
	}

	@Nullable
	public String getTitle() {
		return title;
	}
}
