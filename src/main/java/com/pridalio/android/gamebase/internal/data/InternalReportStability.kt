/*
 * Bundles the alpha, beta and real LaunchingStability values into one value object.
 */
package com.pridalio.android.gamebase.internal.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.launching.data.LaunchingStability

data class InternalReportStability(
    val alpha: LaunchingStability, // 알파
    val beta: LaunchingStability, // 베타
    val real: LaunchingStability, // 리얼
) : ValueObject() {
    /**
     * Prints as JSON via toJsonString, not the data-class form.
     */
    override fun toString(): String {
        return toJsonString()
    }
}
