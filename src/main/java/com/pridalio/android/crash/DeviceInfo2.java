/*
 * Produces the crash dump bytes that CrashLog Base64-encodes. The dump is a plain-text report of
 * build properties, memory figures from three sources, internal storage usage and the default
 * display, followed by the throwable's stack trace. Each helper returns one section line. Helpers
 * that need a system service fall back to a "No Information" text when the service is unavailable.
 */
package com.pridalio.android.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.io.UnsupportedEncodingException;

class DeviceInfo2 {

    @NonNull
    private static String getRuntimeMemoryInfo() {
        // Despite the mb prefix, both values are bytes divided by 1024, i.e. kB with the remainder
        // dropped. Used is total minus free after that rounding, so 8,388,608 total and 2,097,152
        // free bytes give 8192kB total, 6144kB used and 2048kB free.
        Long mbTotalMemory = Runtime.getRuntime().totalMemory() / 1024;
        Long mbFreeMemory = Runtime.getRuntime().freeMemory() / 1024;

        return "[Runtime memory] total: " + mbTotalMemory + "kB" + ", used: " + (mbTotalMemory - mbFreeMemory) + "kB, free: " + mbFreeMemory + "kB";
    }

    @NonNull
    private static String getDeviceInfo(@NonNull Context context) {
        StringBuilder builder = new StringBuilder();


        // Each property is written as "NAME: value" on its own line, with the product, ABI and
        // version identifiers first.
        builder.append("Product: ").append(Build.PRODUCT).append('\n');
        builder.append("CPU_ABI: ").append(Build.CPU_ABI).append('\n');

        builder.append("TAGS: ").append(Build.TAGS).append('\n');
        builder.append("VERSION_CODES.BASE: ").append(android.os.Build.VERSION_CODES.BASE).append('\n');
        builder.append("MODEL: ").append(Build.MODEL).append('\n');
        builder.append("SDK: ").append(Build.VERSION.SDK_INT).append('\n');
        builder.append("VERSION.RELEASE: ").append(Build.VERSION.RELEASE).append('\n');

        // - Android Device Spec
        builder.append("DEVICE: ").append(Build.DEVICE).append('\n');
        builder.append("DISPLAY: ").append(Build.DISPLAY).append('\n');
        builder.append("BRAND: ").append(Build.BRAND).append('\n');
        builder.append("BOARD: ").append(Build.BOARD).append('\n');
        builder.append("FINGERPRINT: ").append(Build.FINGERPRINT).append('\n');
        builder.append("ID: ").append(Build.ID).append('\n');
        builder.append("MANUFACTURER: ").append(Build.MANUFACTURER).append('\n');
        builder.append("USER: ").append(Build.USER).append('\n');

        // The summary sections follow in a fixed order, each ending with a newline, so the stack
        // trace appended later by getCrashDump starts on its own line.
        builder.append(getRuntimeMemoryInfo()).append('\n');
        builder.append(getActivityMemoryInfo(context)).append('\n');
        builder.append(getDebugMemoryInfo()).append('\n');
        builder.append(getDiskInfo()).append('\n');
        builder.append(getDisplayInfo(context)).append('\n');

        return builder.toString();
    }

    @NonNull
    private static String getRotationName(@NonNull Display display) {
        String name;
        int rotation = display.getRotation();

        // Unrecognised rotation values are printed as their raw number instead of a name.
        switch (rotation) {
            case Surface.ROTATION_0:
                name = "ROTATION_0";
                break;
            case Surface.ROTATION_90:
                name = "ROTATION_90";
                break;
            case Surface.ROTATION_180:
                name = "ROTATION_180";
                break;
            case Surface.ROTATION_270:
                name = "ROTATION_270";
                break;
            default:
                name = String.valueOf(rotation);
        }
        return name;
    }

    /**
     * Return crash dump data
     * @return byte array
     */
    @NonNull
    static byte[] getCrashDump(@NonNull Context context, @NonNull Throwable th) {
        String dump = getDeviceInfo(context) + Log.getStackTraceString(th);
        byte[] bytesDump = new byte[0];
        // UTF-8 is a charset every Java platform must support, so the catch is not expected to
        // run; if it did, the empty array set above would be returned instead of null.
        try {
            bytesDump = dump.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytesDump;
    }

    @NonNull
    private static String getDebugMemoryInfo() {
        // Fills the structure with the calling process's own memory figures, which are appended as
        // reported, with a kB suffix and no conversion.
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);

        StringBuilder builder = new StringBuilder();

        builder
                .append("[Debug.MemoryInfo]")
                .append(" dalvikPss: ").append(memoryInfo.dalvikPss).append("kB")
                .append(", dalvikPrivateDirty: ").append(memoryInfo.dalvikPrivateDirty).append("kB")
                .append(", dalvikSharedDirty: ").append(memoryInfo.dalvikSharedDirty).append("kB")
                .append(", nativePss: ").append(memoryInfo.nativePss).append("kB")
                .append(", nativePrivateDirty: ").append(memoryInfo.nativePrivateDirty).append("kB")
                .append(", nativeSharedDirty: ").append(memoryInfo.nativeSharedDirty).append("kB")
                .append(", otherPss: ").append(memoryInfo.otherPss).append("kB")
                .append(", otherPrivateDirty: ").append(memoryInfo.otherPrivateDirty).append("kB")
                .append(", otherSharedDirty: ").append(memoryInfo.otherSharedDirty).append("kB");

        return builder.toString();
    }


    @NonNull
    private static String getActivityMemoryInfo(@NonNull Context context) {
        String report = "[MemoryInfo] ";
        // getSystemService can return null, so this section degrades to "No Information" instead
        // of failing inside a crash handler.
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        // Processes' memory info
        if (am != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);

            StringBuilder builder = new StringBuilder();

            // availMem is in bytes and is divided by 1024, so 1,073,741,824 available bytes appear
            // as availMem: 1048576kB; lowMemory prints true or false.
            builder
                    .append("availMem: ").append(memoryInfo.availMem / 1024).append("kB")
                    .append(", lowMemory: ").append(memoryInfo.lowMemory);

            report += builder.toString();
        } else {
            report += "No Information";
        }

        return report;
    }

    @NonNull
    private static String getDiskInfo() {
        File file = Environment.getDataDirectory();
        String report = "[DiskInfo]";

        final String INTERNAL_DISK_NAME = "Internal Disk";

        // - Internal disk information
        if (file != null) {
            // The values are held as long and multiplied before dividing, so large volumes do not
            // overflow int. With a 4096-byte block size, 1,000,000 blocks and 250,000 available,
            // the line reads total 4000000kB, used 3000000kB, free 1000000kB.
            StatFs statFs = new StatFs(file.getPath());
            long blockSize = statFs.getBlockSize();
            long totalBlocks = statFs.getBlockCount();
            long availAbleBlocks = statFs.getAvailableBlocks();

            StringBuilder builder = new StringBuilder();

            builder
                    .append("[DiskInfo.")
                    .append(INTERNAL_DISK_NAME)
                    .append("]")
                    .append(" total: ").append((totalBlocks * blockSize) / 1024).append("kB")
                    .append(", used: ").append(((totalBlocks - availAbleBlocks) * blockSize) / 1024).append("kB")
                    .append(", free: ").append((availAbleBlocks * blockSize) / 1024).append("kB");

            // Replaces rather than appends to the "[DiskInfo]" prefix, so the success line starts
            // with "[DiskInfo.Internal Disk]" while the fallback reads "[DiskInfo] Internal Disk
            // No information".
            report = builder.toString();
        } else {
            report += " " + INTERNAL_DISK_NAME + " No information";
        }

        return report;
    }

    @NonNull
    private static String getDisplayInfo(@NonNull Context context) {
        String report = "[Display] ";
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();

            display.getSize(point);

            StringBuilder builder = new StringBuilder();

            // Each value is prefixed with the display id, so display 0 at 1080 by 2340 pixels
            // gives 0.height: 2340, 0.width: 1080, 0.rotation: ROTATION_0.
            builder
                    .append(display.getDisplayId()).append(".height: ").append(point.y)
                    .append(", ").append(display.getDisplayId()).append(".width: ").append(point.x)
                    .append(", ").append(display.getDisplayId()).append(".rotation: ").append(getRotationName(display));

            report += builder.toString();
        } else {
            report += "No Information";
        }

        return report;
    }
}
