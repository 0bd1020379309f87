/*
 * Stand-in for the Android support library's ActivityCompat (an AAR, not on Maven Central as a
 * jar), not part of the product: the two static helpers the code calls, done with the platform
 * APIs they wrap.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public class ActivityCompat {
    protected ActivityCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void finishAffinity(Activity activity) {
        activity.finishAffinity();
    }
}
