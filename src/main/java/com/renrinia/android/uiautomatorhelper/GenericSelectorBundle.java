package com.renrinia.android.uiautomatorhelper;

import android.support.annotation.NonNull;

/**
 * A selector with its encoded form and the code that makes it in each language.
 */
public interface GenericSelectorBundle {
    @NonNull
    String getSelectorStr(int language);

    Object getSelector();

    @NonNull
    String getEncodedSelectorStr();
}
