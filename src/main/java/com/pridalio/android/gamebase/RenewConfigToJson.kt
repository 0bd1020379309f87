/*
 * Serializes a renew configuration to JSON and removes accountPassword; a null configuration or
 * any conversion failure is caught and yields an empty JSONObject instead.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import org.json.JSONObject

internal object RenewConfigToJson {
    /**
     * @return password 가 지워진 json object
     */
    fun toJsonWithoutPassword(configuration: TransferAccountRenewConfiguration?): JSONObject {
        return try {
            JSONObject(configuration!!.toJsonString()).also {
                it.remove("accountPassword")
            }
        } catch (ignored: Exception) {
            JSONObject()
        }
    }
}
