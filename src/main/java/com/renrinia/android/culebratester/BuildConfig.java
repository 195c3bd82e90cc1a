package com.renrinia.android.culebratester;

/**
 * Build settings: this is no customer build, so there is no customer or contact.
 */
public final class BuildConfig {
    public static final String CUSTOMER = null;
    public static final String CONTACT = null;
}
