/*
 * Stand-in for UiAutomator's UiObject (not served by the registries): an object on the screen
 * known by its selector, looked up again each time it is used.
 */
package android.support.test.uiautomator;

public class UiObject {
    private final UiSelector mSelector;

    public UiObject(UiSelector selector) {
        mSelector = selector;
    }

    public final UiSelector getSelector() {
        return mSelector;
    }

    @Override
    public String toString() {
        return "UiObject{" + mSelector + "}";
    }
}
