package com.renrinia.android.culebratester;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

/**
 * The web view the instrumentation's JavaScript interface is added to, with JavaScript on.
 */
public class CulebraWebView extends WebView {
    private final CulebraWebViewHandler mCulebraWebViewHandler = new CulebraWebViewHandler();

    public CulebraWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public CulebraWebViewHandler getCulebraWebViewHandler() {
        return mCulebraWebViewHandler;
    }

    /**
     * Runs work on the thread the view was made on.
     */
    public static class CulebraWebViewHandler extends Handler {
    }
}
