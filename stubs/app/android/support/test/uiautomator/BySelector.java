/*
 * Stand-in for UiAutomator's BySelector (not served by the registries): the criteria a UiObject2
 * is found by, keyed as UiSelector's.
 */
package android.support.test.uiautomator;

import java.util.LinkedHashMap;
import java.util.Map;

public class BySelector {
    private final Map<String, String> mCriteria = new LinkedHashMap<>();

    BySelector() {
    }

    BySelector with(String key, String value) {
        // A repeated key is overwritten here, while UiAutomator's BySelector throws
        // IllegalStateException when a criterion is set twice.
        mCriteria.put(key, value);
        return this;
    }

    public BySelector text(String text) {
        return with("text", text);
    }

    public BySelector desc(String desc) {
        return with("desc", desc);
    }

    public BySelector res(String resourceName) {
        return with("res", resourceName);
    }

    public BySelector clazz(String className) {
        return with("clazz", className);
    }

    public BySelector pkg(String applicationPackage) {
        return with("package", applicationPackage);
    }

    public Map<String, String> getCriteria() {
        return mCriteria;
    }

    @Override
    public String toString() {
        return "BySelector" + mCriteria;
    }
}
