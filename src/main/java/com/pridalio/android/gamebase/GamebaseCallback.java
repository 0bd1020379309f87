package com.pridalio.android.gamebase;

import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Result of a call that returns no data: the exception is null on success.
 */
public interface GamebaseCallback {
    void onCallback(@Nullable GamebaseException exception);
}
