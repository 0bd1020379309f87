/*
 * Keeps one push adapter and sends push queries and registrations to it, telling listeners about
 * registration results. At construction it picks a push type: the configured one if its
 * implementation class loads, otherwise the first type that loads. It then creates and initializes
 * the adapter, swallowing any failure, so the adapter may stay null. queryPush and registerPush
 * first check state and hand any failure to the caller's callback before they reach the adapter.
 * Listeners live in a copy-on-write set, so they can be added or removed while results are being
 * sent out.
 */
package com.pridalio.android.gamebase.toastpush

import android.app.Activity
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ProviderException
import com.pridalio.android.gamebase.base.Utility
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.PushProvider
import com.pridalio.android.gamebase.internal.BaseLaunchingInfoListener
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.push.callback.PushCallbackBase
import com.pridalio.android.gamebase.push.callback.PushConfigurationCallback
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArraySet

class ToastPushManager(
    activity: Activity,
    pushTypeByConfiguration: String,
    private val initSettings: GamebaseToastPushInitSettings,
) : BaseLaunchingInfoListener() {
    private val tag: String = "GamebaseToastPush"
    private val className: String = "com.pridalio.android.gamebase.toastpush.GamebaseToastPush"
    /**
     * A copy-on-write set lets addListener or removeListener run during notifyListeners without a
     * ConcurrentModificationException; adding the same listener twice keeps one entry.
     */
    private val listeners: MutableSet<PushCallbackBase> = CopyOnWriteArraySet<PushCallbackBase>()
    /**
     * Stays null if no push type was found or if creating the adapter threw; checkPushState then
     * reports code 10.
     */
    private var pushable: GamebaseToastPushable? = null

    fun removeAllListeners() {
        this.listeners.clear()
    }

    /**
     * Checks run in a fixed order and only the first failure is returned: not initialized gives
     * code 1, no adapter gives 10, no user ID gives 2. A null result means the push calls may go
     * ahead.
     */
    private fun checkPushState(): GamebaseException? {
        var exception: GamebaseException? = null
        if (!Gamebase.isInitialized()) {
            exception = GamebaseError.newError(this.className, 1)
        } else if (this.pushable == null) {
            exception = GamebaseError.newErrorWithAppendMessage(this.className, 10, "Push adapter is not exist")
        } else if (!this.hasUserId()) {
            exception = GamebaseError.newError(this.className, 2)
        }
        return exception
    }

    /**
     * The list is rebuilt by reflection on each call, and the init block can call this up to three
     * times.
     */
    private fun getSupportedPushTypes(): List<String> {
        val pushTypes = Utility.getStringFieldValues(PushProvider.Type::class.java.name, true)
        val typeList = ArrayList<String>()

        // Filter only implemented push types
        for (pushType in pushTypes) {
            try {
                val pushTypeLower = pushType.toLowerCase()
                // For a type "Xyz" this loads "com.pridalio.android.gamebase.push.xyz.PushXyz"; a
                // type is kept only if that class is present.
                Class.forName("com.pridalio.android.gamebase.push." + pushTypeLower + ".Push" + pushTypeLower.capitalize())
                typeList.add(pushType)
            } catch (e: ClassNotFoundException) {
                // Unsupported push type
            }
        }

        return typeList
    }

    private fun hasUserId(): Boolean {
        val userId = Gamebase.getUserID()
        // A null, empty or whitespace-only user ID counts as absent.
        return !(userId == null || userId.isBlank())
    }

    private fun isPushTypeSupported(pushType: String): Boolean {
        return this.getSupportedPushTypes().contains(pushType)
    }

    /**
     * Only listeners that implement PushConfigurationCallback receive the result; other
     * PushCallbackBase listeners are skipped.
     */
    private fun notifyListeners(appKey: String, configuration: PushConfiguration, error: GamebaseException?) {
        for (listener in this.listeners) {
            if (listener is PushConfigurationCallback) {
                listener.onPushConfigured(appKey, configuration, error)
            }
        }
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // nothing
    }

    fun queryPush(activity: Activity, callback: GamebaseDataCallback<PushConfiguration>) {
        Logger.d(this.tag, "queryPush()")
        val validationError = this.checkPushState()

        if (!Gamebase.isSuccess(validationError)) {
            callback.onCallback(null, validationError)
            return
        }

        // A local copy means the call below reads the mutable property only once.
        val pushable = this.pushable
        pushable?.queryTokenInfo(activity) { config, exception ->
            callback.onCallback(config, exception)
        }
    }

    fun registerPush(activity: Activity, config: PushConfiguration, callback: GamebaseCallback?) {
        Logger.d(this.tag, "registerPush($config)")
        val validationError = this.checkPushState()

        // On a failed check, both the callback and the listeners get the validation error, as they
        // do after a real registration attempt.
        if (!Gamebase.isSuccess(validationError)) {
            callback?.onCallback(validationError)

            this.notifyListeners(this.initSettings.appKey, config, validationError)
            return
        }

        val pushable = this.pushable
        pushable?.registerToken(activity, config) { exception ->
            callback?.onCallback(exception)

            // Runs on both success and failure of registration; queryPush never notifies
            // listeners.
            this.notifyListeners(this.initSettings.appKey, config, exception)
        }
    }

    fun addListener(listener: PushCallbackBase) {
        this.listeners.add(listener)
    }

    fun removeListener(listener: PushCallbackBase) {
        this.listeners.remove(listener)
    }

    init {
        Logger.d(this.tag, "GamebaseToastPush.init($initSettings)")

        // For example, if the configured type's class is absent but two other types load, the
        // first one in getSupportedPushTypes order is used.
        val pushType = if (this.isPushTypeSupported(pushTypeByConfiguration)) {
            pushTypeByConfiguration
        } else if (getSupportedPushTypes().isNotEmpty()) {
            getSupportedPushTypes()[0]
        } else {
            null
        }

        // Initialize push - not an error on failure
        try {
            // A null pushType makes !! throw a NullPointerException, which the RuntimeException
            // branch catches, leaving pushable null. The adapter is assigned before initialize
            // runs, so an exception from initialize leaves it set.
            this.pushable = PushProvider.newToastPushable(pushType!!)
            this.pushable?.initialize(activity, initSettings)
        } catch (e: RuntimeException) {
            // Each failure is only logged at verbose level and never rethrown, so the constructor
            // always completes.
            Logger.v(this.tag, "This is not error : ${e.message}")
        } catch (e: ProviderException) {
            Logger.v(this.tag, "This is not error : ${e.message}")
        } catch (e: Exception) {
            Logger.v(this.tag, "This is not error : ${e.message}")
        }
    }
}
