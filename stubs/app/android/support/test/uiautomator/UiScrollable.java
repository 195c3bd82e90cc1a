/*
 * Stand-in for UiAutomator's UiScrollable (not served by the registries): a scrollable object and
 * the direction it scrolls in.
 */
package android.support.test.uiautomator;

public class UiScrollable extends UiObject {
    private boolean mIsVerticalList = true;

    public UiScrollable(UiSelector container) {
        super(container);
    }

    public UiScrollable setAsHorizontalList() {
        mIsVerticalList = false;
        return this;
    }

    public UiScrollable setAsVerticalList() {
        mIsVerticalList = true;
        return this;
    }

    public boolean isVerticalList() {
        return mIsVerticalList;
    }
}
