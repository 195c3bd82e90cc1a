/*
 * Stand-in for UiAutomator's StaleObjectException (not served by the registries): the view of a
 * UiObject2 is gone.
 */
package android.support.test.uiautomator;

public class StaleObjectException extends RuntimeException {
}
