/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant for code references.
 */
package com.renrinia.android.culebratester;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.renrinia.android.culebratester.permission.C2D_MESSAGE";
    }
}
