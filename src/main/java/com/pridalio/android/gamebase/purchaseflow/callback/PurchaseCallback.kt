/*
 * Marker interface that the purchase listeners extend so they share one type.
 */
package com.pridalio.android.gamebase.purchaseflow.callback

interface PurchaseCallback
