/*
 * Stand-in for UiAutomator's UiSelector (com.android.support.test.uiautomator, not served by the
 * registries): the criteria an object is found by. The instrumentation stand-in matches views
 * against getCriteria(), keyed text, desc, res, clazz and package.
 */
package android.support.test.uiautomator;

import java.util.LinkedHashMap;
import java.util.Map;

public class UiSelector {
    private final Map<String, String> mCriteria = new LinkedHashMap<>();

    public UiSelector() {
    }

    private UiSelector with(String key, String value) {
        final UiSelector selector = new UiSelector();
        selector.mCriteria.putAll(mCriteria);
        selector.mCriteria.put(key, value);
        return selector;
    }

    public UiSelector text(String text) {
        return with("text", text);
    }

    public UiSelector description(String desc) {
        return with("desc", desc);
    }

    public UiSelector resourceId(String id) {
        return with("res", id);
    }

    public UiSelector className(String className) {
        return with("clazz", className);
    }

    public UiSelector packageName(String name) {
        return with("package", name);
    }

    public Map<String, String> getCriteria() {
        return mCriteria;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UiSelector[");
        String separator = "";
        for (Map.Entry<String, String> entry : mCriteria.entrySet()) {
            sb.append(separator).append(entry.getKey().toUpperCase()).append('=').append(entry.getValue());
            separator = ", ";
        }
        return sb.append(']').toString();
    }
}
