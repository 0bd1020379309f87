/*
 * Represents one log record as a map keyed by fixed strings, plus an optional map of user fields.
 * An entry is made either through the Builder, which supplies defaults and checks its values in
 * build(), or from a logger-library entry through the internal constructor. Both constructors fill
 * the same keys and stamp createTime from the system clock. The getters cast the map values back
 * to their types, and toString renders the map as indented JSON.
 */
package com.pridalio.android.gamebase.toastlogger.data

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.Preconditions
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

class LogEntry {

    companion object {

        fun newBuilder(): Builder {
            return Builder()
        }
    }

    /**
     * Keys are "logType", "logLevel", "body", "createTime" and "transactionID", and the typed
     * getters read them back by these names, so a renamed key must change in both places.
     */
    private val mData: MutableMap<String, Any?>
    /**
     * Null until a field is set; it takes the Builder's map by reference, so later changes through
     * that builder reach this entry.
     */
    private var mUserField: MutableMap<String, Any?>?

    private constructor(builder: Builder) {
        mData = HashMap<String, Any?>()
        mData["logType"] = builder.mLogType
        mData["logLevel"] = builder.mLogLevel
        mData["body"] = builder.mLogMessage
        // Taken when the entry is constructed; entries built from one builder get their own times
        // but share its transaction id.
        mData["createTime"] = System.currentTimeMillis()
        mData["transactionID"] = builder.mTransactionId
        mUserField = builder.mUserField
    }

    internal constructor(log: com.pridalio.android.logger.LogEntry) {
        mData = HashMap<String, Any?>()
        mData["logType"] = log.logType
        // Converted to this module's LogLevel so that the cast in getLogLevel holds for both
        // construction paths.
        mData["logLevel"] = log.logLevel.toGbLogLevel()
        mData["body"] = log.logMessage
        mData["createTime"] = System.currentTimeMillis()
        mData["transactionID"] = log.transactionId
        mUserField = log.userFields
    }

    internal val allData: Map<String, Any?>
        get() = mData

    val createTime: Long
        get() = mData["createTime"] as Long

    internal fun getData(key: String): Any? {
        return mData[key]
    }

    fun getLogLevel(): LogLevel {
        return mData["logLevel"] as LogLevel
    }

    fun getLogMessage(): String {
        return mData["body"] as String
    }

    fun getLogType(): String {
        return mData["logType"] as String
    }

    fun getTransactionId(): String {
        return mData["transactionID"] as String
    }

    /**
     * Returns null when the key is null or no user fields exist yet.
     */
    fun getUserField(key: String?): Any? {
        return if (mUserField != null && key != null) mUserField?.get(key) else null
    }

    fun getUserFields(): Map<String, Any?>? {
        return mUserField
    }

    /**
     * A null key or value is ignored, and the map is created on first use.
     */
    fun setUserField(key: String?, value: Any?) {
        if (key != null && value != null) {
            if (mUserField == null) {
                mUserField = HashMap<String, Any?>()
            }
            mUserField!![key] = value
        }
    }

    /**
     * Existing keys are overwritten by putAll; a null or empty map changes nothing.
     */
    fun setUserFields(fields: Map<String, Any?>?) {
        if (fields != null && fields.isNotEmpty()) {
            if (mUserField == null) {
                mUserField = HashMap<String, Any?>()
            }
            mUserField!!.putAll(fields)
        }
    }

    /**
     * Replaces the LogLevel object with its name and adds userFields only when present, because
     * putOpt skips null values; on JSONException it falls back to Object.toString.
     */
    override fun toString(): String {
        try {
            return JSONObject(mData)
                    .putOpt("logLevel", getLogLevel().name)
                    .putOpt("userFields", mUserField?.let { JsonUtil.toJSONObject(it) as JSONObject })
                    .toString(2)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return super.toString()
    }

    /**
     * Defaults are type "NORMAL", level NONE, an empty message and a new random UUID for each
     * builder; setters ignore null input, and empty input for type and id, so these defaults stay.
     */
    class Builder {
        var mLogType: String? = "NORMAL"
        var mLogLevel: LogLevel? = com.pridalio.android.logger.LogLevel.NONE.toGbLogLevel()
        var mLogMessage: String? = ""
        var mUserField: MutableMap<String, Any?>? = null
        var mTransactionId: String? = UUID.randomUUID().toString()

        /**
         * The setters cannot store null, so these checks fail only when the public fields are
         * assigned directly.
         */
        fun build(): LogEntry {
            Preconditions.checkNotNullOrEmpty(mLogType, "Log type cannot be null or empty.")
            Preconditions.checkNotNull(mLogLevel, "Log level cannot be null.")
            Preconditions.checkNotNull(mLogMessage, "Log message cannot be null.")
            Preconditions.checkNotNullOrEmpty(mTransactionId, "Log transaction id cannot be null or empty.")
            return LogEntry(this)
        }

        fun setLogLevel(logLevel: LogLevel?): Builder {
            if (logLevel != null) {
                mLogLevel = logLevel
            }
            return this
        }

        fun setLogMessage(logMessage: String?): Builder {
            if (logMessage != null) {
                mLogMessage = logMessage
            }
            return this
        }

        fun setLogType(logType: String?): Builder {
            if (logType != null && !logType.isEmpty()) {
                mLogType = logType
            }
            return this
        }

        fun setTransactionId(transactionId: String?): Builder {
            if (transactionId != null && !transactionId.isEmpty()) {
                mTransactionId = transactionId
            }
            return this
        }

        fun setUserField(key: String?, value: Any?): Builder {
            if (key != null && value != null) {
                if (mUserField == null) {
                    mUserField = HashMap<String, Any?>()
                }
                mUserField!![key] = value
            }
            return this
        }

        fun setUserFields(fields: Map<String, Any?>?): Builder {
            if (fields != null && fields.isNotEmpty()) {
                if (mUserField == null) {
                    mUserField = HashMap<String, Any?>()
                }
                mUserField!!.putAll(fields)
            }
            return this
        }
    }
}
