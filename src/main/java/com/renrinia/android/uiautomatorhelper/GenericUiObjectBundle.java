package com.renrinia.android.uiautomatorhelper;

import android.support.annotation.NonNull;

/**
 * An object kept in the ObjectStore with what the recorder needs to write code that finds and
 * acts on it.
 */
public interface GenericUiObjectBundle {
    Object getGenericUiObject();

    @NonNull
    String getSelectorStr(int language);

    @NonNull
    String getClickStr(int language);

    @NonNull
    String getLongClickStr(int language);

    @NonNull
    String getClickStrByType(@NonNull String clickType, int language);

    @NonNull
    String getSetTextStr(int language, @NonNull String text);
}
