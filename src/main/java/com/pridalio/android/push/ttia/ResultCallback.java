package com.pridalio.android.push.ttia;

import com.pridalio.android.push.ToastPushException;

/**
 * {@link PushApiClient} 호출 결과를 전달받는 콜백.
 *
 * @param <T> 성공 시 전달되는 결과
 */
public interface ResultCallback<T> {
    void onFailure(ToastPushException e);

    void onSuccess(T result);
}
