package com.renrinia.android.uiautomatorhelper;

import android.support.annotation.NonNull;
import android.support.test.uiautomator.UiObject2;

import com.renrinia.android.utils.TextUtils;

public class UiObject2Bundle implements GenericUiObjectBundle {
    public final UiObject2 mUiObject2;
    public final BySelectorBundle mBySelectorBundle;

    public UiObject2Bundle(UiObject2 uio2, BySelectorBundle bySelector) {
        mUiObject2 = uio2;
        mBySelectorBundle = bySelector;
    }

    @Override
    public Object getGenericUiObject() {
        return mUiObject2;
    }

    @Override
    @NonNull
    public String getSelectorStr(int language) {
        String ret;

        switch (language) {
            case 2: // Python
                ret = "self.vc.uiAutomatorHelper.findObject(bySelector='" + mBySelectorBundle.getEncodedSelectorStr() + "')";
                break;
            case 4: // Java
                ret = "mDevice.findObject(" + mBySelectorBundle.getSelectorStr(language) + ")";
                break;
            case 7: // Kotlin
                ret = "mDevice!!.findObject(" + mBySelectorBundle.getSelectorStr(language) + ")";
                break;
            default:
                ret = "// UiObject2Bundle.getSelectorStr(" + language + ") NOT IMPLEMENTED " + " mUiObject2=" + mUiObject2 + " mBySelectorBundle=" + mBySelectorBundle.getEncodedSelectorStr();
                break;
        }

        return ret;
    }

    @Override
    @NonNull
    public String getClickStr(int language) {
        String ret;

        switch (language) {
            case 2: // Python
                ret = "clickAndWait(eventCondition='until:newWindow', timeout=_s*1000)";
                break;
            case 4: // Java
            case 7: // Kotlin
                ret = "clickAndWait(Until.newWindow(), DEFAULT_TIMEOUT)";
                break;
            default:
                ret = "// UiObject2Bundle.getClickStr(" + language + ") NOT IMPLEMENTED " + " mUiObject2=" + mUiObject2 + " mBySelectorBundle=" + mBySelectorBundle.getEncodedSelectorStr();
                break;
        }

        return ret;
    }

    @Override
    @NonNull
    public String getLongClickStr(int language) {
        String ret;

        switch (language) {
            case 2: // Python
                ret = "longClick()" + "\nself.vc.sleep(_s)";
                break;
            case 4: // Java
                ret = "longClick();" + "\nThread.sleep(DEFAULT_TIMEOUT)";
                break;
            case 7: // Kotlin
                ret = "longClick()" + "\nThread.sleep(DEFAULT_TIMEOUT)";
                break;
            default:
                ret = "// UiObject2Bundle.getLongClickStr(" + language + ") NOT IMPLEMENTED " + " mUiObject2=" + mUiObject2 + " mBySelectorBundle=" + mBySelectorBundle.getEncodedSelectorStr();
                break;
        }

        return ret;
    }

    @Override
    @NonNull
    public String getClickStrByType(@NonNull String clickType, int language) {
        String ret;

        switch (clickType) {
            case "click":
                ret = getClickStr(language);
                break;
            case "longClick":
                ret = getLongClickStr(language);
                break;
            default:
                ret="unknown click type: " + clickType;
        }

        return ret;
    }

    @Override
    @NonNull
    public String getSetTextStr(int language, @NonNull String text) {
        return "setText(\"" + TextUtils.escapeDoubleQuotes(text) + "\")";
    }
}
