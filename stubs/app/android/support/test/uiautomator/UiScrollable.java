/*
 * Stand-in for UiAutomator's UiScrollable (not served by the registries): a scrollable object; the
 * direction it scrolls in is not kept here.
 */
package android.support.test.uiautomator;

public class UiScrollable extends UiObject {
    public UiScrollable(UiSelector container) {
        super(container);
    }

    public UiScrollable setAsHorizontalList() {
        return this;
    }

    public UiScrollable setAsVerticalList() {
        return this;
    }
}
