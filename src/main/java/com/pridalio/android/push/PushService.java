package com.pridalio.android.push;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * <p>
 * Push 서비스사(FCM, TENCENT)로부터 token을 받아오는 서비스. {@link PushServiceFactory}가 reflection으로
 * 생성하므로 구현 클래스는 {@link Context} 하나를 받는 public 생성자가 있어야 한다.
 * </p>
 */
public abstract class PushService {

    public PushService(@NonNull Context context) {
    }

    /**
     * @return 서비스 형식 ("FCM", "TENCENT")
     */
    public abstract String getPushType();

    /**
     * Push 서비스사에 token을 요청한다. 결과는 UI thread에서 전달된다.
     */
    public abstract void requestToken(@NonNull Context context, @NonNull RequestTokenCallback callback);
}
