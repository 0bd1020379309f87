/*
 * Shrinks a bitmap to the system's large notification icon size, reading both limits from
 * android.R.dimen as pixels for the device density.
 */
package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Fits an image into the notification's large icon, keeping its proportions.
 */
public final class BitmapScaler {
    private BitmapScaler() {
    }

    /**
     * A bitmap that already fits is returned as it is; null stays null.
     */
    @Nullable
    public static Bitmap scaleToIconSize(@NonNull Context context, @Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Resources resources = context.getResources();
        int maxWidth = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int maxHeight = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        // One factor for both sides keeps the proportions. For example, 512x256 into 128x128 gives
        // min(0.25, 0.5) = 0.25, which is 128x64.
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        // Math.max(1, ...) keeps a very thin image from rounding a side to 0, which
        // createScaledBitmap rejects. The true flag turns on filtering for a smoother result.
        return Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)),
                true);
    }
}
