/*
 * Stand-in for UiAutomator's By (not served by the registries): starts a BySelector.
 */
package android.support.test.uiautomator;

public class By {

    private By() {
    }

    /**
     * Null text is stored here, while UiAutomator's By.text throws NullPointerException.
     */
    public static BySelector text(String text) {
        return new BySelector().text(text);
    }

    public static BySelector desc(String desc) {
        return new BySelector().desc(desc);
    }

    public static BySelector res(String resourceName) {
        return new BySelector().res(resourceName);
    }

    public static BySelector clazz(String className) {
        return new BySelector().clazz(className);
    }

    public static BySelector pkg(String applicationPackage) {
        return new BySelector().pkg(applicationPackage);
    }
}
