/*
 * Part of the device stand-in: Robolectric's package manager lists no instrumentation at all, so
 * this shadow answers queryInstrumentation from the installed packages, as Android does. Enable it
 * with @Config(shadows = ShadowInstrumentationPackageManager.class); installInstrumentation()
 * installs the companion instrumentation package.
 */
package com.renrinia.android.culebratester.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.List;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowInstrumentationPackageManager extends ShadowApplicationPackageManager {
    public static final String INSTRUMENTATION_PACKAGE = "com.renrinia.android.culebratester.test";
    public static final String RUNNER = "android.support.test.runner.AndroidJUnitRunner";

    /**
     * Installs the package of the companion instrumentation, which targets the app.
     */
    public static void installInstrumentation(Context context) {
        final InstrumentationInfo instrumentation = new InstrumentationInfo();
        instrumentation.packageName = INSTRUMENTATION_PACKAGE;
        instrumentation.name = RUNNER;
        instrumentation.targetPackage = context.getPackageName();
        final PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = INSTRUMENTATION_PACKAGE;
        packageInfo.instrumentation = new InstrumentationInfo[]{instrumentation};
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
    }

    @Implementation
    protected List<InstrumentationInfo> queryInstrumentation(String targetPackage, int flags) {
        final List<InstrumentationInfo> result = new ArrayList<>();
        for (PackageInfo packageInfo : getInstalledPackages(PackageManager.GET_INSTRUMENTATION)) {
            if (packageInfo.instrumentation != null) {
                for (InstrumentationInfo info : packageInfo.instrumentation) {
                    if (targetPackage == null || targetPackage.equals(info.targetPackage)) {
                        result.add(info);
                    }
                }
            }
        }
        return result;
    }
}
