package com.renrinia.android.utils;

import android.content.Context;
import android.content.pm.InstrumentationInfo;

import java.util.List;

/**
 * Package manager helpers.
 */
public class PackageUtils {

    private PackageUtils() {
    }

    /**
     * Finds the companion instrumentation: the one of package {@code <this package>.test} that
     * targets this package.
     *
     * @return its info, or null when it is not installed
     */
    public static InstrumentationInfo isInstrumentationPresent(Context context) {
        final String packageName = context.getPackageName();
        final List<InstrumentationInfo> instrumentations = context.getPackageManager().queryInstrumentation(packageName, 0);
        if (instrumentations != null) {
            for (InstrumentationInfo info : instrumentations) {
                if ((packageName + ".test").equals(info.packageName)) {
                    return info;
                }
            }
        }
        return null;
    }
}
