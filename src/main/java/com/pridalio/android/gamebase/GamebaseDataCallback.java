package com.pridalio.android.gamebase;

import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Result of a call that returns data: the exception is null on success.
 */
public interface GamebaseDataCallback<T> {
    void onCallback(@Nullable T data, @Nullable GamebaseException exception);
}
