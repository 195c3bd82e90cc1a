package com.renrinia.android.uiautomatorhelper;

/**
 * Status codes sent in JSON answers besides the HTTP status.
 */
public enum StatusCodes {
    THIS_FEATURE_REQUIRES_AN_INAPP_PURCHASE(1001),
    CODE_GENERATION_MAX_NUMBER_OF_CHARS_REACHED(1002);

    public final int mCode;

    StatusCodes(int code) {
        mCode = code;
    }
}
