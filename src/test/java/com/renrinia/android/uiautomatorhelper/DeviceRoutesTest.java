/*
 * Robolectric tests that drive the app's HTTP routes through HttpHarness and check what each route
 * does to the live views of MainActivity and SettingsActivity, or which error it returns. Each
 * test first sets the field h, either with start() or with HttpHarness.start(false), because the
 * json and find helpers send every request through it. Objects found by a route are kept in
 * ObjectStore under an integer oid. Later requests name that oid as a path segment, so a find has
 * to come before any call that acts on the object.
 */
package com.renrinia.android.uiautomatorhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renrinia.android.culebratester.MainActivity;
import com.renrinia.android.culebratester.ObjectStore;
import com.renrinia.android.culebratester.R;
import com.renrinia.android.culebratester.SettingsActivity;
import com.renrinia.android.culebratester.test.Device;
import com.renrinia.android.uiautomatorhelper.command.CommandResponse;
import com.renrinia.android.uiautomatorhelper.command.GetAssetCommand;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceRoutesTest {
    /**
     * Selector prefix for a resource id: appending a view's id name, as in ID + "fab", gives a
     * selector that matches the view with that resource id.
     */
    private static final String ID = "res@com.renrinia.android.culebratester:id/";
    /**
     * Set again by every test. The helpers below assume it is non-null, so they can only be called
     * after start() or HttpHarness.start.
     */
    private HttpHarness h;

    /**
     * Sends a GET and fails unless the reply is 200 with a JSON body whose "status" is "OK". The
     * whole reply is the assertion message, so a failure shows status, type and text.
     */
    private JSONObject json(String path) throws Exception {
        final HttpHarness.Reply reply = h.get(path);
        assertEquals(reply.toString(), 200, reply.status);
        final JSONObject json = new JSONObject(reply.text());
        assertEquals("OK", json.getString("status"));
        return json;
    }

    private int find(String kind, String selector) throws Exception {
        return json("/UiDevice/findObject?" + kind + "=" + selector).getInt("oid");
    }

    /**
     * Launches with instrumentation, so UiDevice routes are served; the tests without it use
     * HttpHarness.start(false) directly.
     */
    private MainActivity start() throws Exception {
        h = HttpHarness.start(true);
        return h.launcher.activity;
    }

    /**
     * getNextStartedActivity takes the intent out of Robolectric's queue of started activities. A
     * second call therefore checks a second start, not the same one again.
     */
    private static void assertMailStarted(MainActivity activity) {
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void clickByCoordinatesAndByOid() throws Exception {
        final MainActivity activity = start();
        // The screen click aims at the centre of the fab's bounds; a click on it is expected to
        // start an ACTION_SENDTO intent.
        final Rect fab = Device.getBounds(activity.findViewById(R.id.fab));
        json("/UiDevice/click?x=" + fab.centerX() + "&y=" + fab.centerY());
        assertMailStarted(activity);
        // The same action again, this time addressed by the oid that findObject stored.
        json("/UiDevice/click?oid=" + find("uiSelector", ID + "fab"));
        assertMailStarted(activity);
    }

    @Test
    public void findObjectFoundAndNotFound() throws Exception {
        start();
        final JSONObject found = json("/UiDevice/findObject?uiSelector=" + ID + "message");
        assertEquals("android.widget.TextView", found.getString("className"));
        // A uiSelector lookup is stored as a UiObjectBundle, while a bySelector lookup is stored
        // as a UiObject2Bundle.
        assertTrue(ObjectStore.getInstance().get(found.getInt("oid")) instanceof UiObjectBundle);
        // %20 is an encoded space and the comma joins two keys into one selector.
        final int oid2 = find("bySelector", "desc@Send%20feedback,package@com.renrinia.android.culebratester");
        assertTrue(ObjectStore.getInstance().get(oid2) instanceof UiObject2Bundle);

        // An unmatched selector gives 404 with the selector in the text, and an unknown key such
        // as "color" gives 404 with "Unknown selector key".
        HttpHarness.Reply missing = h.get("/UiDevice/findObject?uiSelector=text@Nothing");
        assertEquals(404, missing.status);
        assertTrue(missing.text(), missing.text().contains("text@Nothing"));
        missing = h.get("/UiDevice/findObject?bySelector=color@red");
        assertEquals(404, missing.status);
        assertTrue(missing.text(), missing.text().contains("Unknown selector key"));
    }

    @Test
    public void uiObjectActsOnItsView() throws Exception {
        final MainActivity activity = start();
        final TextView message = (TextView) activity.findViewById(R.id.message);
        // A one-element array lets the lambda record the long click, since a captured local
        // variable must be effectively final.
        final boolean[] longClicked = new boolean[1];
        message.setOnLongClickListener(v -> longClicked[0] = true);
        final int oid = find("uiSelector", ID + "message");
        assertTrue(json("/UiObject/" + oid + "/getText").getString("text").startsWith("The service was started"));
        json("/UiObject/" + oid + "/setText?text=Hello");
        assertEquals("Hello", message.getText().toString());
        // The message view is a TextView, not a checkable widget, so "checked" is expected to be
        // false.
        assertFalse(json("/UiObject/" + oid + "/isChecked").getBoolean("checked"));
        json("/UiObject/" + oid + "/longClick");
        assertTrue(longClicked[0]);
        json("/UiObject/" + find("uiSelector", ID + "fab") + "/click");
        assertMailStarted(activity);
    }

    @Test
    public void uiObject2ActsOnItsViewUntilItIsGone() throws Exception {
        final MainActivity activity = start();
        final TextView message = (TextView) activity.findViewById(R.id.message);
        final int[] clicks = new int[1];
        message.setOnClickListener(v -> clicks[0]++);
        final int oid = find("bySelector", ID + "message");
        json("/UiObject2/" + oid + "/setText?text=Hello");
        assertEquals("Hello", json("/UiObject2/" + oid + "/getText").getString("text"));
        json("/UiObject2/" + oid + "/click");
        // Both the plain click and clickAndWait (until:newWindow, 1000 ms timeout) reach the
        // listener, so the count is 2.
        json("/UiObject2/" + oid + "/clickAndWait?eventCondition=until:newWindow&timeout=1000");
        assertEquals(2, clicks[0]);

        ((ViewGroup) message.getParent()).removeView(message);
        // Once the view is removed from its parent, the stored UiObject2 is stale, and the route
        // answers 404 naming StaleObjectException.
        final HttpHarness.Reply stale = h.get("/UiObject2/" + oid + "/getText");
        assertEquals(404, stale.status);
        assertTrue(stale.text(), stale.text().contains("StaleObjectException"));
    }

    @Test
    public void takeScreenshotIsAPngOfTheScreenTimesScale() throws Exception {
        final MainActivity activity = start();
        final HttpHarness.Reply reply = h.get("/UiDevice/takeScreenshot?scale=0.5");
        assertEquals("image/png", reply.type);
        final Bitmap shot = BitmapFactory.decodeByteArray(reply.body, 0, reply.body.length);
        final View screen = activity.getWindow().getDecorView();
        // The expected size is the decor view's size times the scale, rounded. For example, a
        // width of 481 gives Math.round(240.5f) = 241.
        assertEquals(Math.round(screen.getWidth() * 0.5f), shot.getWidth());
        assertEquals(Math.round(screen.getHeight() * 0.5f), shot.getHeight());
        // The pixel at (4, 4) of the scaled shot must equal the colorPrimary resource color.
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), shot.getPixel(4, 4));
    }

    @Test
    public void dumpWindowHierarchyAsXmlAndJson() throws Exception {
        start();
        final HttpHarness.Reply xml = h.get("/UiDevice/dumpWindowHierarchy");
        assertEquals("text/xml", xml.type);
        assertTrue(xml.text().contains("resource-id=\"com.renrinia.android.culebratester:id/fab\""));
        // Without a format the dump is XML; format=JSON returns a JSON tree whose root "class" is
        // FrameLayout.
        final HttpHarness.Reply json = h.get("/UiDevice/dumpWindowHierarchy?format=JSON");
        assertEquals("application/json", json.type);
        assertEquals("android.widget.FrameLayout", new JSONObject(json.text()).getString("class"));
        assertTrue(json.text().contains("Send feedback"));
    }

    @Test
    public void displayProductAndPackageFacts() throws Exception {
        final MainActivity activity = start();
        final DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        assertEquals(metrics.heightPixels, json("/UiDevice/getDisplayHeight").getInt("displayHeight"));
        assertEquals(metrics.widthPixels, json("/UiDevice/getDisplayWidth").getInt("displayWidth"));
        // The dp width is the pixel width divided by density, rounded. For example, 480 px at
        // density 1.5 gives 320.
        assertEquals(Math.round(metrics.widthPixels / metrics.density), json("/UiDevice/getDisplaySizeDp").getInt("displaySizeDpX"));
        assertEquals(0, json("/UiDevice/getDisplayRotation").getInt("displayRotation"));
        assertTrue(json("/UiDevice/isNaturalOrientation").getBoolean("isNaturalOrientation"));
        assertEquals(Build.PRODUCT, json("/UiDevice/getProductName").getString("productName"));
        assertEquals(activity.getPackageName(), json("/UiDevice/getCurrentPackageName").getString("currentPackageName"));
    }

    @Test
    public void pressKeyCodeAndPressBackActOnTheActivity() throws Exception {
        start();
        // Brings SettingsActivity to the front so that key events go to its port field.
        final SettingsActivity settings = h.launcher.show(SettingsActivity.class);
        final EditText port = (EditText) settings.findViewById(R.id.port);
        // The field is cleared and focused first so that the typed key is the whole text.
        port.setText("");
        port.requestFocus();
        // KEYCODE_8 must arrive as the character "8" in the focused EditText.
        json("/UiDevice/pressKeyCode?keyCode=" + KeyEvent.KEYCODE_8);
        assertEquals("8", port.getText().toString());
        // Back finishes the settings activity.
        json("/UiDevice/pressBack");
        assertTrue(settings.isFinishing());
    }

    @Test
    public void movesTheDeviceCannotShowAnswerOk() throws Exception {
        start();
        json("/UiDevice/swipe?startX=10&startY=300&endX=10&endY=100");
        // segments is a flat list of x,y pairs, here the three points (10,300), (10,200) and
        // (10,100).
        json("/UiDevice/swipe?segments=10,300,10,200,10,100");
        json("/UiDevice/waitForIdle?timeout=100");
        json("/UiDevice/waitForWindowUpdate?timeout=100");
        json("/UiDevice/pressHome");
        json("/UiDevice/setOrientationLeft");
        json("/UiDevice/openNotification");
    }

    @Test
    public void uiScrollableFlingsSetsOrientationAndFindsChildren() throws Exception {
        final MainActivity activity = start();
        // UiScrollable/new stores a scrollable for the coordinator layout and answers with its
        // oid.
        final int oid = json("/UiScrollable/new?uiSelector=" + ID + "coordinator_layout").getInt("oid");
        json("/UiScrollable/" + oid + "/flingToEnd?maxSwipes=5");
        json("/UiScrollable/" + oid + "/setAsHorizontalList");
        // setAsHorizontalList is checked through the stored bundle's mOrientation field, not
        // through any view.
        assertEquals(UiScrollableBundle.HORIZONTAL, ((UiScrollableBundle) ObjectStore.getInstance().get(oid)).mOrientation);
        json("/UiScrollable/" + oid + "/enumerateChildren?childSelector=clazz@android.widget.TextView");
        assertEquals("android.widget.TextView", json("/UiScrollable/" + oid
                + "/getChildByText?uiSelector=clazz@android.widget.TextView&text=CulebraTester").getString("className"));
        // getChildByDescription answers with an oid that the /UiObject routes accept, so clicking
        // it must open mail like the fab.
        final int child = json("/UiScrollable/" + oid
                + "/getChildByDescription?uiSelector=clazz@android.widget.ImageButton&contentDescription=Send%20feedback").getInt("oid");
        json("/UiObject/" + child + "/click");
        assertMailStarted(activity);
        // A child lookup with no matching text gives 404.
        assertEquals(404, h.get("/UiScrollable/" + oid + "/getChildByText?uiSelector=clazz@android.widget.TextView&text=Nothing").status);
    }

    @Test
    public void getAssetResponseKeepsItsStatusCode() {
        // Needs no server: a status code set after the response is built must be the one carried
        // in the message data under ARG_STATUS_CODE.
        final CommandResponse response = new GetAssetCommand("favicon.ico").getCommandResponse();
        response.setStatusCode(StatusCodes.CODE_GENERATION_MAX_NUMBER_OF_CHARS_REACHED);
        assertEquals(StatusCodes.CODE_GENERATION_MAX_NUMBER_OF_CHARS_REACHED.mCode,
                response.getMessage().getData().getInt(CommandResponse.ARG_STATUS_CODE));
    }

    @Test
    public void quitEndsTheInstrumentation() throws Exception {
        start();
        // getInfo reports the instrumentation flag. After quit it is false, and UiDevice routes
        // answer 500 with the "Cannot communicate" text.
        assertTrue(json("/CulebraTester/getInfo").getBoolean("instrumentation"));
        json("/UiAutomatorHelper/quit");
        assertFalse(json("/CulebraTester/getInfo").getBoolean("instrumentation"));
        final HttpHarness.Reply reply = h.get("/UiDevice/getDisplayHeight");
        assertEquals(500, reply.status);
        assertTrue(reply.text().startsWith("Cannot communicate with UiAutomatorHelper"));
    }

    @Test
    public void withoutInstrumentationOrWithAnOidThatIsNotANumber() throws Exception {
        // Without instrumentation a device route answers 500. A non-numeric oid gets the exact
        // format message under /UiObject, but only a 404 under /UiObject2.
        h = HttpHarness.start(false);
        final HttpHarness.Reply reply = h.get("/UiDevice/click?x=1&y=1");
        assertEquals(500, reply.status);
        assertTrue(reply.text().startsWith("Cannot communicate with UiAutomatorHelper"));
        assertEquals("Invalid oid format (integer expected)", h.get("/UiObject/abc/click").text());
        assertEquals(404, h.get("/UiObject2/abc/click").status);
    }
}
