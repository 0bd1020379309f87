/*
 * Declares an empty class marked @Keep so that code shrinking neither removes nor renames it.
 */
package com.pridalio.android.gamebase.purchase.onestore

import android.support.annotation.Keep

@Keep
class PurchaseOnestore
