package com.pridalio.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.devicelog.DeviceLogger;
import com.pridalio.android.devicelog.LogField;
import com.pridalio.android.launching.LaunchingClient;
import com.pridalio.android.launching.LaunchingInfo;
import com.pridalio.android.ttba.SdkUsageLogger;
import com.pridalio.android.util.Validate;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Toast Core Processor.
 */
class CoreProcessor {
    /**
     * Tag used for every debug log written by this processor.
     */
    private static final String TAG = "ToastCoreProcessor";
    /**
     * Key under which CoreManager decides whether app details may be collected, and under which
     * the send is run.
     */
    private static final String DETAILS_KEY = "appDetails";

    @NonNull
    private final Context context;
    @NonNull
    private final DeviceLogger detailsSender;
    @NonNull
    private final LaunchingClient launchingClient;
    @Nullable
    private List<String> policies;
    private boolean activated;

    /**
     * Create a processor for collecting app details.
     *
     * @param context   {@link Context}
     * @param projectId Project ID
     * @param zone      {@link ServiceZone}
     */
    CoreProcessor(@NonNull final Context context,
                  @NonNull final String projectId,
                  @NonNull final ServiceZone zone) {
        // Check project ID
        Validate.notNull(projectId, "Project Id cannot be null or empty.");

        // Create instances
        this.context = context;
        this.detailsSender = new DeviceLogger(context, zone);
        this.launchingClient = new LaunchingClient(context, zone, projectId);

        // Stays false until activate(); until then setOptionalPolicies() only stores the policies
        // and sends nothing.
        this.activated = false;
    }

    /**
     * Request launching information if app details may be collected, and invoke
     * {@link Callback#onResult(LaunchingInfo)} with the result, which is null otherwise.
     *
     * @param callback {@link Callback}
     */
    private void withLaunchingInfo(@NonNull final Callback callback) {
        // The launching request runs on a worker rather than the caller's thread, and the callback
        // is invoked there too.
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                LaunchingInfo info = null;
                if (isDetailsAllowed()) {
                    ToastLog.d(TAG, "Request launch information.");
                    info = launchingClient.getLaunchingInfo();
                }
                // Called even when collection is not allowed, with null, so every callback must
                // treat null as "send nothing".
                callback.onResult(info);
            }
        });
    }

    /**
     * Send app details log with launching information. The optional fields that are not
     * in the given list are excluded from the log.
     *
     * @param info     {@link LaunchingInfo}
     * @param excludes Optional fields to keep in the log, or null to send all fields
     */
    private void sendDetails(@NonNull final LaunchingInfo info, @Nullable final List<String> excludes) {
        runWithDetailsKey(new Runnable() {
            @Override
            public void run() {
                try {
                    // Transfer the collection indicator.
                    ToastLog.d(TAG, "Transfer the collection indicator.");

                    // Exclusive field list
                    List<String> list = null;
                    // Null means no optional-field policy applies, so no field is excluded.
                    if (excludes != null) {
                        // Copied into an ArrayList because the list from Arrays.asList is
                        // fixed-size and removeAll on it would throw. It starts from every
                        // optional field and drops the kept ones, leaving the fields to exclude.
                        // Keeping only the user ID field excludes the app detail and SDK version
                        // fields; an empty list excludes all three.
                        list = new ArrayList<>(Arrays.asList(
                                LogField.APP_DETAIL.getName(),
                                LogField.USER_ID.getName(),
                                LogField.SDK_VERSION.getName()
                        ));
                        list.removeAll(excludes);
                    }
                    ToastLog.d(TAG, "Exclude fields: " + (list != null ? list.toString() : null));

                    // Send log
                    detailsSender.sendAppDetails(info, list);
                    // Reached only if sendAppDetails did not throw.
                    SdkUsageLogger.log(context, "nbi");
                } catch (MalformedURLException e) {
                    // A malformed URL drops this log without a retry.
                    e.printStackTrace();
                }
            }
        });
    }

    private void runWithDetailsKey(@NonNull final Runnable runnable) {
        CoreManager.getInstance().execute(context, DETAILS_KEY, runnable);
    }

    private void runOnWorker(@NonNull final Runnable runnable) {
        CoreManager.getInstance().execute(runnable);
    }

    private boolean isDetailsAllowed() {
        return CoreManager.getInstance().shouldRun(context, DETAILS_KEY);
    }

    /**
     * Activate the processor and send app details.
     */
    void activate() {
        synchronized (this) {
            ToastLog.d(TAG, "Processor has been activated.");
            // Set before the request so that a later setOptionalPolicies() call also sends.
            this.activated = true;
            withLaunchingInfo(new Callback() {
                @Override
                public void onResult(@Nullable LaunchingInfo info) {
                    // Null when collection is not allowed or no launching information was
                    // returned.
                    if (info == null) {
                        return;
                    }

                    // Exclusive field list
                    List<String> list;
                    if (info.isOptionalPolicyEnabled()) {
                        // Policies not set yet: the send is left to setOptionalPolicies(), which
                        // sends because activated is already true.
                        if (policies == null) {
                            return;
                        } else {
                            list = policies;
                        }
                    } else {
                        // Optional policy disabled: every field is sent.
                        list = null;
                    }

                    // Send log
                    sendDetails(info, list);
                }
            });
        }
    }

    /**
     * Set the optional policies, and send app details if the processor is active.
     *
     * @param policies Optional policies
     */
    void setOptionalPolicies(@Nullable final List<String> policies) {
        synchronized (this) {
            ToastLog.d(TAG, "Optional policies is set.");
            this.policies = policies;
            // Normalized to an empty list so activate() can tell "set to nothing", which excludes
            // all optional fields, from "not set yet".
            if (this.policies == null) {
                this.policies = Collections.emptyList();
            }
            final List<String> normalizedPolicies = this.policies;

            // activate() will send later using the stored policies.
            if (!activated) {
                ToastLog.d(TAG, "Processor is not yet active.");
                return;
            }

            withLaunchingInfo(new Callback() {
                @Override
                public void onResult(@Nullable LaunchingInfo info) {
                    // With the optional policy disabled, activate() sends all fields regardless of
                    // policies, so this path has nothing to add.
                    if (info == null || !info.isOptionalPolicyEnabled()) {
                        return;
                    }

                    sendDetails(info, normalizedPolicies);
                }
            });
        }
    }

    /**
     * Define callbacks for launching request.
     */
    private interface Callback {
        /**
         * Called with launching information.
         *
         * @param info Launching information, maybe null
         */
        void onResult(@Nullable LaunchingInfo info);
    }
}
