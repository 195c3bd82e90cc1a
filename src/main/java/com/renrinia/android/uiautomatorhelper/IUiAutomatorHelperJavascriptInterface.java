package com.renrinia.android.uiautomatorhelper;

/**
 * The object the instrumentation hands in with MSG_REGISTER_CLIENT, added to the web view as its
 * JavaScript interface.
 */
public interface IUiAutomatorHelperJavascriptInterface {
}
