/*
 * Checked exception holding a BillingResult. Its message joins the code and its description, so
 * code 1 gives "1:User canceled."
 */
package com.pridalio.android.iap.google.billing;

import android.support.annotation.NonNull;

public class BillingException extends Exception {

    private static final long serialVersionUID = -1035920662286062294L;
    private final BillingResult mResult;

    public BillingException(int response) {
        this(new BillingResult(response));
    }

    BillingException(@NonNull BillingResult result) {
        super(result.getCode() + ":" + result.getMessage());
        mResult = result;
    }

    public BillingResult getResult() {
        return mResult;
    }
}
