/*
 * Runs as an Android service that starts a NetworkServer on a port taken from the starting or
 * binding intent (default 9999). It also tries to create a CulebraWebView and hands it to that
 * server, then gives clients a Messenger binder. Clients register by sending MSG_REGISTER_CLIENT
 * with their own replyTo Messenger. The handler stores that Messenger, passes it to the network
 * server, and exposes the message's object to the web view as a JavaScript interface. The server,
 * web view, client list and current client are shared between the lifecycle callbacks and
 * IncomingHandler, and onDestroy tears down the server and web view. Each incoming message is also
 * reported as an analytics event when a tracker is available.
 */
package com.renrinia.android.uiautomatorhelper;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.WindowManager;

import com.renrinia.android.culebratester.BuildConfig;
import com.renrinia.android.culebratester.CulebraTesterApplication;
import com.renrinia.android.culebratester.CulebraWebView;
import com.renrinia.android.uiautomatorhelper.command.CommandRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Service that registers clients and runs the network server.
 */
public class UiAutomatorHelperService extends Service {

    private static final String TAG = "UiAutomatorHelperService";
    private static final boolean DEBUG = false;

    /**
     * Of these message codes, IncomingHandler acts only on MSG_REGISTER_CLIENT and
     * MSG_UNREGISTER_CLIENT; any other what value is logged as a warning and passed to Handler's
     * default handling.
     */
    public static final int MSG_EMPTY = -1;
    public static final int MSG_REGISTER_CLIENT = 3;
    public static final int MSG_UNREGISTER_CLIENT = 4;
    public static final int MSG_QUIT_CLIENT = 5;
    public static final int MSG_SET_TEXT = 6;
    public static final int MSG_CLICK = 7;
    public static final int MSG_TAKE_SCREENSHOT = 8;
    public static final int MSG_SCREENSHOT_TAKEN = 9;
    public static final int MSG_FIND_OBJECT = 10;
    public static final int MSG_OBJECT_FOUND = 11;
    public static final int MSG_OK = 12;
    public static final int MSG_ERROR = 13;
    public static final int MSG_DUMP_WINDOW_HIERARCHY = 14;
    public static final int MSG_WINDOW_HIERARCHY_DUMPED = 15;
    public static final int MSG_CLIENT_QUITTED = 16;
    public static final int MSG_SWIPE = 17;
    public static final int MSG_GET_ASSET = 18;
    public static final int MSG_ASSET_GOTTEN = 19;
    public static final int MSG_PRESS_BACK = 20;
    public static final int MSG_PRESS_HOME = 21;
    public static final int MSG_PRESS_RECENT_APPS= 22;
    public static final int MSG_PRESS_KEY_CODE = 23;
    public static final int MSG_GET_LAST_TRAVERSED_TEXT= 24;
    public static final int MSG_SIMPLE_COMMAND_RESPONSE = 26;
    public static final int MSG_GET_DISPLAY_SIZE_DP = 27;
    public static final int MSG_GET_DISPLAY_HEIGHT = 28;
    public static final int MSG_GET_DISPLAY_ROTATION = 29;
    public static final int MSG_GET_CURRENT_PACKAGE_NAME = 30;
    public static final int MSG_GET_DISPLAY_WIDTH = 31;
    public static final int MSG_GET_PRODUCT_NAME = 32;
    public static final int MSG_LONG_CLICK = 33;
    public static final int MSG_WAIT_FOR_WINDOW_UPDATE = 34;
    public static final int MSG_CLICK_AND_WAIT = 35;
    public static final int MSG_GET_TEXT = 36;
    public static final int MSG_OPEN_NOTIFICATION = 37;
    public static final int MSG_OPEN_QUICK_SETTINGS = 38;
    // UiScrollable
    public final static int MSG_UI_SCROLLABLE_NEW = 39;
    public final static int MSG_UI_SCROLLABLE_FLING_TO_END = 40;
    public final static int MSG_UI_SCROLLABLE_GET_CHILD_BY_DESCRIPTION = 41;
    public final static int MSG_UI_SCROLLABLE_GET_CHILD_BY_TEXT = 42;
    public static final int MSG_UI_SCROLLABLE_FLING_TO_BEGINNING = 43;
    public static final int MSG_UI_SCROLLABLE_FLING_FORWARD = 44;
    public static final int MSG_UI_SCROLLABLE_FLING_BACKWARD = 45;
    public static final int MSG_UI_SCROLLABLE_SET_AS_VERTICAL_LIST = 46;
    public static final int MSG_UI_SCROLLABLE_SET_AS_HORIZONTAL_LIST = 47;
    // Screen Orientation
    public static final int MSG_SET_ORIENTATION_LEFT = 48;
    public static final int MSG_SET_ORIENTATION_NATURAL = 49;
    public static final int MSG_SET_ORIENTATION_RIGHT = 50;
    public static final int MSG_IS_NATURAL_ORIENTATION = 51;
    public static final int MSG_WAIT_FOR_IDLE = 52;
    public static final int MSG_IS_CHECKED = 53;
    public static final int MSG_PINCH_OPEN = 54;
    public static final int MSG_PINCH_CLOSE = 55;
    public static final int MSG_UI_SCROLLABLE_ENUMERATE_CHILDREN = 56;

    private static final String SERVICE_NAME = "com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService";
    private static final String SERVICE_PACKAGE_NAME = "com.renrinia.android.culebratester";
    /**
     * Int extra read by onBind and onStartCommand to choose the server port; when it is absent the
     * port falls back to 9999.
     */
    public static final String EXTRA_PORT = "port";

    /**
     * Built in the "package/class" form that ComponentName.unflattenFromString parses, so
     * getIntent can target this service explicitly.
     */
    public static final ComponentName UI_AUTOMATOR_HELPER_SERVICE = ComponentName.unflattenFromString(SERVICE_PACKAGE_NAME + "/" + SERVICE_NAME);
    /**
     * Name under which the client's interface object is exposed to the web view's JavaScript, and
     * the key used to remove it again on unregister.
     */
    public static final String JS_UI_AUTOMATOR_HELPER = "UiAutomatorHelper";

    /**
     * Messenger published to clients so they can send messages to {@link IncomingHandler}.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler(this));
    /**
     * Stays null if constructing CulebraWebView throws, so every use in this class checks for null
     * first.
     */
    private CulebraWebView mWebView;

    /**
     * Null until startNetworkServer succeeds; it is reset to null after a failed start or in
     * onDestroy, so the next bind or start command tries again.
     */
    private NetworkServer mNetworkServer;
    /**
     * Keeps track of all current registered clients.
     */
    ArrayList<Messenger> mClients = new ArrayList<>();
    /**
     * Filled from this package's PackageInfo in onCreate; if that lookup fails, the code stays 0
     * and the name stays null when they are handed to the server.
     */
    private int mVersionCode;
    private String mVersionName;
    /**
     * Holds the most recently registered client; cleared on unregister and on unbind.
     */
    private Messenger mClientMessenger;

    /**
     * Remains null when the application object is not a CulebraTesterApplication; in that case no
     * analytics events are sent.
     */
    @Nullable
    private Tracker mGoogleAnalyticsTracker;

    /**
     * Handler of incoming messages from clients.
     */
    private static class IncomingHandler extends Handler {
        /**
         * The service is held weakly so this static handler does not keep it alive; once it is
         * collected, messages are only logged as errors.
         */
        private final WeakReference<UiAutomatorHelperService> mUiAutomatorHelperService;

        public IncomingHandler(UiAutomatorHelperService uiAutomatorHelperService) {
            this.mUiAutomatorHelperService = new WeakReference<>(uiAutomatorHelperService);
        }

        @Override
        @SuppressLint("LongLogTag")
        public void handleMessage(Message msg) {
            UiAutomatorHelperService service = mUiAutomatorHelperService.get();
            if (service != null) {
                //noinspection ConstantConditions
                if (service.mGoogleAnalyticsTracker != null) {
                    // Each message becomes an event with category "Message" and the numeric what
                    // code as the action, for example "3" for a registration.
                    service.mGoogleAnalyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Message").setAction(msg.what + "").build());
                }
                IUiAutomatorHelperJavascriptInterface uiAutomatorHelperJavascriptInterface;
                switch (msg.what) {
                    // The binder reaching this handler is returned from onBind only after the
                    // server has started, which is why mNetworkServer is used here without a null
                    // check. When a web view exists, msg.obj must implement
                    // IUiAutomatorHelperJavascriptInterface or the cast throws ClassCastException.
                    case MSG_REGISTER_CLIENT:
                        service.mClients.add(msg.replyTo);
                        service.mClientMessenger = msg.replyTo;
                        service.mNetworkServer.registerClientMessenger(service.mClientMessenger);
                        if (service.mWebView != null) {
                            uiAutomatorHelperJavascriptInterface = (IUiAutomatorHelperJavascriptInterface) msg.obj;
                            service.mWebView.addJavascriptInterface(uiAutomatorHelperJavascriptInterface, JS_UI_AUTOMATOR_HELPER);
                            // load empty content so the page is initialized
                            service.mWebView.loadData("", "text/html", null);
                        }
                        break;
                    // Removes only the sender's Messenger from the list and the server, but it
                    // clears the current client whichever client unregistered.
                    case MSG_UNREGISTER_CLIENT:
                        service.mClients.remove(msg.replyTo);
                        service.mNetworkServer.unregisterClientMessenger(msg.replyTo);
                        service.mClientMessenger = null;
                        if (service.mWebView != null) {
                            service.mWebView.removeJavascriptInterface(JS_UI_AUTOMATOR_HELPER);
                        }
                        break;
                    default:
                        Log.w(TAG, "IncomingHandler: not handling message=" + msg + " passing to super.");
                        super.handleMessage(msg);
                }
            } else {
                Log.e(TAG, "Cannot get UiAutomatorHelperService weak reference");
            }
        }
    }

    @NonNull
    public static Intent getIntent() {
        Intent intent = new Intent();
        intent.setComponent(UI_AUTOMATOR_HELPER_SERVICE);
        return intent;
    }

    /**
     * Sends the request's message to each registered client, newest first; a null request is
     * rejected with IllegalArgumentException before anything is sent.
     */
    private void sendCommandToAllClients(CommandRequest commandRequest) {
        if (commandRequest == null) {
            throw new IllegalArgumentException("commandRequest cannot be null");
        }
        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                mClients.get(i).send(commandRequest.getMessage());
            } catch (RemoteException e) {
                // The client is dead.
                // Remove it from the list; we are going through the list from back to front
                // so this is safe to do inside the loop.
                mClients.remove(i);
            }
        }
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onCreate() {
        super.onCreate();

        try {
            // The cast throws ClassCastException when the application is not a
            // CulebraTesterApplication; that is logged, and the tracker stays null.
            mGoogleAnalyticsTracker = ((CulebraTesterApplication) getApplication()).getDefaultTracker();
        } catch (ClassCastException e) {
            Log.e(TAG, "Cannot get tracker", e);
        }

        try {
            // A NameNotFoundException is swallowed, leaving the version fields at their defaults.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersionCode = packageInfo.versionCode;
            mVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        String customer = BuildConfig.CUSTOMER;
        String contact = BuildConfig.CONTACT;
        // The build-time customer and contact values are logged as a highlighted banner only when
        // a customer is set.
        if (customer != null) {
            Log.w(TAG, "************************************************************");
            Log.w(TAG, "customer = [" + customer + "]  contact = [" + contact + "]");
            Log.w(TAG, "************************************************************");
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public IBinder onBind(Intent intent) {
        // The server is created once, on the first bind. If it cannot start, null is returned, so
        // the client receives no Messenger to talk to.
        if (mNetworkServer == null) {
            int port = intent.getIntExtra(EXTRA_PORT, 9999);
            // setup server and start it
            if (!startNetworkServer(port)) {
                return null;
            }
        }
        return mMessenger.getBinder();
    }

    @SuppressLint("LongLogTag")
    @Override
    public boolean onUnbind(Intent intent) {
        // Only the current-client reference is dropped here; the client list and the server stay
        // as they are. Returning super's result keeps the default unbind behaviour.
        mClientMessenger = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // The server is stopped first, then the web view it was given is destroyed; both fields
        // are nulled.
        if (mNetworkServer != null) {
            mNetworkServer.stop();
            mNetworkServer = null;
        }
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @SuppressLint("LongLogTag")
    private boolean startNetworkServer(int port) {
        boolean started;

        // Any exception while creating the web view is tolerated, and the server then runs without
        // one. Every resource is handed over before start(). An IOException from this block logs
        // the port, nulls the server and reports false.
        mNetworkServer = new NetworkServer(port);
        try {
            mWebView = new CulebraWebView(getApplicationContext());
        } catch (Exception e) {
            Log.w(TAG, "WARNING: Cannot setup CulebraWebView");
        }

        // start network server
        try {
            mNetworkServer.setVersion(mVersionCode, mVersionName);
            // Set the resources needed by the server
            mNetworkServer.setAssetManager(getResources().getAssets());
            mNetworkServer.setWindowManager((WindowManager)getSystemService(Context.WINDOW_SERVICE));
            mNetworkServer.setDisplayManager((DisplayManager)getSystemService(Context.DISPLAY_SERVICE));
            if (mWebView != null) {
                mNetworkServer.setWebView(mWebView);
            }
            mNetworkServer.setTracker(mGoogleAnalyticsTracker);
            mNetworkServer.start();
            started = true;
        } catch (IOException e) {
            Log.e(TAG, "ERROR: cannot start network server on port " + port, e);
            mNetworkServer = null;
            started = false;
        }

        return started;
    }

    @SuppressLint("LongLogTag")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Uses the same lazy start as onBind but ignores a failed start. START_REDELIVER_INTENT
        // makes the system redeliver the last intent if it restarts the service, so the port extra
        // is read again.
        if (mNetworkServer == null) {
            int port = intent.getIntExtra(EXTRA_PORT, 9999);
            // setup server and start it
            startNetworkServer(port);
        }
        //noinspection WrongConstant
        return Service.START_REDELIVER_INTENT;
    }

    @SuppressLint("LongLogTag")
    private InstrumentationInfo isInstrumentationPresent() {
        String packageName = getPackageName();
        List<InstrumentationInfo> queryInstrumentation = getPackageManager().queryInstrumentation(packageName, 0);
        Log.w(TAG, "InstrumentationInfo=" + queryInstrumentation);
        if (!queryInstrumentation.isEmpty()) {
            for (InstrumentationInfo instrumentationInfo : queryInstrumentation) {
                if ((packageName + ".test").equals(instrumentationInfo.packageName)) {
                    return instrumentationInfo;
                }
            }
            Log.e(TAG, "Error getting InstrumentationInfo for " + packageName + ".test");
        } else {
            Log.e(TAG, "Error getting instrumentation for " + packageName);
        }
        return null;
    }

    @SuppressLint("LongLogTag")
    private void runTests() {
        // Starts the matching instrumentation with no profiling file and no arguments; a false
        // result from startInstrumentation is only logged.
        InstrumentationInfo instrumentationInfo = isInstrumentationPresent();
        if (instrumentationInfo != null) {
            ComponentName componentName = new ComponentName(instrumentationInfo.packageName, instrumentationInfo.name);
            if (! startInstrumentation(componentName, null, null)) {
                Log.e(TAG, "Cannot start tests");
            }
        }
    }

}
