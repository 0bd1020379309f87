// Stand-in for the Ongate SDK (not obtainable), not part of the product: the answer to a catalog query.
package com.nhn.android.ongate;

import java.util.List;

public interface OngateProductDetailsCallback {
    void onProductDetailsResponse(OngateResult result, List<OngateProduct> products);
}
