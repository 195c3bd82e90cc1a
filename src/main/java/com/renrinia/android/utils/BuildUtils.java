package com.renrinia.android.utils;

import android.os.Build;

/**
 * Facts about the build the app runs on.
 */
public class BuildUtils {

    private BuildUtils() {
    }

    /**
     * Tells whether the app runs on an emulator, from the build's fingerprint, model, hardware and
     * product.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE)
                || Build.PRODUCT.startsWith("sdk")
                || Build.PRODUCT.contains("emulator");
    }
}
