package com.pridalio.android.gamebase.toastlogger

import android.support.annotation.Keep

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The LoggerConfiguration class has configuration settings for Toast Logger.
 * This can be used to individually specify certain configuration elements.
 */
class LoggerConfiguration private constructor(appKey: String, enableCrashReporter: Boolean, zoneType: String) : ValueObject() {

    /** The TOAST application key. */
    val appKey: String = appKey

    /** Whether to enable Crash Report. True by default. */
    val enableCrashReporter: Boolean = enableCrashReporter

    /** Zone type. 'real' by default. */
    val zoneType: String = zoneType

    /**
     * Builder class for Toast logger that has configuration settings.
     *
     * @param appKey The TOAST application key.
     * @param enableCrashReporter Whether to enable Crash Report.
     */
    @Keep
    data class Builder(private val appKey: String, private val enableCrashReporter: Boolean) {

        /**
         * Because zoneType lives in the body rather than the primary constructor, the data class
         * equals, hashCode, toString and copy all ignore it.
         */
        private var zoneType = "real"

        /**
         * The primary constructor runs first and sets "real", so this assignment is what replaces
         * the default.
         */
        constructor(appKey: String, enableCrashReporter: Boolean, zoneType: String) : this(appKey, enableCrashReporter) {
            this.zoneType = zoneType
        }

        /**
         * Creates a LoggerConfiguration instance.
         *
         * @return Logger Configuration instance.
         */
        fun build(): LoggerConfiguration {
            return LoggerConfiguration(this.appKey, this.enableCrashReporter, this.zoneType)
        }

        /**
         * Define Zone Type.
         *
         * @param zoneType Zone type. Default value is 'real'.
         */
        fun setZoneType(zoneType: String): Builder {
            // Changes this builder and returns it for chaining, so a later build() picks up the
            // new zone.
            this.zoneType = zoneType
            return this
        }
    }

    companion object {

        /**
         * Create a Builder used to construct a LoggerConfiguration.
         *
         * @param appKey The TOAST application key.
         * @param enableCrashReporter Whether to enable Crash Report. True by default.
         * @return Logger Configuration builder.
         */
        @JvmStatic
        @Keep
        @JvmOverloads
        fun newBuilder(appKey: String, enableCrashReporter: Boolean = true): Builder {
            // zoneType stays "real" here. @JvmOverloads also gives Java callers a one-argument
            // overload with crash reporting on.
            return Builder(appKey, enableCrashReporter)
        }
    }
}
