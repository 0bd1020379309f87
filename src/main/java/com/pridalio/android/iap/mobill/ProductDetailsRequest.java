package com.pridalio.android.iap.mobill;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builds the GET URL for an app's product list, for example
 * <base>/sdk/v2.0/products/<appId>?target=USE.
 */
class ProductDetailsRequest extends AbstractGetRequest {
    private static final String API_VERSION = "v2.0";

    private final URL productUrl;

    /**
     * All args constructor.
     *
     * @param baseUrl       The base API gateway URL
     * @param userKey       The key passed to the base request
     * @param appId         The app ID
     * @param usingStatus   A flag indicating whether the returned product is using or not.
     *                      If true, only products in use is returned; if false, products not in use are also returned.
     * @throws MalformedURLException when {@code baseUrl} is malformed
     */
    ProductDetailsRequest(@NonNull URL baseUrl, @NonNull String userKey,
                          @NonNull String appId, boolean usingStatus)
            throws MalformedURLException {
        super(userKey);

        // appendPath encodes each segment, so an appId holding "/" or spaces stays one encoded
        // segment instead of adding path levels.
        Uri.Builder builder = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath(API_VERSION)
                .appendPath("products")
                .appendPath(appId);

        // "USE" limits the list to products in use; "ALL" also returns inactive ones.
        String status = usingStatus ? "USE" : "ALL";

        Uri uri = builder.appendQueryParameter("target", status).build();

        // The Uri is converted to a URL once here, so a malformed base fails in the constructor
        // and not in getUrl.
        this.productUrl = new URL(uri.toString());
    }

    @Override
    @NonNull
    public URL getUrl() {
        return productUrl;
    }
}
