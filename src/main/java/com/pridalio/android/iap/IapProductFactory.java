/*
 * Turns a store product-details record into an IapProduct. It first reads title, ID, sequence and
 * type, then checks each with TextUtil.isEmpty and throws an IapException with DEVELOPER_ERROR at
 * the first one that fails. Only then does it fill the IapProduct builder.
 */
package com.pridalio.android.iap;

import android.support.annotation.NonNull;

import com.pridalio.android.iap.mobill.MobillProductDetails;
import com.pridalio.android.util.TextUtil;

/**
 * The utility class for creating new {@link IapProduct} instance.
 */
public class IapProductFactory {

    /**
     * Creates new {@link IapProduct} instance.
     *
     * @param productDetails The product details.
     * @return {@link IapProduct} instance.
     * @throws IapException An error occurred during the action.
     */
    @NonNull
    public static IapProduct newProduct(@NonNull MobillProductDetails productDetails) throws IapException {
        String productTitle = productDetails.getTitle();
        String productId = productDetails.getId();
        String productSequence = productDetails.getSequence();
        String productType = productDetails.getType();

        // The checks run in a fixed order, so a record with an empty title and an empty ID reports
        // only "Product title cannot be null or empty."
        if (TextUtil.isEmpty(productTitle)) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Product title cannot be null or empty.");
        }

        if (TextUtil.isEmpty(productId)) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Product Id cannot be null or empty.");
        }

        if (TextUtil.isEmpty(productSequence)) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Product sequence cannot be null or empty.");
        }

        if (TextUtil.isEmpty(productType)) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Product type cannot be null or empty.");
        }

        // The title fills both the title and the description, so every product made here has equal
        // values for the two. The activation flag is copied without any check.
        return new IapProduct.Builder().setProductId(productId)
                                       .setProductSequence(productSequence)
                                       .setProductType(productType)
                                       .setProductTitle(productTitle)
                                       .setProductDescription(productTitle)
                                       .setActivated(productDetails.isActivated())
                                       .build();
    }
}
