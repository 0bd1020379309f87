/*
 * Stand-in for Play services' OnCompleteListener (an AAR from Google's repository), not part of the
 * product.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
