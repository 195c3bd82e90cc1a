/*
 * Runs an HTTP server on the device that turns GET paths into UI automation commands, passes each
 * one to a peer process through an Android Messenger, and blocks the request thread until the
 * matching reply arrives. serve() splits the path into segments and builds a command, then calls
 * sendCommandAndWaitForResponse. That method parks a CountDownLatch in a static map under the
 * command id and sends the message with replyTo set to this server's messenger. IncomingHandler
 * turns the reply into a Response, stores it under the same id and releases the latch. Other
 * routes serve assets, filled-in templates, external-storage files and device or display details,
 * and a recording mode appends each command's script lines to a code generator. The asset manager,
 * window manager, display manager and client messenger must be set before the routes that use
 * them.
 */
package com.renrinia.android.uiautomatorhelper;

import android.content.res.AssetManager;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.test.uiautomator.StaleObjectException;
import android.support.test.uiautomator.UiObject;
import android.support.test.uiautomator.UiObject2;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.JsonWriter;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.renrinia.android.culebratester.CulebraWebView;
import com.renrinia.android.culebratester.Help;
import com.renrinia.android.culebratester.ObjectStore;
import com.renrinia.android.uiautomatorhelper.code.CodeGenerator;
import com.renrinia.android.uiautomatorhelper.command.CommandResponse;
import com.renrinia.android.uiautomatorhelper.command.QuitCommand;
import com.renrinia.android.uiautomatorhelper.command.SetTextCommand;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.ClickCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.DumpWindowHierarchyCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.FindObjectCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.GetCurrentPackageNameCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.GetDisplayHeightCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.GetDisplayRotationCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.GetDisplaySizeDpCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.GetDisplayWidthCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.GetLastTraversedTextCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.GetProductNameCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.IsNaturalOrientationCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.LongClickCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.OpenNotificationCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.OpenQuickSettingsCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.PinchCloseCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.PinchOpenCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.PressBackCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.PressHomeCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.PressKeyCodeCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.PressRecentAppsCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.SetOrientationLeftCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.SetOrientationNaturalCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.SetOrientationRightCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.SwipeCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.TakeScreenshotCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.WaitForIdleCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.WaitForWindowUpdateCommand;
import com.renrinia.android.uiautomatorhelper.command.uiobject.GetTextCommand;
import com.renrinia.android.uiautomatorhelper.command.uiobject.IsCheckedCommand;
import com.renrinia.android.uiautomatorhelper.command.uiobject.TestCommand;
import com.renrinia.android.uiautomatorhelper.command.uiobject2.ClickAndWaitCommand;
import com.renrinia.android.uiautomatorhelper.command.uiscrollable.EnumerateChildrenCommand;
import com.renrinia.android.uiautomatorhelper.command.uiscrollable.FlingBackwardCommand;
import com.renrinia.android.uiautomatorhelper.command.uiscrollable.FlingCommand;
import com.renrinia.android.uiautomatorhelper.command.uiscrollable.FlingForwardCommand;
import com.renrinia.android.uiautomatorhelper.command.uiscrollable.FlingToBeginningCommand;
import com.renrinia.android.uiautomatorhelper.command.uiscrollable.FlingToEndCommand;
import com.renrinia.android.uiautomatorhelper.command.uiscrollable.GetChildByDescription;
import com.renrinia.android.uiautomatorhelper.command.uiscrollable.GetChildByText;
import com.renrinia.android.uiautomatorhelper.command.uiscrollable.SetAsHorizontalListCommand;
import com.renrinia.android.uiautomatorhelper.command.uiscrollable.SetAsVerticalListCommand;
import com.renrinia.android.uiautomatorhelper.command.uiscrollable.UiScrollableNewObjectCommand;
import com.renrinia.android.utils.FileUtils;
import com.renrinia.android.utils.JSONUtils;
import com.renrinia.android.utils.MessageUtils;
import com.renrinia.android.utils.ParamsUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NanoHTTPD calls serve() on its own worker threads, so several requests can wait on latches at
 * once while a single handler thread delivers all replies.
 */
public class NetworkServer extends NanoHTTPD {
    private static final String TAG = "NetworkServer";
    private static final boolean DEBUG = false;
    /**
     * The constant is false because it is ANDed with the false DEBUG flag, so every block guarded
     * by LOCAL_DEBUG is dead code and logs nothing unless both flags are changed.
     */
    private static final boolean LOCAL_DEBUG = false && DEBUG;
    private static final boolean PROFILE = false;

    /**
     * While true, devicePropertiesHelper writes a boxed summary of the device name, build fields
     * and display size to the verbose log on every getDisplayRealSize request.
     */
    private static final boolean DEVICE_PROPERTIES_HELPER_ENABLED = true;

    /**
     * Gates the trace logs around sending, awaiting and counting down latches in
     * sendCommandAndWaitForResponse and IncomingHandler.
     */
    private static final boolean DEBUG_LATCHES = false;

    /**
     * Latch wait in milliseconds for commands without their own timeout; commands that carry a
     * timeout wait that value plus 200 ms instead.
     */
    private static final long DEFAULT_TIMEOUT = 5000;

    /**
     * Wraps IncomingHandler and is set as replyTo on every outgoing command message, which is how
     * replies from the peer find their way back to this server.
     */
    private final Messenger mMessenger;
    /**
     * The peer's messenger, null until registerClientMessenger is called; while null every command
     * request returns INTERNAL_ERROR without sending, and getInfo reports the instrumentation as
     * absent.
     */
    private Messenger mClientMessenger;

    /**
     * Must be set through setAssetManager before any Assets, Template, favicon or device-art
     * request, because getAssetInputStream dereferences it without a check.
     */
    private AssetManager mAssetManager;

    /**
     * One latch per command in flight, keyed by command id. It is static and concurrent because
     * HTTP worker threads add and remove entries while the handler thread looks them up.
     */
    private static final Map<Integer, CountDownLatch> sLatches = new ConcurrentHashMap<>();

    /**
     * Stores the {@link Response} received by the {@link IncomingHandler}, keyed by message id.
     */
    private static final Map<Integer, Response> sResponses = new ConcurrentHashMap<>();

    /**
     * Returned by obtainMimeTypeFromName for ".mht" names; the MIME constants below it are reused
     * across the JSON and image responses.
     */
    public static final String MIME_MULTIPART_RELATED = "multipart/related";
    public static final String MIME_PNG = "image/png";
    public static final String MIME_XML = "text/xml";
    public static final String MIME_JSON = "application/json";

    /**
     * Null until setWindowManager. getDisplayRealSize and getDisplayString check it, while
     * getDisplayMetrics and the Concertina thread expect it to be set already.
     */
    private WindowManager mWindowManager;
    /**
     * Read only by getDisplays and obtainDisplaysJson; getDisplays answers INTERNAL_ERROR while it
     * is null.
     */
    private DisplayManager mDisplayManager;

    /**
     * Held only so getWebView can return it; setWebView also pulls the view's handler into
     * mCulebraWebViewHandler.
     */
    private CulebraWebView mWebView;

    // Record a test
    private boolean mRecording;

    /**
     * Toggled by pauseRecording. While true, commands still run, but sendCommandAndWaitForResponse
     * appends no script lines for them.
     */
    private boolean mRecordingPaused;
    /**
     * Created in the constructor with the factory default and replaced by setRecordingLanguage. It
     * collects generated source between startRecording and saveRecording, and its length also
     * drives the size cap on recorded code.
     */
    private CodeGenerator mCodeGenerator;
    /**
     * Optional. When set, serve() sends one event per request (method and path), and
     * obtainDeviceArtResponse sends another labelled with the model.
     */
    private Tracker mTracker;

    /**
     * Reported by getInfo and the HTML debug table; it stays 0, and mVersionName stays null, until
     * setVersion is called.
     */
    private int mVersionCode;
    private String mVersionName;

    private static final boolean USE_LOAD_URL_FOR_JAVASCRIPT_POST = false;
    private static final boolean USE_LOAD_DATA_FOR_JAVASCRIPT_POST = false;

    /**
     * Filled from the web view inside setWebView, so it is null until a web view is supplied.
     */
    private CulebraWebView.CulebraWebViewHandler mCulebraWebViewHandler;

    /**
     * The random-input thread. It is null until the first concertina start, and each start
     * replaces it with a new thread without touching the previous one.
     */
    private Concertina mConcertina;

    /**
     * The IncomingHandler is built with Handler's no-argument constructor, so it binds to the
     * Looper of the thread running this constructor. That thread must have a Looper, and all
     * replies are then handled on it.
     */
    public NetworkServer(int port) {
        super(port);
        mMessenger = new Messenger(new IncomingHandler());

        // The generator exists from construction, so startRecording and getState work before any
        // language is chosen.
        mCodeGenerator = CodeGenerator.factory();
    }

    /**
     * Port 9999 is the same value the Template route writes into {{PORT}} when no PORT parameter
     * is given.
     */
    public NetworkServer() {
        this(9999);
    }

    /**
     * Places the script text between script tags inside a minimal html body, under an XML
     * declaration.
     */
    @NonNull
    private static String wrapJavascriptInHtml(String javascript) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><head><body>" +
                "<script>\n" +
                javascript +
                "\n</script>" +
                "</body></html>";
    }

    /**
     * Matches on the name's suffix, case-sensitively. For example "a/b.png" gives image/png, but
     * "a/b.PNG" and any unlisted suffix fall through to the empty string, which is then passed on
     * as the content type.
     */
    @NonNull
    private static String obtainMimeTypeFromName(@NonNull String name) {
        String mimeType;
        if (name.endsWith(".png")) {
            mimeType = MIME_PNG;
        } else if (name.endsWith(".gif")) {
            mimeType = "image/gif";
        } else if (name.endsWith(".js")) {
            mimeType = "application/javascript";
        } else if (name.endsWith(".css")) {
            mimeType = "text/css";
        } else if (name.endsWith(".html")) {
            mimeType = "text/html";
        } else if (name.endsWith(".json")) {
            mimeType = MIME_JSON;
        } else if (name.endsWith(".ico")) {
            mimeType = "image/x-icon";
        } else if (name.endsWith(".sh")) {
            mimeType = "application/x-sh";
        } else if (name.endsWith(".mht")) {
            mimeType = MIME_MULTIPART_RELATED;
        } else {
            mimeType = "";
        }
        return mimeType;
    }

    /**
     * Builds a REDIRECT response with a Location header plus a small HTML body linking to the same
     * target. It is used for the root path, the top-level quit route and screenshots reported by
     * name.
     */
    public static Response redirect(String redirectUri) {
        Response redirect = new DebuggableResponse(Response.Status.REDIRECT, "text/html",
                "<html><body>Redirected: <a href=\"" + redirectUri + "\">" + redirectUri + "</a></body></html>");
        redirect.addHeader("Location", redirectUri);
        return redirect;
    }

    /**
     * Routes on the HTTP method and then on the path segments. Every GET branch ends in exactly
     * one Response: a command round trip, an asset or file stream, a JSON document or the help
     * page.
     */
    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        // Splitting on "/" drops empty segments, so "/UiDevice/click" and "//UiDevice//click" both
        // yield the tokens "UiDevice" and "click".
        StringTokenizer st = new StringTokenizer(uri, "/");
        Response response = null;


        Method method = session.getMethod();
        Map<String, String> parms = session.getParms();
        // The event is sent before routing, so requests that later fail or fall to the help page
        // are counted too.
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(method.name())
                    .setAction(uri)
                    .build());
        }
        switch (method) {
            case GET:
                /*
                 * Root
                 */
                if ("/".equals(uri) || "/culebra".equals(uri)) {
                    response = obtainCulebraRedirectionResponse();
                    break;
                }
                try {
                    // Every nextToken call below can throw NoSuchElementException when a segment
                    // is missing. For example "/UiDevice" alone reaches the outer catch and
                    // returns the help page.
                    String token = st.nextToken();
                    if (LOCAL_DEBUG) {
                        Log.i(TAG, ">>> token=" + token);
                    }
                    switch (token) {
                        /*
                         * ObjectStore
                         */
                        case "ObjectStore":
                            // The path variable is reused to hold the second segment, which
                            // selects the ObjectStore action.
                            uri = st.nextToken();
                            if (LOCAL_DEBUG) {
                                Log.i(TAG, ">>> uri=" + uri);
                            }
                            switch (uri) {
                                case "list":
                                    response = listObjectStore();
                                    break;

                                case "remove":
                                    // When no oid parameter is given, -1 is passed to remove. The
                                    // reply is the full listing after the removal either way.
                                    ObjectStore.getInstance().remove(ParamsUtils.getIntParam(parms, "oid", -1));
                                    response = listObjectStore();
                                    break;

                                case "get":
                                    int oid = ParamsUtils.getIntParam(parms, "oid", -1);
                                    // Only positive ids are looked up, so a missing (-1), zero or
                                    // negative oid gets a NOT_FOUND JSON error that echoes the
                                    // value, for example "Invalid oid=-1".
                                    if (oid > 0) {
                                        response = getObjectInfo(oid);
                                    } else {
                                        response = DebuggableResponse.factory(Response.Status.NOT_FOUND, String.format(Locale.ENGLISH, "Invalid oid=%d", oid));
                                    }
                                    break;

                                default:
                                    response = getHelpResponse(session);
                                    break;
                            }
                            break;

                        /*
                         * UiDevice
                         */
                        case "UiDevice":
                            uri = st.nextToken();
                            if (LOCAL_DEBUG) {
                                Log.w(TAG, "uri=" + uri);
                            }
                            // Declared once for all the nested switches below; each branch assigns
                            // it right before calling sendCommandAndWaitForResponse.
                            UiAutomatorHelperCommand command;
                            switch (uri) {
                                case "click":
                                    int x = ParamsUtils.getIntParam(parms, "x", -1);
                                    int y = ParamsUtils.getIntParam(parms, "y", -1);
                                    // Any x other than the -1 default picks the coordinate form,
                                    // with y passed as read. Without x, the oid parameter (default
                                    // -1) selects the object-based click.
                                    if (x != -1) {
                                        command = new ClickCommand(x, y);
                                    } else {
                                        int oid = ParamsUtils.getIntParam(parms, "oid", -1);
                                        command = new ClickCommand(oid);
                                    }
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "findObject":
                                    String uiSelector = ParamsUtils.getStringParam(parms, "uiSelector");
                                    String bySelector = ParamsUtils.getStringParam(parms, "bySelector");
                                    command = new FindObjectCommand(uiSelector, bySelector);
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "takeScreenshot":
                                    // Scale and quality fall back to the command's own defaults.
                                    // With record=true the reply carries no image, as
                                    // IncomingHandler shows.
                                    float scale = ParamsUtils.getFloatParam(parms, "scale", TakeScreenshotCommand.DEFAULT_SCALE);
                                    int quality = ParamsUtils.getIntParam(parms, "quality", TakeScreenshotCommand.DEFAULT_QUALITY);
                                    boolean record = ParamsUtils.getBooleanParam(parms, "record", false);
                                    command = new TakeScreenshotCommand(scale, quality, record);
                                    // Screenshots wait on TakeScreenshotCommand.DEFAULT_TIMEOUT
                                    // instead of the server default.
                                    response = sendCommandAndWaitForResponse(command, TakeScreenshotCommand.DEFAULT_TIMEOUT);
                                    break;
                                case "swipe":
                                    int startX = ParamsUtils.getIntParam(parms, "startX", -1);
                                    int startY = ParamsUtils.getIntParam(parms, "startY", -1);
                                    int endX = ParamsUtils.getIntParam(parms, "endX", -1);
                                    int endY = ParamsUtils.getIntParam(parms, "endY", -1);
                                    int steps = ParamsUtils.getIntParam(parms, "steps", SwipeCommand.DEFAULT_STEPS);
                                    // Both startX and startY are needed for a straight swipe.
                                    // Otherwise the "segments" string is parsed into points by
                                    // SwipeCommand.stringToSegments and swiped with segmentSteps
                                    // per segment; an absent segments parameter is passed as the
                                    // empty string.
                                    if (startX != -1 && startY != -1) {
                                        command = new SwipeCommand(startX, startY, endX, endY, steps);
                                    } else {
                                        String segmentsStr = ParamsUtils.getStringParam(parms, "segments", "");
                                        Point[] segments = SwipeCommand.stringToSegments(segmentsStr);
                                        int segmentSteps = ParamsUtils.getIntParam(parms, "segmentSteps", SwipeCommand.DEFAULT_SEGMENT_STEPS);
                                        command = new SwipeCommand(segments, segmentSteps);
                                    }
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "longClick":
                                    x = ParamsUtils.getIntParam(parms, "x", -1);
                                    y = ParamsUtils.getIntParam(parms, "y", -1);
                                    command = new LongClickCommand(x, y);
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "getLastTraversedText":
                                    command = new GetLastTraversedTextCommand();
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "pressHome":
                                    command = new PressHomeCommand();
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "pressBack":
                                    command = new PressBackCommand();
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "pressRecentApps":
                                    command = new PressRecentAppsCommand();
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "openNotification":
                                    command = new OpenNotificationCommand();
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "openQuickSettings":
                                    command = new OpenQuickSettingsCommand();
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "getDisplayHeight":
                                    command = new GetDisplayHeightCommand();
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "getDisplayWidth":
                                    command = new GetDisplayWidthCommand();
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "getDisplaySizeDp":
                                    command = new GetDisplaySizeDpCommand();
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "getDisplayRotation":
                                    command = new GetDisplayRotationCommand();
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "getProductName":
                                    command = new GetProductNameCommand();
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "dumpWindowHierarchy":
                                    String format = ParamsUtils.getStringParam(parms, "format", DumpWindowHierarchyCommand.DEFAULT_FORMAT);
                                    command = new DumpWindowHierarchyCommand(format);
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "pressKeyCode":
                                    // Both keyCode and metaState default to 0 when absent.
                                    int keyCode = ParamsUtils.getIntParam(parms, "keyCode", 0);
                                    int metaState = ParamsUtils.getIntParam(parms, "metaState", 0);
                                    command = new PressKeyCodeCommand(keyCode, metaState);
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "getCurrentPackageName":
                                    command = new GetCurrentPackageNameCommand();
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "waitForWindowUpdate":
                                    String packageName = ParamsUtils.getStringParam(parms, "packageName");
                                    int timeout = ParamsUtils.getIntParam(parms, "timeout", WaitForWindowUpdateCommand.DEFAULT_TIMEOUT);
                                    command = new WaitForWindowUpdateCommand(packageName, timeout);
                                    // The latch outlasts the command's own timeout by 200 ms so
                                    // the peer can report its own result first. For example
                                    // timeout=3000 waits 3200 ms before this side gives up.
                                    response = sendCommandAndWaitForResponse(command, timeout + 200);
                                    break;
                                case "waitForIdle":
                                    timeout = ParamsUtils.getIntParam(parms, "timeout", WaitForIdleCommand.DEFAULT_TIMEOUT);
                                    // Unlike waitForWindowUpdate, no package name is read here;
                                    // null goes in as the first argument, and the same 200 ms
                                    // margin applies to the wait.
                                    command = new WaitForIdleCommand(null, timeout);
                                    response = sendCommandAndWaitForResponse(command, timeout + 200);
                                    break;
                                case "setOrientationLeft":
                                    command = new SetOrientationLeftCommand();
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "setOrientationNatural":
                                    command = new SetOrientationNaturalCommand();
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "setOrientationRight":
                                    command = new SetOrientationRightCommand();
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                case "isNaturalOrientation":
                                    command = new IsNaturalOrientationCommand();
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                default:
                                    response = getHelpResponse(session);
                                    break;
                            }
                            break;
                        /*
                         * UiObject
                         */
                        case "UiObject":
                            // Under UiObject the second segment must be an integer id. For example
                            // "/UiObject/abc/click" ends in the NumberFormatException branch with
                            // NOT_FOUND "Invalid oid format".
                            token = st.nextToken();
                            try {
                                int oid = Integer.parseInt(token);
                                uri = st.nextToken();
                                if (LOCAL_DEBUG) {
                                    Log.i(TAG, ">>> uri=" + uri);
                                }
                                switch (uri) {
                                    case "click":
                                        command = new ClickCommand(oid);
                                        response = sendCommandAndWaitForResponse(command);
                                        break;
                                    case "longClick":
                                        command = new LongClickCommand(oid);
                                        response = sendCommandAndWaitForResponse(command);
                                        break;
                                    case "pinchClose":
                                        command = new PinchCloseCommand(oid);
                                        response = sendCommandAndWaitForResponse(command);
                                        break;
                                    case "pinchOpen":
                                        command = new PinchOpenCommand(oid);
                                        response = sendCommandAndWaitForResponse(command);
                                        break;
                                    case "isChecked":
                                        command = new IsCheckedCommand(oid);
                                        response = sendCommandAndWaitForResponse(command);
                                        break;
                                    case "getText":
                                        command = new GetTextCommand(oid);
                                        response = sendCommandAndWaitForResponse(command);
                                        break;
                                    case "setText":
                                        String text = ParamsUtils.getStringParam(parms, "text");
                                        command = new SetTextCommand(oid, text);
                                        response = sendCommandAndWaitForResponse(command);
                                        break;
                                    case "test":
                                        // The test action needs three more segments (property,
                                        // value, method). Any one missing throws
                                        // NoSuchElementException and ends at the help page, unlike
                                        // the UiObject2 variant, which treats the last two as
                                        // optional.
                                        String property = st.nextToken();
                                        String value = st.nextToken();
                                        String method_ = st.nextToken();
                                        command = new TestCommand(oid, property, value, method_);
                                        response = sendCommandAndWaitForResponse(command);
                                        break;
                                    default:
                                        // This error is plain text, not a JSON envelope, like the
                                        // other bad-action replies in the object routes.
                                        response = new DebuggableResponse(Response.Status.NOT_FOUND, "text/plain", "Unrecognized UiObject action");
                                        break;
                                }
                            } catch (NumberFormatException e) {
                                response = new DebuggableResponse(Response.Status.NOT_FOUND, "text/plain", "Invalid oid format (integer expected)");
                            }
                            break;
                        /*
                         * UiObject2
                         */
                        case "UiObject2":
                            token = st.nextToken();
                            try {
                                int oid = Integer.parseInt(token);
                                uri = st.nextToken();
                                if (LOCAL_DEBUG) {
                                    Log.i(TAG, ">>> uri=" + uri);
                                }
                                switch (uri) {
                                    case "click":
                                        command = new ClickCommand(oid);
                                        response = sendCommandAndWaitForResponse(command);
                                        break;
                                    case "clickAndWait":
                                        String eventCondition = ParamsUtils.getStringParam(parms, "eventCondition");
                                        int timeout = ParamsUtils.getIntParam(parms, "timeout", ClickAndWaitCommand.DEFAULT_TIMEOUT);
                                        command = new ClickAndWaitCommand(oid, eventCondition, timeout);
                                        // Like the other timeout-bearing commands, the latch waits
                                        // the click-and-wait timeout plus 200 ms.
                                        response = sendCommandAndWaitForResponse(command, timeout + 200);
                                        break;
                                    case "longClick":
                                        command = new LongClickCommand(oid);
                                        response = sendCommandAndWaitForResponse(command);
                                        break;
                                    case "pinchClose":
                                        command = new PinchCloseCommand(oid);
                                        response = sendCommandAndWaitForResponse(command);
                                        break;
                                    case "pinchOpen":
                                        command = new PinchOpenCommand(oid);
                                        response = sendCommandAndWaitForResponse(command);
                                        break;
                                    case "isChecked":
                                        command = new IsCheckedCommand(oid);
                                        response = sendCommandAndWaitForResponse(command);
                                        break;
                                    case "getText":
                                        command = new GetTextCommand(oid);
                                        response = sendCommandAndWaitForResponse(command);
                                        break;
                                    case "setText":
                                        String text = ParamsUtils.getStringParam(parms, "text");
                                        command = new SetTextCommand(oid, text);
                                        response = sendCommandAndWaitForResponse(command);
                                        break;
                                    case "test":
                                        String property = st.nextToken();
                                        String value;
                                        // value and method_ become null when their segments are
                                        // absent, so "/UiObject2/5/test/text" reaches TestCommand
                                        // with only the property set.
                                        try {
                                            value = st.nextToken();
                                        } catch (NoSuchElementException ignored) {
                                            value = null;
                                        }
                                        String method_;
                                        try {
                                            method_ = st.nextToken();
                                        } catch (NoSuchElementException ignored) {
                                            method_ = null;
                                        }
                                        command = new TestCommand(oid, property, value, method_);
                                        response = sendCommandAndWaitForResponse(command);
                                        break;
                                    default:
                                        response = new DebuggableResponse(Response.Status.NOT_FOUND, "text/plain", "Unrecognized UiObject2 action: " + uri);
                                        break;
                                }
                            } catch (NumberFormatException e) {
                                response = new DebuggableResponse(Response.Status.NOT_FOUND, "text/plain", "Invalid oid format (integer expected)");
                            }
                            break;
                        /*
                         * UiScrollable
                         */
                        case "UiScrollable":
                            token = st.nextToken();
                            // The segment after UiScrollable is either the literal "new", which
                            // creates an object from uiSelector, or an object id followed by an
                            // action.
                            switch (token) {
                                case "new":
                                    String uiSelector = ParamsUtils.getStringParam(parms, "uiSelector");
                                    command = new UiScrollableNewObjectCommand(uiSelector);
                                    response = sendCommandAndWaitForResponse(command);
                                    break;
                                default:
                                    try {
                                        int oid = Integer.parseInt(token);
                                        uri = st.nextToken();
                                        if (LOCAL_DEBUG) {
                                            Log.i(TAG, ">>> uri=" + uri);
                                        }
                                        switch (uri) {
                                            /*
                                             * flingBackward
                                             */
                                            case "flingBackward":
                                                command = new FlingBackwardCommand(oid);
                                                response = sendCommandAndWaitForResponse(command);
                                                break;
                                            /*
                                             * flingForward
                                             */
                                            case "flingForward":
                                                command = new FlingForwardCommand(oid);
                                                response = sendCommandAndWaitForResponse(command);
                                                break;
                                            /*
                                             * flingToBeginning
                                             */
                                            case "flingToBeginning":
                                                // flingToBeginning and flingToEnd read maxSwipes
                                                // with FlingCommand.DEFAULT_MAX_SWIPES as the
                                                // default when the parameter is absent.
                                                int maxSwipes = ParamsUtils.getIntParam(parms, "maxSwipes", FlingCommand.DEFAULT_MAX_SWIPES);
                                                command = new FlingToBeginningCommand(oid, maxSwipes);
                                                response = sendCommandAndWaitForResponse(command);
                                                break;
                                            /*
                                             * flingToEnd
                                             */
                                            case "flingToEnd":
                                                maxSwipes = ParamsUtils.getIntParam(parms, "maxSwipes", FlingCommand.DEFAULT_MAX_SWIPES);
                                                command = new FlingToEndCommand(oid, maxSwipes);
                                                response = sendCommandAndWaitForResponse(command);
                                                break;
                                            /*
                                             * enumerateChildren
                                             */
                                            case "enumerateChildren":
                                                String childSelector = ParamsUtils.getStringParam(parms, "childSelector");
                                                command = new EnumerateChildrenCommand(oid, childSelector);
                                                response = sendCommandAndWaitForResponse(command);
                                                break;

                                            /*
                                             * getChildByDescription
                                             */
                                            case "getChildByDescription":
                                                uiSelector = ParamsUtils.getStringParam(parms, "uiSelector");
                                                String contentDescription = ParamsUtils.getStringParam(parms, "contentDescription");
                                                boolean allowScrollSearch = ParamsUtils.getBooleanParam(parms, "allowScrollSearch");
                                                command = new GetChildByDescription(oid, uiSelector, contentDescription, allowScrollSearch);
                                                response = sendCommandAndWaitForResponse(command);
                                                break;

                                            /*
                                             * getChildByText
                                             */
                                            case "getChildByText":
                                                uiSelector = ParamsUtils.getStringParam(parms, "uiSelector");
                                                String text = ParamsUtils.getStringParam(parms, "text");
                                                allowScrollSearch = ParamsUtils.getBooleanParam(parms, "allowScrollSearch");
                                                command = new GetChildByText(oid, uiSelector, text, allowScrollSearch);
                                                // This is the only scrollable action with a fixed
                                                // 15000 ms latch wait instead of DEFAULT_TIMEOUT.
                                                response = sendCommandAndWaitForResponse(command, 15000);
                                                break;

                                            /*
                                             * setAsHorizontalList
                                             */
                                            case "setAsHorizontalList":
                                                command = new SetAsHorizontalListCommand(oid);
                                                response = sendCommandAndWaitForResponse(command);
                                                break;

                                            /*
                                             * setAsVerticalList
                                             */
                                            case "setAsVerticalList":
                                                command = new SetAsVerticalListCommand(oid);
                                                response = sendCommandAndWaitForResponse(command);
                                                break;

                                            default:
                                                response = new DebuggableResponse(Response.Status.NOT_FOUND, "text/plain", "Unrecognized UiScrollable action");
                                                break;
                                        }
                                    } catch (NumberFormatException e) {
                                        response = new DebuggableResponse(Response.Status.NOT_FOUND, "text/plain", "Invalid oid format (integer expected)");
                                    }
                            }
                            break;
                        /*
                         * Assets
                         */
                        case "Assets":
                            // The substring removes "/Assets/" (7 characters plus the leading
                            // slash). For example "/Assets/css/a.css" becomes "css/a.css", which
                            // opens that asset with MIME text/css.
                            uri = uri.substring("Assets/".length() + 1);
                            if (LOCAL_DEBUG) {
                                Log.d(TAG, "uri=" + uri + " uri.len=" + "Assets/".length());
                            }
                            response = obtainResponseFromAsset(uri);
                            break;

                        /*
                         * Templates
                         */
                        case "Template":
                            // Same trimming as Assets, ten characters here: "/Template/page.html"
                            // leaves "page.html". The query string is then decoded by NanoHTTPD's
                            // decodeParameters into name-to-values lists for the placeholders.
                            uri = uri.substring("Template/".length() + 1);
                            if (LOCAL_DEBUG) {
                                Log.d(TAG, "uri=" + uri + " uri.len=" + "Template/".length());
                            }
                            response = getResponseFromAssetTemplate(uri, decodeParameters(session.getQueryParameterString()));
                            break;

                        /*
                         * Javascript
                         */
                        case "Javascript":
                            // The Javascript route and every POST request get the same in-app
                            // purchase error, regardless of their content.
                            response = inAppPurchaseRequiredResponse();
                            break;

                        /*
                         * Storage
                         */
                        case "Storage":
                            File externalStorageDirectory = Environment.getExternalStorageDirectory();
                            // The rest of the path is resolved against the external storage
                            // directory, so "/Storage/Download/a.png" names Download/a.png there.
                            uri = uri.substring("Storage/".length() + 1);
                            File externalStorageFile = new File(externalStorageDirectory, uri);
                            if (LOCAL_DEBUG) {
                                Log.d(TAG, "uri=" + uri + " uri.len=" + "Storage/".length()
                                        + " esd=" + externalStorageDirectory
                                        + " esr=" + externalStorageFile);
                            }
                            // isInsideDirectory compares canonical paths. A path whose ".."
                            // segments or symlinks lead outside the storage root therefore gets
                            // NOT_FOUND instead of being opened.
                            if (isInsideDirectory(externalStorageDirectory, externalStorageFile)) {
                                response = getResponseFromExternalStorage(externalStorageFile);
                            } else {
                                response = new DebuggableResponse(Response.Status.NOT_FOUND, "text/plain", Response.Status.NOT_FOUND.getDescription());
                            }
                            break;

                        /*
                         * CulebraTester
                         */
                        case "CulebraTester":
                            token = st.nextToken();
                            switch (token) {
                                case "getInfo":
                                    response = obtainCulebraTesterInfoResponse();
                                    break;

                                case "getDebugInfo":
                                    // getDebugInfo and getBugReport both default to markdown with
                                    // escaping on; escape only affects the html format.
                                    String format = ParamsUtils.getStringParam(parms, "format", "markdown");
                                    boolean escape = ParamsUtils.getBooleanParam(parms, "escape", true);
                                    response = obtainCulebraTesterDebugInfoResponse(format, escape);
                                    break;

                                case "getBugReport":
                                    format = ParamsUtils.getStringParam(parms, "format", "markdown");
                                    escape = ParamsUtils.getBooleanParam(parms, "escape", true);
                                    response = obtainCulebraTesterBugReport(format, escape);
                                    break;

                                case "runInstrumentation":
                                    // Makes an outbound HTTP call from the device instead of
                                    // sending a command to the peer.
                                    response = runInstrumentationFromServer();
                                    break;

                                default:
                                    response = getHelpResponse(session);
                                    break;
                            }
                            break;

                        /*
                         * UiAutomatorHelper
                         */
                        case "UiAutomatorHelper":
                            token = st.nextToken();
                            switch (token) {
                                case "quit":
                                    command = new QuitCommand();
                                    response = sendCommandAndWaitForResponse(command);
                                    break;

                                /*
                                 * UiAutomatorHelper Recording
                                 */
                                case "recording":
                                    // A missing or empty action parameter is answered with
                                    // BAD_REQUEST before any recording state changes.
                                    String action = ParamsUtils.getStringParam(parms, "action");
                                    if (!TextUtils.isEmpty(action)) {
                                        switch (action) {
                                            case "start":
                                                // The Host header of the start request is what the
                                                // code generator receives as its source.
                                                startRecording(session.getHeaders().get("host"));
                                                break;
                                            case "pause":
                                                pauseRecording();
                                                break;
                                            // There is no break here on purpose of the control
                                            // flow: a stop falls into save, so the same request
                                            // ends recording and returns the generated code (or
                                            // NOT_FOUND when nothing was recorded).
                                            case "stop":
                                                stopRecording();
                                            case "save":
                                                response = saveRecording();
                                                break;
                                            case "setLanguage":
                                                response = setRecordingLanguage(parms);
                                                break;
                                            case "getState":
                                                // A language of "not set" appears only if the
                                                // generator field is null; the booleans are written
                                                // unquoted as JSON literals.
                                                response = new DebuggableResponse(Response.Status.OK, MIME_JSON,
                                                        String.format("{ \"status\": \"OK\", \"recording\": %s, \"paused\": %s, \"language\": \"%s\" }",
                                                                mRecording,
                                                                mRecordingPaused,
                                                                mCodeGenerator != null ? mCodeGenerator.getCodeGenerationLanguage() : "not set"
                                                        )
                                                );
                                                break;
                                            default:
                                                response = new DebuggableResponse(Response.Status.NOT_FOUND, "text/plain", "Unrecognized 'recording' action " + action);
                                                break;
                                        }
                                        // start and pause leave the response unset, so they are
                                        // answered here with the generic OK JSON envelope.
                                        if (response == null) {
                                            response = DebuggableResponse.factory(Response.Status.OK);
                                        }
                                    } else {
                                        response = DebuggableResponse.factory(Response.Status.BAD_REQUEST);
                                    }
                                    break;

                                /*
                                 * UiAutomatorHelper Concertina
                                 */
                                case "concertina":
                                    // Same contract as recording: an empty or unknown action is
                                    // answered with BAD_REQUEST.
                                    action = ParamsUtils.getStringParam(parms, "action");
                                    if (!TextUtils.isEmpty(action)) {
                                        switch (action) {
                                            case "start":
                                                // Starting also begins a recording, so the random
                                                // commands are captured; the reply is OK as soon as
                                                // the thread is started.
                                                startConcertina(session);
                                                response = DebuggableResponse.factory(Response.Status.OK);
                                                break;

                                            case "getState":
                                                response = getStateConcertina();
                                                break;

                                            case "stop":
                                                // Stopping cancels the thread, ends the recording
                                                // and returns the recorded code in one reply.
                                                response = stopConcertina();
                                                break;

                                            default:
                                                response = DebuggableResponse.factory(Response.Status.BAD_REQUEST);
                                                break;

                                        }
                                    } else {
                                        response = DebuggableResponse.factory(Response.Status.BAD_REQUEST);
                                    }
                                    break;

                                default:
                                    response = getHelpResponse(session);
                                    break;
                            }
                            break;

                        /*
                         * Device
                         */
                        case "Device":
                            token = st.nextToken();
                            switch (token) {
                                /*
                                 * getDisplayRealSize
                                 */
                                case "getDisplayRealSize":
                                    // The WindowManager check guards both branches, even the one
                                    // that reads sizes from DisplayManager.
                                    if (mWindowManager != null) {
                                        Point size = new Point();
                                        // For devices whose name has this prefix, the size comes
                                        // from the first display's realMetrics. A JSON error is
                                        // printed and the point stays at (0,0), which is then
                                        // reported as the size.
                                        if (Build.DEVICE.startsWith("remix_x86_")) {
                                            // Android Remix OS
                                            JSONObject displaysJson = obtainDisplaysJson();
                                            try {
                                                JSONObject displayMetricsJson = displaysJson.getJSONArray("displays").getJSONObject(0)
                                                        .getJSONObject("realMetrics");
                                                size.set(displayMetricsJson.getInt("width"), displayMetricsJson.getInt("height"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // getRealSize includes system decoration areas such as
                                            // the navigation bar, unlike getMetrics used by
                                            // getDisplayMetrics.
                                            mWindowManager.getDefaultDisplay().getRealSize(size);
                                        }
                                        response = obtainDisplayRealSizeResponse(size);
                                    } else {
                                        response = new Response(Response.Status.INTERNAL_ERROR, "text/plain", "WindowManager has not been set");
                                    }
                                    break;

                                /*
                                 * getArt
                                 */
                                case "getArt":
                                    String model = ParamsUtils.getStringParam(parms, "model", "auto");
                                    // "auto", which is also the default, swaps in this device's
                                    // Build.DEVICE. Any other value is used verbatim as the art
                                    // key.
                                    if ("auto".equals(model)) {
                                        Log.d(TAG, "Should return device art for " +
                                                Build.MANUFACTURER + " " + Build.MODEL + " " +
                                                Build.HARDWARE + " " + Build.DEVICE);
                                        model = Build.DEVICE;
                                    }
                                    response = obtainDeviceArtResponse(model);
                                    break;

                                /*
                                 * getDisplays
                                 */
                                case "getDisplays":
                                    // Returns obtainDisplaysJson as-is inside an OK response, or
                                    // INTERNAL_ERROR when the DisplayManager was never set.
                                    if (mDisplayManager != null) {
                                        JSONObject json = obtainDisplaysJson();
                                        response = DebuggableResponse.factory(Response.Status.OK, json);
                                    } else {
                                        response = new Response(Response.Status.INTERNAL_ERROR, "text/plain", "DisplayManager has not been set");
                                    }
                                    break;

                                /*
                                 * getDisplayMetrics
                                 */
                                case "getDisplayMetrics":
                                    // getMetrics reports the size available to apps, which can be
                                    // smaller than the real size returned by getDisplayRealSize.
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    mWindowManager.getDefaultDisplay().getMetrics(metrics);
                                    response = getDisplayMetricsResponse(metrics);
                                    break;

                                default:
                                    response = getHelpResponse(session);
                                    break;
                            }
                            break;

                        case "favicon.ico":
                            response = obtainResponseFromAsset("favicon.ico");
                            break;

                        case "help":
                            response = getHelpResponse(session);
                            break;

                        case "quit":
                            // The top-level quit only redirects; the QuitCommand is sent when the
                            // client follows the redirect to /UiAutomatorHelper/quit.
                            response = redirect("/UiAutomatorHelper/quit");
                            break;

                        default:
                            response = getHelpResponse(session);
                            break;
                    }
                } catch (NoSuchElementException e) {
                    // Reached whenever a route's path is shorter than its switch expects; the
                    // client gets the help page instead of an error status.
                    Log.e(TAG, "Malformed or empty URL", e);
                    response = getHelpResponse(session);
                }

                break;
            case POST:
                // POST bodies are not read; every POST gets the in-app purchase error.
                response = inAppPurchaseRequiredResponse();
                break;

            default:
                response = getHelpResponse(session);
                break;

        }
        return response;
    }

    private Response runInstrumentationFromServer() {
        Response.IStatus status;
        String mime = "";
        int code = -1;
        try {
            // The serial number is URL-encoded as US-ASCII so it can sit in the query string of
            // the request URL.
            String queryString = "runinstrumentation?serialno=" + URLEncoder.encode(Build.SERIAL, "US-ASCII");
            // The host and port come from the "culebratester.lab.server" system property, with a
            // built-in fallback when it is unset.
            URL runInstrumentationURL = new URL("http://" + System.getProperty("culebratester.lab.server", "192.168.2.253:8000") + "/cgi-bin/" + queryString);
            HttpURLConnection connection = (HttpURLConnection) runInstrumentationURL.openConnection();
            // Only the status code is read; the body is never consumed before the connection is
            // dropped.
            code = connection.getResponseCode();
            connection.disconnect();
            status = Response.Status.OK;
        } catch (IOException e) {
            status = Response.Status.INTERNAL_ERROR;
            Log.e(TAG, "Error starting instrumentation", e);
            mime = e.getLocalizedMessage();
        }
        // The local name "mime" actually carries the error text, and it lands in the "msg" field.
        // For example an HTTP 200 reply gives {"status":"OK","statusCode":200,"msg":""}, while an
        // IOException gives an ERROR envelope with statusCode -1 and the exception text.
        return DebuggableResponse.factory(status, code, mime);
    }

    /**
     * Builds {"displays":[{"name":…,"mode":…,"realMetrics":{"width":…,"height":…}}…]}, with one
     * entry per display in DisplayManager order. It requires mDisplayManager to be non-null.
     */
    @NonNull
    private JSONObject obtainDisplaysJson() {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (Display d : mDisplayManager.getDisplays()) {
                JSONObject jsonDisplay = new JSONObject();
                Log.v(TAG, "@@@ display=" + d.getName());
                jsonDisplay.put("name", d.getName());
                // Display.getMode exists only from API 23 (M), so older devices get entries
                // without "mode".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    jsonDisplay.put("mode", d.getMode());
                }
                DisplayMetrics realMetrics = new DisplayMetrics();
                d.getRealMetrics(realMetrics);
                JSONObject jsonRealMetrics = new JSONObject();
                jsonRealMetrics.put("width", realMetrics.widthPixels);
                jsonRealMetrics.put("height", realMetrics.heightPixels);
                jsonDisplay.put("realMetrics", jsonRealMetrics);
                array.put(jsonDisplay);
            }
            json.put("displays", array);
        } catch (JSONException e) {
            Log.e(TAG, "ERROR", e);
        }
        return json;
    }

    /**
     * Looks the id up in the ObjectStore and writes one JSON object, or NOT_FOUND if the store
     * returns null. The body is an OK JSON response built from whatever the writer produced.
     */
    private Response getObjectInfo(int oid) {
        StringWriter sw = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(sw);
        try {

            Object object = ObjectStore.getInstance().get(oid);
            if (object == null) {
                return DebuggableResponse.factory(Response.Status.NOT_FOUND, String.format(Locale.ENGLISH, "Object with oid=%d not found", oid));
            } else if (object instanceof UiObject) {
                writeJsonObject(jsonWriter, oid, object);
            } else if (object instanceof UiObjectBundle) {
                writeJsonObject(jsonWriter, oid, object);
            } else if (object instanceof UiObject2) {
                UiObject2 uio2 = (UiObject2) object;
                writeJsonObject(jsonWriter, oid, uio2);
            } else {
                writeJsonObject(jsonWriter, oid, object);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new DebuggableResponse(Response.Status.OK, MIME_JSON, sw.toString());
    }

    /**
     * Shared by the Javascript route and POST. It is an INTERNAL_ERROR JSON envelope whose
     * statusCode comes from StatusCodes.THIS_FEATURE_REQUIRES_AN_INAPP_PURCHASE.
     */
    private Response inAppPurchaseRequiredResponse() {
        return DebuggableResponse.factory(Response.Status.INTERNAL_ERROR, StatusCodes.THIS_FEATURE_REQUIRES_AN_INAPP_PURCHASE.mCode, "This feature requires an InApp Purchase");
    }

    /**
     * markdown returns just the debug table. html returns a fill-in bug template whose headings
     * are wrapped in h1 and h2 tags, followed by the HTML debug table. Any other format returns an
     * empty text/plain body with status OK.
     */
    private Response obtainCulebraTesterBugReport(String format, boolean escape) {
        StringBuilder sb = new StringBuilder();

        String mimeType;
        switch (format) {
            case "markdown":
                mimeType = "text/plain";

                sb.append(obtainMarkdownDebugInfo("Debug Info"));
                break;

            case "html":
                mimeType = "text/html";

                sb.append("<h1>").append("# [Enter short bug description here]").append("</h1>");
                sb.append("[Enter detailed bug description here]");

                sb.append("<h2>").append("## Reproduction Steps").append("</h2>");
                sb.append("<pre>").append("1. [First Step]\n2. [Second Step]\n3. [and so on...]").append("</pre><br>");

                sb.append("<h2>").append("## Expected").append("</h2>");
                sb.append("[Enter expected behavior here]");

                sb.append("<h2>").append("## Actual").append("</h2>");
                sb.append("[Enter actual behavior here]");

                sb.append(obtainHtmlDebugInfo(escape, "Debug Info"));

                break;

            // Unlike getDebugInfo, an unknown format is not rejected here; it simply yields an
            // empty body.
            default:
                mimeType = "text/plain";
                break;
        }

        return new DebuggableResponse(Response.Status.OK, mimeType, sb.toString());
    }

    /**
     * Supports only markdown and html; any other format gets the BAD_REQUEST error envelope.
     */
    private Response obtainCulebraTesterDebugInfoResponse(String format, boolean escape) {
        DebuggableResponse response;
        switch (format) {
            case "markdown":
                response = new DebuggableResponse(Response.Status.OK, "text/plain",
                        obtainMarkdownDebugInfo("Culebra Tester: Debug Info Helper"));
                break;

            case "html":
                response = new DebuggableResponse(Response.Status.OK, "text/html",
                        obtainHtmlDebugInfo(escape, "Culebra Tester: Debug Info Helper"));
                break;

            // Falls through to the end without a break, so response holds the BAD_REQUEST envelope
            // when returned.
            default:
                response = DebuggableResponse.factory(Response.Status.BAD_REQUEST);
        }
        return response;
    }

    /**
     * Emits a pipe-delimited key/value table headed by the title. Each row copies a Build
     * constant, and the last row joins three of them with spaces.
     */
    private String obtainMarkdownDebugInfo(String title) {
        StringBuilder sb = new StringBuilder();
        sb
                .append(title).append("\n")
                .append("Key | Value\n")
                .append("----|------\n")
                .append("Device|").append(Build.DEVICE).append("\n")
                .append("Brand|").append(Build.BRAND).append("\n")
                .append("Board|").append(Build.BOARD).append("\n")
                .append("Hardware|").append(Build.MANUFACTURER).append("\n")
                .append("Model|").append(Build.MODEL).append("\n")
                .append("API|").append(Build.VERSION.SDK_INT).append("\n")
                .append("Build|").append(Build.HARDWARE).append(" ").append(Build.ID).append(" ").append(Build.SERIAL).append("\n")
        ;
        return sb.toString();
    }


    /**
     * With escape true, every table tag is written as &lt; and &gt; entities inside a pre block,
     * so the browser shows the table's source as text. With escape false, the same rows render as
     * a real table. The h2 title is a real tag in both modes.
     */
    private String obtainHtmlDebugInfo(boolean escape, String title) {
        StringBuilder sb = new StringBuilder();
        String display = getDisplayString();
        // All tag fragments below are built from these two strings, so switching escape changes
        // every table tag at once.
        String lt = escape ? "&lt;" : "<";
        String gt = escape ? "&gt;" : ">";
        String th = lt + "th colspan=\"2\"" + gt;
        String cth = lt + "/th" + gt;
        String tr = lt + "tr" + gt;
        String ctr = lt + "/tr" + gt;
        String td = lt + "td" + gt;
        String ctd = lt + "/td" + gt;

        sb
                .append("<h2>").append("## ").append(title).append("</h2>").append('\n');
        // The pre wrapper is added only in escaped mode and is closed by the matching check after
        // the table.
        if (escape) {
            sb
                    .append("<pre>");
        }
        sb
                .append(lt).append("table").append(gt).append('\n')

                .append(tr).append(th).append("Platform").append(cth).append(ctr).append('\n')
                .append(tr).append(td).append("Device").append(ctd).append(td).append(Build.DEVICE).append(ctd).append(ctr).append('\n')
                .append(tr).append(td).append("Brand").append(ctd).append(td).append(Build.BRAND).append(ctd).append(ctr).append('\n')
                .append(tr).append(td).append("Board").append(ctd).append(td).append(Build.BOARD).append(ctd).append(ctr).append('\n')
                .append(tr).append(td).append("Hardware").append(ctd).append(td).append(Build.MANUFACTURER).append(ctd).append(ctr).append('\n')
                .append(tr).append(td).append("Model").append(ctd).append(td).append(Build.MODEL).append(ctd).append(ctr).append('\n')
                .append(tr).append(td).append("API").append(ctd).append(td).append(Build.VERSION.SDK_INT).append(ctd).append(ctr).append('\n')
                .append(tr).append(td).append("Build").append(ctd).append(td).append(Build.HARDWARE).append(" ").append(Build.ID).append(" ").append(Build.SERIAL).append(ctd).append(ctr).append('\n')
                .append(tr).append(td).append("Build number").append(ctd).append(td).append(Build.DISPLAY).append(ctd).append(ctr).append('\n')

                .append(tr).append(th).append("APK").append(cth).append('\n')
                .append(tr).append(td).append("version code").append(ctd).append(td).append(mVersionCode).append(ctd).append('\n')
                .append(tr).append(td).append("version name").append(ctd).append(td).append(mVersionName).append(ctd).append('\n')

                .append(tr).append(th).append("Display").append(cth).append(ctr).append('\n')
                .append(tr).append(td).append("Size").append(ctd).append(td).append(display).append(ctd).append('\n')
                .append(lt).append("/table").append(gt).append('\n')
        ;
        if (escape) {
            sb
                    .append("</pre>")
            ;
        }
        return sb.toString();
    }

    /**
     * Produces "widthxheight" from the real display size, for example "1080x1920", or "unknown"
     * when no WindowManager has been set.
     */
    @NonNull
    private String getDisplayString() {
        String display;
        if (mWindowManager != null) {
            Point size = new Point();
            mWindowManager.getDefaultDisplay().getRealSize(size);
            display = size.x + "x" + size.y;
        } else {
            display = "unknown";
        }
        return display;
    }

    /**
     * Writes a JSON array with one entry per stored object in ascending id order, because it
     * iterates the SortedMap's keys. A stale UiObject2 contributes no entry and is removed from
     * the store.
     */
    private Response listObjectStore() {
        StringWriter sw = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(sw);
        try {
            jsonWriter.beginArray();
            // The array is opened before the store is read, so an empty store yields "[]".
            final SortedMap<Integer, Object> objectMap = ObjectStore.getInstance().list();
            for (int oid : objectMap.keySet()) {
                Object object = objectMap.get(oid);
                if (object instanceof UiObject) {
                    writeJsonObject(jsonWriter, oid, object);
                } else if (object instanceof UiObjectBundle) {
                    writeJsonObject(jsonWriter, oid, object);
                } else if (object instanceof UiObject2) {
                    UiObject2 uio2 = (UiObject2) object;
                    writeJsonObject(jsonWriter, oid, uio2);
                } else {
                    writeJsonObject(jsonWriter, oid, object);
                }
            }
            jsonWriter.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new DebuggableResponse(Response.Status.OK, MIME_JSON, sw.toString());
    }

    /**
     * Writes {"oid":…, "object": toString(), "class": canonical class name} for any stored object.
     * A class with no canonical name, such as an anonymous class, gives a null "class".
     */
    private void writeJsonObject(JsonWriter jsonWriter, int oid, Object object) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("oid").value(oid);
        jsonWriter.name("object");
        jsonWriter.value(object.toString());
        jsonWriter.name("class").value(object.getClass().getCanonicalName());
        jsonWriter.endObject();
    }

    /**
     * Same shape as the generic writer, but for objects that can go stale.
     */
    private void writeJsonObject(JsonWriter jsonWriter, int oid, UiObject2 uio2) throws IOException {
        try {
            // The return value is ignored. This call is made first so that a stale object throws
            // StaleObjectException before beginObject, leaving no half-written object in the
            // array.
            uio2.getResourceName();
            jsonWriter.beginObject();
            jsonWriter.name("oid").value(oid);
            jsonWriter.name("object");
            jsonWriter.value(uio2.toString());
            jsonWriter.name("class").value(uio2.getClass().getCanonicalName());
            jsonWriter.endObject();
        } catch (StaleObjectException e) {
            Log.e(TAG, "Stale object", e);
            // Remove it from the store
            ObjectStore.getInstance().remove(oid);
        }
    }

    /**
     * Returns JSON with the status, versionName, versionCode and whether the instrumentation
     * could be reached (instrumentation).
     *
     * @return the {@link Response}
     */
    private Response obtainCulebraTesterInfoResponse() {
        // Counts as present only if send did not throw; no reply is awaited, so a live binder with
        // an unresponsive peer still reports true.
        boolean isInstrumentationPresent = false;
        if (mClientMessenger != null) {
            // probe message, only checks whether the instrumentation can be reached
            Message msg = Message.obtain(null, UiAutomatorHelperService.MSG_EMPTY);
            try {
                mClientMessenger.send(msg);
                isInstrumentationPresent = true;
            } catch (RemoteException ignored) {
            }
        }
        // versionName is inserted without escaping, and versionCode and the boolean are unquoted
        // JSON values.
        String json = String.format(Locale.ENGLISH, "{ \"status\": \"OK\", \"versionName\": \"%s\", \"versionCode\": %d, \"instrumentation\": %s }", mVersionName, mVersionCode, isInstrumentationPresent);
        return new DebuggableResponse(Response.Status.OK, MIME_JSON, json);
    }

    /**
     * Cancels the thread if one was ever started, then ends the recording (a no-op when none is
     * active). The reply is saveRecording's code or NOT_FOUND.
     */
    private Response stopConcertina() {
        if (mConcertina != null) {
            mConcertina.cancel();
        }
        stopRecording();
        return saveRecording();
    }

    /**
     * Recording is started before the thread so that the thread's first command is already
     * captured. Each call creates a fresh thread.
     */
    private void startConcertina(IHTTPSession session) {
        startRecording(session.getHeaders().get("host"));
        mConcertina = new Concertina();
        mConcertina.start();
    }

    /**
     * Reports "UNKNOWN" before any start, otherwise the thread's own state: STARTING, RUNNING or
     * STOPPED.
     */
    private Response getStateConcertina() {
        String state = "UNKNOWN";
        if (mConcertina != null) {
            state = mConcertina.getConcertinaState();
        }
        return new DebuggableResponse(Response.Status.OK, MIME_JSON,
                String.format(Locale.ENGLISH, "{ \"status\": \"OK\", \"concertina\": \"%s\" }", state));
    }

    /**
     * The language parameter defaults to "Java_UiAutomator". An unknown name makes
     * codeGenerationLanguageFromString throw IllegalArgumentException, which becomes NOT_FOUND
     * carrying the exception message, and the current generator is kept.
     */
    @NonNull
    private Response setRecordingLanguage(Map<String, String> parms) {
        Response response;
        String language = ParamsUtils.getStringParam(parms, "language", "Java_UiAutomator");
        try {
            // The field is replaced with a new generator, so code held by the previous one is no
            // longer reachable from here. An active recording continues into the new generator
            // without calling initialize on it.
            mCodeGenerator = CodeGenerator.factory(UiAutomatorHelperCommand.codeGenerationLanguageFromString(language));
            response = new DebuggableResponse(Response.Status.OK);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "ERROR", ex);
            response = new DebuggableResponse(Response.Status.NOT_FOUND, "text/plain", ex.getMessage());
        }
        return response;
    }

    /**
     * Returns the generated code as plain text without stopping the recording, so it can be called
     * mid-recording. When nothing was generated the reply is NOT_FOUND.
     */
    @NonNull
    private Response saveRecording() {
        Response response;
        // A generator of length 0 counts as nothing recorded, even if a recording is active.
        if (mCodeGenerator != null && mCodeGenerator.length() > 0) {
            Log.i(TAG, "...............................................");
            String sourceCode = mCodeGenerator.getCode();
            Log.i(TAG, sourceCode);
            Log.i(TAG, "...............................................");
            response = new DebuggableResponse(Response.Status.OK, "text/plain", sourceCode);
        } else {
            response = new DebuggableResponse(Response.Status.NOT_FOUND, "text/plain", "No script or test has been recorded");
        }
        return response;
    }

    /**
     * A toggle, not a setter: two pause requests in a row resume appending lines.
     */
    private void pauseRecording() {
        mRecordingPaused = !mRecordingPaused;
    }

    /**
     * finish runs only when a recording is active, so repeated stop requests finish the generator
     * at most once per start.
     */
    private void stopRecording() {
        if (mRecording) {
            mRecording = false;
            mRecordingPaused = false;
            mCodeGenerator.finish();
        }
    }

    /**
     * Calling start again while recording reinitializes the same generator with the new source and
     * clears the pause flag.
     */
    private void startRecording(@NonNull String source) {
        mRecording = true;
        mRecordingPaused = false;
        mCodeGenerator.initialize(source);
    }

    /**
     * Streams a PNG chosen by device key. Each case pairs a device codename with a friendlier
     * alias that maps to the same image.
     */
    @NonNull
    private Response obtainDeviceArtResponse(String model) {
        Response response;
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setLabel(model)
                    .build());
        }
        // The emulator's generic device name is first swapped for the brand-based name from
        // obtainEmulatorBuildDevice, so emulators can match a real device entry.
        if ("generic_x86".equals(model)) {
            model = obtainEmulatorBuildDevice();
        }
        // Keys are matched case-sensitively against Build.DEVICE values or aliases given by the
        // client.
        switch (model) {
            // ====
            // Nexus Family
            // ====
            case "bullhead":
            case "nexus_5x":
                response = obtainResponseFromAsset("images/device-art-resources/nexus_5x/port_back.png");
                break;

            case "angler":
            case "nexus_6p":
                response = obtainResponseFromAsset("images/device-art-resources/nexus_6p/port_back.png");
                break;

            case "mako":
            case "nexus_4":
                response = obtainResponseFromAsset("images/device-art-resources/nexus_4/port_back.png");
                break;

            case "hammerhead":
            case "nexus_5":
                response = obtainResponseFromAsset("images/device-art-resources/nexus_5/port_back.png");
                break;

            case "maguro":
            case "galaxy_nexus":
                response = obtainResponseFromAsset("images/device-art-resources/galaxy_nexus/port_back.png");
                break;

            case "grouper":
            case "nexus_7":
                response = obtainResponseFromAsset("images/device-art-resources/nexus_7/port_back.png");
                break;

            case "sailfish":
            case "pixel":
                response = obtainResponseFromAsset("images/device-art-resources/pixel/port_back.png");
                break;

            // ====
            // Samsung
            // ====
            case "ja3g":
            case "samsung_s4":
                response = obtainResponseFromAsset("images/device-art-resources/samsung_s4/port_back.png");
                break;

            // ====
            // LG
            // ====
            case "p1":
            case "lg_g4":
                response = obtainResponseFromAsset("images/device-art-resources/lg_g4/port_back.png");
                break;

            // ====
            // Motorola
            // ====
            case "falcon_umts":
            case "moto_g_1":
                response = obtainResponseFromAsset("images/device-art-resources/moto_g_1/port_back.png");
                break;

            // ====
            // TV
            // ====
            case "muji":
            case "MSD6A828":
            case "MSD6A938":
                response = obtainResponseFromAsset("images/device-art-resources/tv_1080p/back.png");
                break;

            // ====
            // Android Wear
            // ====
            case "sdk_google_aw_x86":
                response = obtainResponseFromAsset("images/device-art-resources/wear_square/back.png");
                break;

            // ====
            // Remix OS
            // ====
            case "remix_x86_64":
            case "remix_x86_32":
                response = obtainResponseFromAsset("images/device-art-resources/generic/1.png");
                break;

            // Default
            default:
                // Any unmatched key, including a typo in the model parameter, gets the generic
                // phone image rather than an error.
                response = obtainResponseFromAsset("images/device-art-resources/phone/phone_back_simple_port.png");
                break;
        }
        return response;
    }

    /**
     * Resolves both paths canonically, which removes ".." segments and follows symlinks, then
     * tests equality or a separator-terminated prefix. Example: base /sdcard matches /sdcard/a.png
     * but not /sdcard2/a.png. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Adding the separator keeps a sibling directory whose name merely starts with the
            // base name from passing the prefix test.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            Log.e(TAG, "ERROR resolving " + file, e);
            return false;
        }
    }

    /**
     * Opens the file as a stream and types it from its name. A FileNotFoundException, which also
     * covers a directory or an unreadable file, becomes NOT_FOUND.
     */
    @NonNull
    private Response getResponseFromExternalStorage(File externalStorageFile) {
        DebuggableResponse response;
        try {
            InputStream inputStream = FileUtils.getInputStream(externalStorageFile);
            response = new DebuggableResponse(Response.Status.OK, obtainMimeTypeFromName(externalStorageFile.getName()), inputStream);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "ERROR opening asset", e);
            response = new DebuggableResponse(Response.Status.NOT_FOUND, "text/plain", Response.Status.NOT_FOUND.getDescription());
        }
        return response;
    }

    /**
     * Produces text such as "{ width: 1080, height: 1920 }", with the keys unquoted.
     */
    @NonNull
    private Response getDisplayMetricsResponse(DisplayMetrics metrics) {
        return new DebuggableResponse(Response.Status.OK, MIME_JSON, String.format(Locale.ENGLISH, "{ width: %d, height: %d }", metrics.widthPixels, metrics.heightPixels));
    }

    /**
     * Returns the screen size together with fixed layout numbers for the device key. Example: an
     * unmatched device "foo" with a 720x1280 screen gives device "foo", x 720, y 1280, artWidth
     * 415, artHeight 800, screenshotWidth 342, screenshotX 36, screenshotY 94.
     */
    @NonNull
    private Response obtainDisplayRealSizeResponse(Point size) {
        String buildDevice = Build.DEVICE;
        if ("generic_x86".equals(buildDevice)) {
            buildDevice = obtainEmulatorBuildDevice();
        }
        // The properties are logged with the resolved name, so an emulator appears under its
        // substituted key rather than its generic one.
        devicePropertiesHelper(buildDevice, size);

        int artWidth, artHeight, screenshotWidth, screenshotX, screenshotY;
        // The keys here mirror those in obtainDeviceArtResponse, so the numbers describe the image
        // that route serves for the same device.
        switch (buildDevice) {
            // ====
            // Nexus Family
            // ====
            case "bullhead":  // Nexus 5X
            case "nexus_5x":
                artWidth = 421;
                artHeight = 844;
                screenshotWidth = 378;
                screenshotX = 21;
                screenshotY = 82;
                break;

            case "angler":  // Nexus 6P
            case "nexus_6p":
                artWidth = 421;
                artHeight = 844;
                screenshotWidth = 380;
                screenshotX = 21;
                screenshotY = 85;
                break;

            case "mako":  // Nexus 4
            case "nexus_4":
                artWidth = 428;
                artHeight = 830;
                screenshotWidth = 384;
                screenshotX = 21;
                screenshotY = 93;
                break;

            case "hammerhead":  // Nexus 5
            case "nexus_5":
                artWidth = 424;
                artHeight = 833;
                screenshotWidth = 378;
                screenshotX = 23;
                screenshotY = 69;
                break;

            case "maguro":  // Galaxy Nexus
            case "galaxy_nexus":
                artWidth = 428;
                artHeight = 838;
                screenshotWidth = 360;
                screenshotX = 35;
                screenshotY = 106;
                break;

            case "grouper":  // Nexus 7
            case "nexus_7":
                artWidth = 511;
                artHeight = 836;
                screenshotWidth = 400;
                screenshotX = 57;
                screenshotY = 95;
                break;

            case "sailfish":
            case "pixel":
                artWidth = 414;
                artHeight = 844;
                screenshotWidth = 374;
                screenshotX = 19;
                screenshotY = 96;
                break;

            // ====
            // LG
            // ====
            case "p1":
            case "lg_g4":
                artWidth = 461;
                artHeight = 866;
                screenshotWidth = 432;
                screenshotX = 15;
                screenshotY = 62;
                break;

            // ====
            // Samsung
            // ====
            case "ja3g":
            case "samsung_s4":
                artWidth = 422;
                artHeight = 821;
                screenshotWidth = 378;
                screenshotX = 24;
                screenshotY = 78;
                break;
            // ====
            // Motorola
            // ====
            case "falcon_umts":
            case "moto_g_1":
                artWidth = 426;
                artHeight = 819;
                screenshotWidth = 358;
                screenshotX = 32;
                screenshotY = 77;
                break;

            // ====
            // TV
            // ====
            case "muji":
            case "MSD6A828":
            case "MSD6A938":
                artWidth = 999;
                artHeight = 600;
                screenshotWidth = 926;
                screenshotX = 35;
                screenshotY = 28;
                break;

            // ====
            // Android Wear
            // ====
            case "sdk_google_aw_x86":
                artWidth = 474;
                artHeight = 800;
                screenshotWidth = 280;
                screenshotX = 100;
                screenshotY = 255;
                break;

            case "remix_x86_64":
                artWidth = 1024;
                artHeight = 760;
                screenshotWidth = 1024;
                screenshotX = 0;
                screenshotY = 0;
                break;

            // Unmatched devices are logged a second time here before the fallback numbers are
            // applied.
            default:
                devicePropertiesHelper(buildDevice, size);
                artWidth = 415;
                artHeight = 800;
                screenshotWidth = 342;
                screenshotX = 36;
                screenshotY = 94;
                break;
        }
        // The device name is inserted without escaping, and the size comes from the caller's
        // Point.
        return new DebuggableResponse(Response.Status.OK, MIME_JSON, String.format(Locale.ENGLISH, "{ \"status\": \"OK\", \"device\": \"%s\", \"x\": %d, \"y\": %d, \"artWidth\": %d, \"artHeight\": %d, \"screenshotWidth\": %d, \"screenshotX\": %d, \"screenshotY\": %d }",
                buildDevice, size.x, size.y, artWidth, artHeight, screenshotWidth, screenshotX, screenshotY));
    }

    /**
     * Gives emulator images a device key: images whose brand check matches get the alias from the
     * first entry of the device switches, and all others use their model string.
     */
    private String obtainEmulatorBuildDevice() {
        String buildDevice;
        if (Build.BRAND.equals("google")) {
            // emulator images with brand google are shown as a Nexus 5X
            buildDevice = "nexus_5x";
        } else {
            // Build.MODEL becomes the key for both device switches, so a model string that matches
            // no case falls to the defaults.
            buildDevice = Build.MODEL;
        }
        return buildDevice;
    }

    /**
     * Does nothing when the compile-time switch is off; otherwise writes a boxed summary at
     * verbose level.
     */
    private void devicePropertiesHelper(String buildDevice, Point size) {
        if (!DEVICE_PROPERTIES_HELPER_ENABLED) {
            return;
        }
        Log.v(TAG, "======================================================================");
        Log.v(TAG, "= Culebra Tester: Device Properties Helper                           =");
        Log.v(TAG, "======================================================================");
        // "%-66s" left-aligns and pads each value to 66 characters so the right border lines up.
        // Longer values push the border out rather than being cut.
        Log.v(TAG, String.format("= %-66s =", "Device:   " + buildDevice));
        Log.v(TAG, String.format("= %-66s =", "Brand:    " + Build.BRAND + " " + Build.BOARD + " " + Build.MANUFACTURER + " " + Build.MODEL));
        Log.v(TAG, String.format("= %-66s =", "Hardware: " + Build.HARDWARE + " " + Build.ID + " " + Build.SERIAL));
        Log.v(TAG, String.format("= %-66s =", "Display:  " + size));
        Log.v(TAG, "======================================================================");
    }


    /**
     * The root paths land on the culebra.html page served by the Assets route.
     */
    private Response obtainCulebraRedirectionResponse() {
        return redirect("/Assets/culebra.html");
    }

    /**
     * The help page is built from the request's Host header with an empty marker and sent through
     * NanoHTTPD's single-argument Response constructor.
     */
    private Response getHelpResponse(IHTTPSession session) {
        String marker = "";

        return new Response(Help.generateHtml(session.getHeaders().get("host"), marker));
    }

    /**
     * The asset stream is handed to NanoHTTPD to send, with the MIME type taken from the asset
     * path. Any IOException while opening, such as a missing asset, becomes a plain-text
     * NOT_FOUND.
     */
    private Response obtainResponseFromAsset(String uri) {
        Response response;
        try {
            InputStream inputStream = getAssetInputStream(uri);
            response = new Response(Response.Status.OK, obtainMimeTypeFromName(uri), inputStream);
        } catch (IOException e) {
            Log.e(TAG, "ERROR opening asset", e);
            response = new Response(Response.Status.NOT_FOUND, "text/plain", Response.Status.NOT_FOUND.getDescription());
        }
        return response;
    }

    /**
     * Loads the whole asset into memory, fills in {{KEY}} placeholders from the query parameters,
     * and returns the result as a string with the MIME type of the asset path.
     */
    private Response getResponseFromAssetTemplate(String uri, Map<String, List<String> > queryParameters) {
        Response response;
        try {
            InputStream inputStream = getAssetInputStream(uri);
            byte[] content = FileUtils.readInputStreamBytes(inputStream);
            inputStream.close();
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String contentStr = new String(content);
            if (LOCAL_DEBUG) {
                Log.d(TAG, "contentStr=" + contentStr);
            }
            // IP and PORT get built-in defaults only when the query does not supply them, so
            // explicit values always win. This also adds the defaults to the caller's map.
            if (!queryParameters.containsKey("IP")) {
                List<String> localHost = new ArrayList<>();
                localHost.add("192.168.2.238");
                queryParameters.put("IP", localHost);
            }
            if (!queryParameters.containsKey("PORT")) {
                List<String> port = new ArrayList<>();
                port.add("9999");
                queryParameters.put("PORT", port);
            }
            // Only the first value of each parameter is used. For example "?NAME=a<b" turns every
            // {{NAME}} into "a&lt;b", while placeholders with no matching parameter stay in the
            // page as written.
            for (String key : queryParameters.keySet()) {
                if (LOCAL_DEBUG) {
                    Log.d(TAG, "queryParameters.key=" + key + " queryParameters.value=" + queryParameters.get(key).get(0));
                }
                // replacement of the {{key}} placeholders with the HTML-escaped values
                contentStr = contentStr.replace("{{" + key + "}}", TextUtils.htmlEncode(queryParameters.get(key).get(0)));
            }
            // The filled-in page is returned as a string response rather than the asset stream.
            response = new Response(Response.Status.OK,
                    obtainMimeTypeFromName(uri), contentStr);
        } catch (IOException e) {
            Log.e(TAG, "ERROR opening asset", e);
            response = new Response(Response.Status.NOT_FOUND, "text/plain", Response.Status.NOT_FOUND.getDescription());
        }
        return response;
    }

    /**
     * Used by every command without its own timeout, so the wait is DEFAULT_TIMEOUT (5000 ms).
     */
    private Response sendCommandAndWaitForResponse(UiAutomatorHelperCommand command) {
        return sendCommandAndWaitForResponse(command, DEFAULT_TIMEOUT);
    }

    /**
     * The one path from an HTTP request to the peer. It refuses early when no peer is registered
     * or the recording cap is hit; otherwise it registers a latch, optionally records the command,
     * sends it, waits up to timeout ms, and returns the Response the handler stored under the
     * command id.
     */
    private Response sendCommandAndWaitForResponse(UiAutomatorHelperCommand command, long timeout) {
        Response response;
        // The command id keys both static maps, so commands in flight at the same time need
        // distinct ids.
        int messageId = command.getId();
        // Without a registered peer nothing is sent and no latch is created; the client gets
        // INTERNAL_ERROR text immediately.
        if (mClientMessenger == null) {
            response = new Response(Response.Status.INTERNAL_ERROR, "text/plain", "Cannot communicate with UiAutomatorHelper. Is Instrumentation running?");
        } else if (mRecording && mCodeGenerator != null && mCodeGenerator.lengthMinusPrefix() > getMaximumAllowedGeneratedCode()) {
            response = new DebuggableResponse(Response.Status.NOT_FOUND, "application/json", "{ \"status\": \"ERROR\", \"statusCode\": " + StatusCodes.CODE_GENERATION_MAX_NUMBER_OF_CHARS_REACHED.mCode + ", \"msg\": \"Maximum number of chars in generated test reached!<br>Generated code can be found under Source Code.<br>Unlimited size requires an <b>In-app Purchase</b>\" }");

        } else {
            // The latch is registered before sending, so a reply that arrives right away still
            // finds it. Registering it afterwards would leave the handler logging a missing latch
            // and this thread waiting out its full timeout.
            sLatches.put(messageId, new CountDownLatch(1));
            String recordCommand = null;
            Message commandMessage = command.getCommandRequest().getMessage();
            // Setting replyTo is what routes the peer's answer to IncomingHandler instead of
            // leaving it with no return address.
            commandMessage.replyTo = mMessenger;
            // Script lines are appended before the command is sent, so a command that later fails
            // or times out is still part of the recording. Empty script lines add nothing.
            if (mRecording && !mRecordingPaused) {
                recordCommand = command.getScriptLines(mCodeGenerator.getCodeGenerationLanguage());
                if (!TextUtils.isEmpty(recordCommand)) {
                    Log.i(TAG, "RECORD: " + recordCommand);
                    mCodeGenerator.indentAndAppendLines(recordCommand);
                }
            }
            try {
                if (DEBUG_LATCHES) {
                    Log.v(TAG, "Sending " + commandMessage);
                } else if (LOCAL_DEBUG) {
                    Log.d(TAG, "command.getClass()=" + command.getClass());
                }
                mClientMessenger.send(commandMessage);
            } catch (RemoteException e) {
                // On a send failure the latch is dropped and the exception text is returned with
                // status OK, bypassing the response map.
                sLatches.remove(messageId);
                return new Response(Response.Status.OK, "text/plain", e.getMessage());
            }
            CountDownLatch latch = sLatches.get(messageId);
            try {
                if (DEBUG_LATCHES) {
                    Log.i(TAG, "Waiting for latch=" + latch + " messageId=" + messageId);
                }
                // When the wait runs out, a timeout text is stored under the id so there is
                // something to return; a reply that arrives later is not awaited.
                if (!latch.await(timeout, TimeUnit.MILLISECONDS)) {
                    sResponses.put(messageId, new Response(Response.Status.OK, "text/plain", "Timeout waiting for " + command + " response"));
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "%%%% InterrurpedException", e);
                sResponses.put(messageId, new Response(Response.Status.OK, "text/plain", e.getMessage()));
            } catch (Exception e) {
                Log.e(TAG, "%%%% Exception", e);
            }
            if (DEBUG_LATCHES) {
                Log.i(TAG, "Latch released");
            }

            // Both entries are removed once the wait ends, so each id's latch and response live
            // only for this one request.
            sLatches.remove(messageId);
            response = sResponses.get(messageId);
            sResponses.remove(messageId);
        }
        return response;
    }

    /**
     * nextInt(1024) yields 0 to 1023, so the limit falls between 2048 and 3071 characters. A new
     * Random is made for each check, so the cutoff can differ from one command to the next.
     */
    private int getMaximumAllowedGeneratedCode() {
        return new Random().nextInt(1024) + 2048;
    }

    /**
     * An empty map renders as the empty string rather than an empty "<ul></ul>" list.
     */
    private String toString(Map<String, ? extends Object> map) {
        return map.size() == 0 ? "" : unsortedList(map);
    }

    private String unsortedList(Map<String, ? extends Object> map) {
        StringBuilder sb = new StringBuilder();
        sb.append("<ul>");

        for (Map.Entry entry : map.entrySet()) {
            listItem(sb, entry);
        }
        sb.append("</ul>");
        return sb.toString();
    }

    /**
     * Writes one item as "<li><code><b>key</b> = value</code></li>", using each object's toString.
     */
    private void listItem(StringBuilder sb, Map.Entry entry) {
        sb.append("<li><code><b>").append(entry.getKey()).append("</b> = ").append(entry.getValue()).append("</code></li>");
    }

    /**
     * Replaces any earlier peer. Commands sent afterwards go to the new messenger, while replies
     * still come back through mMessenger.
     */
    public void registerClientMessenger(Messenger messenger) {
        mClientMessenger = messenger;
    }

    /**
     * Clears the peer only when the given messenger equals the current one, so an unregister
     * arriving after a newer registration leaves the newer peer in place.
     */
    public void unregisterClientMessenger(Messenger messenger) {
        if (messenger != null && messenger.equals(mClientMessenger)) {
            mClientMessenger = null;
        }
    }

    /**
     * Static, so it cannot reach the server's fields; it talks to the waiting request threads only
     * through sLatches and sResponses. Each reply carries the command id in arg1, the status code
     * in arg2, the reply type in what, and details in the data bundle or obj.
     */
    private static class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (LOCAL_DEBUG) {
                Log.d(TAG, "IncomingHandler.handleMessage(): " + Message.class.getName() + ": " + msg);
            }
            Response response = null;
            // arg1 must echo the id of the command being answered, or the reply cannot be matched
            // to any waiting request.
            int messageId = msg.arg1;
            // arg2 is turned into a CommandResponse.Status; only OK and ERROR are handled in the
            // nested switches below, and other values leave the response unset.
            CommandResponse.Status status = CommandResponse.Status.valueOf(msg.arg2);
            if (LOCAL_DEBUG) {
                Log.d(TAG, "status=" + status);
            }
            Bundle data = msg.getData();
            switch (msg.what) {
                case UiAutomatorHelperService.MSG_SCREENSHOT_TAKEN:
                    // screenshot
                    switch (status) {
                        case OK:
                            boolean record = MessageUtils.getBooleanDatum(data, "record");
                            // When the screenshot was taken only for recording, the client gets
                            // the plain OK envelope at the end of this case and no image.
                            if (!record) {
                                String fileStr = MessageUtils.getStringDatum(data, "file");
                                String screenshotName = MessageUtils.getStringDatum(data, "defaultScheenshotName");

                                // A file path takes priority over a screenshot name. With a path
                                // the PNG is streamed, with only a name the client is redirected
                                // to it, and with neither the reply is NOT_FOUND.
                                if (fileStr != null) {
                                    final File file = new File(fileStr);
                                    if (file.canRead()) {
                                        try {
                                            FileInputStream fileInputStream = new FileInputStream(file);
                                            response = new DebuggableResponse(Response.Status.OK, "image/png", fileInputStream);
                                        } catch (FileNotFoundException e) {
                                            String errorMessage = "File " + file + " not found";
                                            Log.e(TAG, errorMessage, e);
                                            response = DebuggableResponse.factory(Response.Status.NOT_FOUND, errorMessage);
                                        }
                                    } else {
                                        String errorMessage = "Can't read from file " + file;
                                        Log.e(TAG, errorMessage);
                                        response = DebuggableResponse.factory(Response.Status.NOT_FOUND, errorMessage);
                                    }
                                    // Deletion is posted 5000 ms later on this handler's thread,
                                    // after the stream has already been opened for the response.
                                    // The deletion is scheduled whether or not the file could be
                                    // read.
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (LOCAL_DEBUG) {
                                                Log.d(TAG, "Should delete " + file);
                                            }
                                            if (!file.delete()) {
                                                Log.e(TAG, "file " + file.toString() + " couldn't be deleted");
                                            } else if (LOCAL_DEBUG) {
                                                Log.d(TAG, "Deleted " + file);
                                            }
                                        }
                                    }, 5000);
                                } else if (screenshotName != null) {
                                    // The name is used directly as the redirect target, so the
                                    // client fetches the image from that location.
                                    response = redirect(screenshotName);
                                } else {
                                    String errorMessage = "ERROR no 'file' or 'defaultScheenshotName' argument was specified in the command";
                                    Log.e(TAG, errorMessage);
                                    response = DebuggableResponse.factory(Response.Status.NOT_FOUND, errorMessage);
                                }
                                break;
                            }
                            // The non-record branch breaks out before reaching this point, so only
                            // record=true replies end with the plain OK envelope.
                            response = DebuggableResponse.factory(Response.Status.OK);
                            break;

                        case ERROR:
                            // msg.obj is expected to hold the error text as a String; a non-String
                            // object there would fail the cast.
                            response = DebuggableResponse.factory(Response.Status.NOT_FOUND, (String) msg.obj);
                            break;
                    }
                    break;

                case UiAutomatorHelperService.MSG_OBJECT_FOUND:
                    switch (status) {
                        case OK:
                            // Produces {"status":"OK","oid":N,"className":"…"}, which gives the
                            // client the id to use in later UiObject or UiObject2 paths.
                            int oid = data.getInt("oid");
                            String className = data.getString("className");
                            response = new DebuggableResponse(Response.Status.OK, MIME_JSON,
                                    "{ \"status\": \"OK\", \"oid\": " + oid + ", \"className\": \"" + className
                                            + "\" }\r\n");
                            break;

                        case ERROR:
                            response = DebuggableResponse.factory(Response.Status.NOT_FOUND, (String) msg.obj);
                            break;
                    }
                    break;

                case UiAutomatorHelperService.MSG_OK:
                    response = DebuggableResponse.factory(Response.Status.OK);
                    break;

                case UiAutomatorHelperService.MSG_ERROR:
                    response = DebuggableResponse.factory(Response.Status.NOT_FOUND, (String) msg.obj);
                    break;

                case UiAutomatorHelperService.MSG_WINDOW_HIERARCHY_DUMPED:
                    // window hierarchy dump
                    switch (status) {
                        case OK:
                            String dumpFileStr = MessageUtils.getStringDatum(data, "file");
                            if (dumpFileStr != null) {
                                // The format name sent by the peer picks the MIME type for the
                                // dump, with DEFAULT_FORMAT as the fallback when none is given.
                                final DumpWindowHierarchyCommand.DumpFormat format = DumpWindowHierarchyCommand.DumpFormat.valueOf(MessageUtils.getStringDatum(data, "format", DumpWindowHierarchyCommand.DEFAULT_FORMAT));
                                final File dump = new File(dumpFileStr);
                                if (dump.canRead()) {
                                    try {
                                        FileInputStream fileInputStream = new FileInputStream(dump);
                                        response = new DebuggableResponse(Response.Status.OK, DumpWindowHierarchyCommand.DumpFormat.getMimeType(format), fileInputStream);
                                    } catch (FileNotFoundException e) {
                                        String errorMessage = "ERROR file " + dump + " not found";
                                        Log.e(TAG, errorMessage, e);
                                        response = DebuggableResponse.factory(Response.Status.INTERNAL_ERROR, errorMessage);
                                    }
                                } else {
                                    String errorMessage = "ERROR cant read from file " + dump;
                                    Log.e(TAG, errorMessage);
                                    response = DebuggableResponse.factory(Response.Status.INTERNAL_ERROR, errorMessage);
                                }
                                // As with screenshots, the dump file is removed 5000 ms after the
                                // reply, whether or not it could be read.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (LOCAL_DEBUG) {
                                            Log.d(TAG, "Should delete " + dump);
                                        }
                                        if (!dump.delete()) {
                                            Log.e(TAG, dump.toString() + " couldn't be deleted");
                                        } else if (LOCAL_DEBUG) {
                                            Log.d(TAG, "Deleted " + dump);
                                        }
                                    }
                                }, 5000);
                            } else {
                                String errorMessage = "ERROR 'file' argument was not specified in the command";
                                Log.e(TAG, errorMessage);
                                response = DebuggableResponse.factory(Response.Status.NOT_FOUND, errorMessage);
                            }
                            break;
                        case ERROR:
                            // The peer's own status code, default 0 when absent, is passed through
                            // inside the INTERNAL_ERROR envelope.
                            String errorMessage = MessageUtils.getStringDatum(data, "errorMessage");
                            int statusCode = MessageUtils.getIntDatum(data, "statusCode", 0);
                            Log.e(TAG, errorMessage);
                            response = DebuggableResponse.factory(Response.Status.INTERNAL_ERROR, statusCode, errorMessage);
                            break;
                    }
                    break;

                // The quit reply is plain text "DONE" rather than a JSON envelope.
                case UiAutomatorHelperService.MSG_CLIENT_QUITTED:
                    response = new Response(Response.Status.OK, "text/plain", "DONE");
                    break;

                case UiAutomatorHelperService.MSG_ASSET_GOTTEN:
                    // asset content
                    byte[] content = MessageUtils.getByteArray(data, "content");
                    String asset = MessageUtils.getStringDatum(data, "asset");
                    if (content != null && content.length > 0) {
                        InputStream inputStream = new ByteArrayInputStream(content);
                        // Asset bytes are served with an empty content type; a null or zero-length
                        // array is reported as NOT_FOUND naming the asset.
                        response = new DebuggableResponse(Response.Status.OK, "", inputStream);
                    } else {
                        response = DebuggableResponse.factory(Response.Status.NOT_FOUND, "Error getting asset: " + asset);
                    }
                    break;

                case UiAutomatorHelperService.MSG_SIMPLE_COMMAND_RESPONSE:
                    switch (status) {
                        case OK:
                            // The whole reply bundle is converted to a JSON string by
                            // JSONUtils.bundleToJsonString.
                            response = new DebuggableResponse(Response.Status.OK, "application/json", JSONUtils.bundleToJsonString(data));
                            break;

                        case ERROR:
                            // msg.obj is inserted between quotes without escaping.
                            response = new DebuggableResponse(Response.Status.NOT_FOUND, "application/json", "{ \"status\": \"ERROR\", \"msg\": \"" + msg.obj + "\" }");
                            break;
                    }
                    break;

                default:
                    // Handler's base handleMessage does nothing, so an unknown reply type stores
                    // no response and releases no latch; the waiting request ends only when its
                    // timeout runs out.
                    super.handleMessage(msg);
            }

            // A null response, from an unknown type or status, skips both the store and the latch
            // release.
            if (response != null) {
                if (DEBUG_LATCHES) {
                    Log.i(TAG, "NetworkServer.IncomingHandler.handleMessage(): sResponses=" + response + " messageId=" + messageId);
                }
                // The response is stored before the latch is counted down, so the released request
                // thread is guaranteed to find it in the map.
                sResponses.put(messageId, response);
                final CountDownLatch latch = sLatches.get(messageId);
                if (latch != null) {
                    if (DEBUG_LATCHES) {
                        Log.i(TAG, "About to countDown latch=" + latch + " messageId=" + messageId);
                    }
                    latch.countDown();
                } else {
                    Log.e(TAG, "There was a problem trying to find the latch for messageId=" + messageId);
                }
            }
        }
    }

    /**
     * A Response subclass whose factories wrap status, code and message in a JSON envelope with a
     * "status" of OK or ERROR. Most routes in this class build their replies through it.
     */
    private static class DebuggableResponse extends Response {
        public static final String OK_JSON_RESPONSE_FMT = "{ \"status\": \"OK\", \"statusCode\": %d, \"msg\": \"%s\" }\r\n";
        /**
         * The envelopes used when no message is given: OK carries statusCode 0, and ERROR (below)
         * carries -1; both have an empty msg.
         */
        public static final String OK_JSON_RESPONSE = String.format(Locale.ENGLISH, OK_JSON_RESPONSE_FMT, 0, "");
        private static final String ERROR_JSON_RESPONSE_FMT = "{ \"status\": \"ERROR\", \"statusCode\": %d, \"msg\": \"%s\" }\r\n";
        private static final String ERROR_JSON_RESPONSE = String.format(Locale.ENGLISH, ERROR_JSON_RESPONSE_FMT, -1, "");

        public DebuggableResponse(String msg) {
            super(msg);
            init();
        }

        public DebuggableResponse(IStatus status, String mimeType, String txt) {
            super(status, mimeType, txt);
            init();
        }

        public DebuggableResponse(IStatus status, String mimeType, InputStream data) {
            super(status, mimeType, data);
            init();
        }

        /**
         * Picks the OK envelope only when the status is Status.OK itself; every other status gets
         * the ERROR envelope. This constructor, unlike the others, skips init.
         */
        public DebuggableResponse(IStatus status) {
            super(status, MIME_JSON, status == Status.OK ? OK_JSON_RESPONSE : ERROR_JSON_RESPONSE);
        }

        public static DebuggableResponse factory(IStatus status) {
            return new DebuggableResponse(status, MIME_JSON, status == Status.OK ? OK_JSON_RESPONSE : ERROR_JSON_RESPONSE);
        }

        /**
         * The statusCode follows the status, 0 for OK and -1 otherwise. For example
         * factory(NOT_FOUND, "Invalid oid=0") gives
         * {"status":"ERROR","statusCode":-1,"msg":"Invalid oid=0"}.
         */
        public static DebuggableResponse factory(IStatus status, String message) {
            return factory(status, status == Status.OK ? 0 : -1, message);
        }

        /**
         * Double quotes in the message are backslash-escaped, so say "hi" becomes say \"hi\"
         * inside msg. The message must not be null, because replace is called on it directly.
         */
        public static DebuggableResponse factory(IStatus status, int statusCode, String message) {
            String replaceDoubleQuotes = message.replace("\"", "\\\"");
            return new DebuggableResponse(status, MIME_JSON, String.format(Locale.ENGLISH, status == Status.OK ? OK_JSON_RESPONSE_FMT : ERROR_JSON_RESPONSE_FMT, statusCode, replaceDoubleQuotes));
        }

        /**
         * Serializes the given JSONObject as the body, with no envelope around it.
         */
        public static DebuggableResponse factory(IStatus status, JSONObject jsonObject) {
            return new DebuggableResponse(status, MIME_JSON, jsonObject.toString());
        }

        /**
         * Empty; the three content constructors call it after super, and the status-only
         * constructor does not.
         */
        private void init() {
        }
    }

    /**
     * Must be called before any asset-backed route; nothing in this class sets it otherwise.
     */
    public void setAssetManager(AssetManager assetManager) {
        mAssetManager = assetManager;
    }

    public AssetManager getAssetManager() {
        return mAssetManager;
    }

    public WindowManager getWindowManager() {
        return mWindowManager;
    }

    /**
     * Enables the display-size routes and the Concertina thread, which read the default display
     * from it.
     */
    public void setWindowManager(WindowManager windowManager) {
        mWindowManager = windowManager;
    }

    public void setDisplayManager(DisplayManager displayManager) {
        mDisplayManager = displayManager;
    }


    /**
     * Reads an asset fully into memory. It returns null when opening or reading fails, with the
     * error logged.
     */
    private byte[] getAsset(String asset) {
        try {
            InputStream inputStream = getAssetInputStream(asset);
            if (inputStream != null) {
                return FileUtils.readInputStreamBytes(inputStream);
            }
        } catch (IOException e) {
            Log.e(TAG, "ERROR reading asset " + asset, e);
        }
        return null;
    }

    /**
     * Opens the asset in streaming mode. It throws IOException for a missing asset and fails if no
     * AssetManager was set.
     */
    private InputStream getAssetInputStream(String asset) throws IOException {
        return mAssetManager.open(asset, AssetManager.ACCESS_STREAMING);
    }

    public CulebraWebView getWebView() {
        return mWebView;
    }

    /**
     * The view must not be null, because its handler is fetched from it immediately.
     */
    public void setWebView(CulebraWebView webView) {
        mWebView = webView;
        mCulebraWebViewHandler = mWebView.getCulebraWebViewHandler();
    }


    public void setTracker(Tracker tracker) {
        mTracker = tracker;
    }

    /**
     * Both values appear only in getInfo and the HTML debug table.
     */
    public void setVersion(int versionCode, String versionName) {
        mVersionCode = versionCode;
        mVersionName = versionName;
    }

    /**
     * Drives the device at random until cancelled: clicks, swipes and back presses inside the
     * display, each sent as any other command, so that a running recording keeps them.
     */
    private class Concertina extends Thread {
        /**
         * Pause in ms after each command; the full cycle also includes the command's round trip,
         * which can take up to DEFAULT_TIMEOUT.
         */
        private static final long PAUSE = 500;
        /**
         * volatile because cancel runs on an HTTP worker thread while the loop reads the flag on
         * this thread.
         */
        private volatile boolean mCancelled;
        /**
         * Read by getStateConcertina from other threads; it moves from STARTING to RUNNING once
         * the loop begins and to STOPPED once it ends.
         */
        private volatile String mConcertinaState = "STARTING";

        @Override
        public void run() {
            final Random random = new Random();
            final Point size = new Point();
            // The size is read once, so coordinates stay within the display as it was at start
            // even if it later rotates. Each coordinate falls in 0 to size-1.
            mWindowManager.getDefaultDisplay().getRealSize(size);
            mConcertinaState = "RUNNING";
            while (!mCancelled) {
                UiAutomatorHelperCommand command;
                // nextInt(3) gives 0, 1 or 2, so clicks, swipes and back presses are picked with
                // equal odds.
                switch (random.nextInt(3)) {
                    case 0:
                        command = new ClickCommand(random.nextInt(size.x), random.nextInt(size.y));
                        break;
                    case 1:
                        command = new SwipeCommand(random.nextInt(size.x), random.nextInt(size.y),
                                random.nextInt(size.x), random.nextInt(size.y), SwipeCommand.DEFAULT_STEPS);
                        break;
                    default:
                        command = new PressBackCommand();
                        break;
                }
                // Goes through the same path as HTTP commands, so the recording cap and the
                // recording itself apply. The reply is discarded.
                sendCommandAndWaitForResponse(command);
                try {
                    Thread.sleep(PAUSE);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep ends the loop at once. One that lands during
                    // the latch wait is absorbed there, and the loop still stops because
                    // mCancelled is checked next.
                    break;
                }
            }
            // Set on both exits, whether the flag was seen or the sleep was interrupted.
            mConcertinaState = "STOPPED";
        }

        /**
         * The flag is set before the interrupt, so whichever wait the interrupt breaks, the next
         * loop check sees the cancellation.
         */
        public void cancel() {
            mCancelled = true;
            interrupt();
        }

        public String getConcertinaState() {
            return mConcertinaState;
        }
    }
}
