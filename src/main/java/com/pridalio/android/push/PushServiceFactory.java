package com.pridalio.android.push;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.util.Reflect;

import java.lang.reflect.InvocationTargetException;

/**
 * <p>
 * 서비스 형식에 맞는 {@link PushService} 객체를 생성하는 객체.
 * </p>
 */
public class PushServiceFactory {
  
  private static final String FCM_SERVICE_CLASS_NAME = "com.pridalio.android.push.fcm.FirebasePushService";
  
  private static final String TENCENT_SERVICE_CLASS_NAME = "com.pridalio.android.push.tencent.TencentPushService";
  
  private PushServiceFactory() {
    
  }

  /**
   * <p>
   * 서비스 형식("FCM", "TENCENT")에 맞는 {@link PushService} 객체를 reflection으로 생성.
   * </p>
   * 
   * @param context {@link Context} Context
   * @param pushType 서비스 형식
   * @return 서비스 형식에 맞는 {@link PushService}
   * @exception IllegalArgumentException pushType이 "FCM", "TENCENT"가 아니거나 생성에 실패한 경우
   */
  @NonNull
  protected static <T extends PushService> T createService(@NonNull Context context, @NonNull String pushType) {
    String className = null;
    // Matching is exact and case-sensitive, so "fcm" is not supported.
    if (pushType.equals("FCM")) {
      className = FCM_SERVICE_CLASS_NAME;
    } else if (pushType.equals("TENCENT")) {
      className = TENCENT_SERVICE_CLASS_NAME;
    }

    if (!TextUtils.isEmpty(className)) {
      try {
        // The implementation is loaded by name, so it only has to be present at runtime. It needs
        // a public constructor taking a Context.
        Class<?> service = Reflect.getClass(className);
        // The cast is unchecked, so a mismatch with T shows up at the caller as a
        // ClassCastException.
        return (T) service.getConstructor(Context.class).newInstance(context);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }

    // Reached for an unknown type and also after any reflection failure, so a missing class is
    // reported as unsupported.
    throw new IllegalArgumentException("\"" + pushType + "\" is not supported push type.");
  }
}
