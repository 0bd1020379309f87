package com.pridalio.android.gamebase.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.websocket.LaunchingResult;

/**
 * Answer to one request: a server response, or a transport error (timeout 101, socket 110).
 */
public interface ResponseCallback {
    void onResponse(@NonNull LaunchingResult result, @Nullable ServerResponse response, @Nullable GamebaseException exception);
}
