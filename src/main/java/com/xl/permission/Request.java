package com.xl.permission;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * <p>Smart request permission tool.</p>
 */
public interface Request {
    /**
     * Single permission or group permission setting.
     *
     * @param permissions Can't not be empty.
     * @return {@link Request}.
     */
    @NonNull
    Request permission(String... permissions);
    /**
     * Entries line up by index with the permissions. A "0" entry keeps a still-denied permission
     * from causing failure.
     */
    @NonNull
    Request permissionOption(String... permissionsOption);
    /**
     * You can set permission group or multiple. the granted permissions will appear in successful callback.
     *
     * @param permissions Can't not be empty.
     * @return {@link Request}.
     */
    @NonNull
    Request permission(String[]... permissions);
    /**
     * Arrays are flattened in order, so they must match the shape passed to
     * permission(String[]...). A null argument is ignored.
     */
    @NonNull
    Request permissionOption(String[]... permissionsOption);

    /**
     * Set the rationale.
     *
     * @param rationale {@link Rationale}.
     * @return {@link Request}.
     */
    @NonNull
    Request rationale(Rationale rationale);
    /**
     * When true and a rationale is set, the rationale is shown for all denied permissions, even
     * those the source does not flag.
     */
    @NonNull
    Request setFirstShowRotionale(boolean isFirstShowRotionale);

    /**
     * The denied listener, if denied permissions exist, callback this listener, otherwise not callback.
     *
     * @param denied {@link Action}.
     * @return {@link Request}.
     */
    @NonNull
    Request onDenied(Action denied);

    /**
     * The granted listener, callback it if all permissions is granted.
     *
     * @param granted {@link Action}.
     * @return {@link Request}.
     */
    @NonNull
    Request onGranted(Action granted);

    /**
     * List the rejected permissions as a list.
     *
     * @return permission list.
     */
    List<String> getDeniedPermissions();

    /**
     * Start requesting permissions.
     */
    void start();

    /**
     * Show rationale dialog, handled together with {@link com.xl.permission.RequestExecutor#execute()}
     * or {@link com.xl.permission.RequestExecutor#cancel()}.
     * The permission request is suspended until one of them is called.
     *
     * @param permissions Permission that not licensed.
     */
    void showRotionale(@NonNull List<String> permissions);
}
