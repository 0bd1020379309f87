package com.xl.permission.listener;

/**
 * The game's (C#) listener of StarReqestPermission: the permissions joined with ";".
 */
public interface StarPermissionListener {
    void onGranted(String permissions);

    void onDenied(String permissions);
}
