/*
 * Each test sends real HTTP requests to the server started by the harness in setUp and checks the
 * status, content type, redirect location and body of the reply. The tests cover redirects, the
 * help page, static assets, templates, files in external storage, the shared ObjectStore, app
 * info, the lab server call, display data and features that need a purchase. Tests that change
 * shared state (the ObjectStore singleton, a file beside external storage, a system property) undo
 * the change in finally, so later tests do not see it even when an assertion fails. Robolectric
 * supplies the Android classes, such as Build and Environment.
 */
package com.renrinia.android.uiautomatorhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;

import com.renrinia.android.culebratester.ObjectStore;
import com.renrinia.android.culebratester.test.LabServer;
import com.renrinia.android.culebratester.test.Launcher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * The routes NetworkServer answers without the device, through real HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRoutesTest {
    /**
     * Replaced before every test by setUp; the tests reach the server only through this harness.
     */
    private HttpHarness h;

    /**
     * Runs before each test, so every test talks to a harness it has just started.
     */
    @Before
    public void setUp() throws Exception {
        h = HttpHarness.start(false);
    }

    @Test
    public void rootAndCulebraRedirectToThePageThatLoads() throws Exception {
        // Both entry paths must give a permanent redirect to the same page, not the page itself.
        for (String path : new String[]{"/", "/culebra"}) {
            HttpHarness.Reply r = h.get(path);
            assertEquals(301, r.status);
            assertEquals("/Assets/culebra.html", r.location);
        }
        // Follows the redirect by hand to check that its target really loads.
        HttpHarness.Reply page = h.get("/Assets/culebra.html");
        assertEquals(200, page.status);
        assertEquals("text/html", page.type);
        // Each expected string is also the assertion message, so a failure names the part the page
        // lacks.
        for (String part : new String[]{"/UiDevice/takeScreenshot", "/UiDevice/click?x=", "naturalWidth", "href=\"/help\""}) {
            assertTrue(part, page.text().contains(part));
        }
    }

    @Test
    public void helpAnswersHelpUnknownAndMalformedPathsAndQuitRedirects() throws Exception {
        // An unknown or incomplete path, such as /ObjectStore with no action, gets the help page
        // with status 200 rather than an error status.
        for (String path : new String[]{"/help", "/nothing/here", "/ObjectStore", "/Device/unknown"}) {
            HttpHarness.Reply r = h.get(path);
            assertEquals(path, 200, r.status);
            // The help text must name the port the harness actually listens on, so the port is
            // built into the page rather than fixed.
            assertTrue(path, r.text().contains("http://localhost:" + h.port + "/Assets/runtests.sh"));
        }
        // /quit is not handled here; it is redirected to the route under /UiAutomatorHelper.
        HttpHarness.Reply quit = h.get("/quit");
        assertEquals(301, quit.status);
        assertEquals("/UiAutomatorHelper/quit", quit.location);
    }

    @Test
    public void assetsAreServedWithTheirTypesAndMissingOnesAre404() throws Exception {
        HttpHarness.Reply script = h.get("/Assets/runtests.sh");
        assertEquals("application/x-sh", script.type);
        assertTrue(script.text().contains("adb shell am instrument -w com.renrinia.android.culebratester.test/android.support.test.runner.AndroidJUnitRunner"));
        HttpHarness.Reply logo = h.get("/Assets/images/culebra-rounded-white.png");
        assertEquals(200, logo.status);
        assertEquals("image/png", logo.type);
        // ByteBuffer reads big-endian, so this compares the first four bytes with the start of the
        // PNG signature.
        assertEquals(0x89504e47, ByteBuffer.wrap(logo.body).getInt());
        HttpHarness.Reply icon = h.get("/favicon.ico");
        assertEquals(200, icon.status);
        assertEquals("image/x-icon", icon.type);
        // An ICO file starts with a zero reserved word followed by type 1 stored little-endian,
        // which is the bytes 00 00 01 00.
        assertEquals(0x00000100, ByteBuffer.wrap(icon.body).getInt());
        HttpHarness.Reply missing = h.get("/Assets/missing.js");
        assertEquals(404, missing.status);
    }

    @Test
    public void templateReplacesKeysAndMissingIs404() throws Exception {
        // The IP, PORT and SCRIPT query values fill the template; SCRIPT must end up as the script
        // source.
        HttpHarness.Reply r = h.get("/Template/UiAutomatorHelperWrapper.html?IP=192.168.2.238&PORT=9999&SCRIPT=//192.168.2.33:8000/calculator-click-7.js");
        assertEquals(200, r.status);
        assertEquals("text/html", r.type);
        assertTrue(r.text(), r.text().contains("<script src=\"//192.168.2.33:8000/calculator-click-7.js\">"));
        // No "{{" may remain, so every placeholder in the template was replaced.
        assertFalse(r.text(), r.text().contains("{{"));
        // PORT is left out here and the page still shows 9999; the IP value decodes to <b>x</b>
        // and must come back HTML-escaped.
        r = h.get("/Template/UiAutomatorHelperWrapper.html?SCRIPT=a.js&IP=%3Cb%3Ex%3C/b%3E");
        assertTrue(r.text(), r.text().contains("http://&lt;b&gt;x&lt;/b&gt;:9999"));
        assertEquals(404, h.get("/Template/missing.html").status);
    }

    @Test
    public void storageServesFilesUnderExternalStorageOnly() throws Exception {
        // The storage directory may not exist yet under Robolectric, so it is created first.
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        write(new File(storage, "inside.json"), "{\"inside\": true}");
        // This file lies one level above storage, which is exactly where the "../" request below
        // points.
        File outside = new File(storage.getParentFile(), "outside.json");
        write(outside, "{\"outside\": true}");
        try {
            HttpHarness.Reply inside = h.get("/Storage/inside.json");
            assertEquals(200, inside.status);
            assertEquals("application/json", inside.type);
            assertEquals("{\"inside\": true}", inside.text());
            assertEquals(404, h.get("/Storage/missing.json").status);
            // The reply is read raw, status line first; the path tries to climb out of storage,
            // and it must get 404 without any of the outside file's content.
            String leaving = h.getRaw("/Storage/../outside.json");
            assertTrue(leaving, leaving.startsWith("HTTP/1.1 404"));
            assertFalse(leaving, leaving.contains("outside"));
        } finally {
            // Deleted here because the file is outside the storage directory and would otherwise
            // remain for later tests.
            outside.delete();
        }
    }

    @Test
    public void objectStoreListsGetsAndRemoves() throws Exception {
        // The same singleton the server reads, so objects put here appear in its replies; put
        // returns the oid.
        ObjectStore store = ObjectStore.getInstance();
        int first = store.put("first object");
        int second = store.put("second object");
        try {
            String list = h.get("/ObjectStore/list").text();
            // The list entry must match exactly, with the fields in the order oid, object, class.
            assertTrue(list, list.contains("{\"oid\":" + first + ",\"object\":\"first object\",\"class\":\"java.lang.String\"}"));
            assertTrue(list, list.contains("second object"));
            HttpHarness.Reply found = h.get("/ObjectStore/get?oid=" + second);
            assertEquals(200, found.status);
            assertEquals("second object", new JSONObject(found.text()).getString("object"));
            // second + 1 is used as an oid nothing holds; with second equal to 7, the reply must
            // say "Object with oid=8 not found".
            HttpHarness.Reply notFound = h.get("/ObjectStore/get?oid=" + (second + 1));
            assertEquals(404, notFound.status);
            assertTrue(notFound.text().contains("Object with oid=" + (second + 1) + " not found"));
            // An oid that does not parse is reported as -1 in the error text.
            HttpHarness.Reply invalid = h.get("/ObjectStore/get?oid=abc");
            assertEquals(404, invalid.status);
            assertTrue(invalid.text().contains("Invalid oid=-1"));
            // The remove route replies with the list as it is after the removal.
            String afterRemove = h.get("/ObjectStore/remove?oid=" + first).text();
            assertFalse(afterRemove, afterRemove.contains("first object"));
            assertTrue(afterRemove, afterRemove.contains("second object"));
            // Checks the removal through the test's own handle, which proves the server and the
            // test share one store.
            assertNull(store.get(first));
        } finally {
            // Removes both objects even if an assertion failed, so later tests do not see them.
            store.remove(first);
            store.remove(second);
        }
    }

    @Test
    public void culebraTesterInfoDebugInfoAndBugReport() throws Exception {
        JSONObject info = new JSONObject(h.get("/CulebraTester/getInfo").text());
        assertEquals("0.9.10", info.getString("versionName"));
        assertEquals(9010, info.getInt("versionCode"));
        assertFalse(info.getBoolean("instrumentation"));
        HttpHarness.Reply markdown = h.get("/CulebraTester/getDebugInfo");
        assertEquals("text/plain", markdown.type);
        // With no format parameter, the debug info comes as plain text with a "Key | Value" table
        // header.
        assertTrue(markdown.text(), markdown.text().startsWith("Culebra Tester: Debug Info Helper\nKey | Value\n"));
        assertTrue(markdown.text(), markdown.text().contains("Device|" + Build.DEVICE + "\n"));
        HttpHarness.Reply html = h.get("/CulebraTester/getDebugInfo?format=html");
        assertEquals("text/html", html.type);
        // The HTML format escapes the table markup and places it inside <pre>, so the page shows
        // the markup as text.
        assertTrue(html.text(), html.text().contains("<pre>&lt;table&gt;"));
        // escape=no returns the table as real markup, so no "&lt;" may appear.
        String unescaped = h.get("/CulebraTester/getDebugInfo?format=html&escape=no").text();
        assertTrue(unescaped, unescaped.contains("<td>version name</td><td>0.9.10</td>"));
        assertFalse(unescaped, unescaped.contains("&lt;"));
        HttpHarness.Reply bugReport = h.get("/CulebraTester/getBugReport?format=html");
        assertEquals("text/html", bugReport.type);
        assertTrue(bugReport.text(), bugReport.text().contains("## Reproduction Steps") && bugReport.text().contains("## Debug Info"));
    }

    @Test
    public void runInstrumentationCallsTheLabServerAndFailsWhenNothingListens() throws Exception {
        // A real lab server on a free port, with the system property pointing the server at it.
        int port = Launcher.freePort();
        LabServer labServer = new LabServer(port);
        labServer.start();
        System.setProperty("culebratester.lab.server", "localhost:" + port);
        try {
            HttpHarness.Reply started = h.get("/CulebraTester/runInstrumentation");
            assertEquals(200, started.status);
            assertEquals(200, new JSONObject(started.text()).getInt("statusCode"));
            // Stopping the lab server makes the second call find nothing listening, which must
            // give status 500 and "ERROR".
            labServer.stop();
            HttpHarness.Reply failed = h.get("/CulebraTester/runInstrumentation");
            assertEquals(500, failed.status);
            assertEquals("ERROR", new JSONObject(failed.text()).getString("status"));
        } finally {
            // Stops the lab server and clears the property even when an assertion fails; the stop
            // here repeats the one above.
            labServer.stop();
            System.clearProperty("culebratester.lab.server");
        }
    }

    @Test
    public void deviceSizesDisplaysMetricsAndArt() throws Exception {
        JSONObject realSize = new JSONObject(h.get("/Device/getDisplayRealSize").text());
        assertEquals(Build.DEVICE, realSize.getString("device"));
        assertTrue(realSize.getInt("x") > 0 && realSize.getInt("y") > 0);
        // 415x800 is the same size as the auto/unknown_model/generic_x86 entry in the table below.
        assertEquals("415x800", realSize.getInt("artWidth") + "x" + realSize.getInt("artHeight"));
        JSONObject display = new JSONObject(h.get("/Device/getDisplays").text()).getJSONArray("displays").getJSONObject(0);
        // The first display's real metrics must agree with the width that getDisplayRealSize
        // reports.
        assertEquals(realSize.getInt("x"), display.getJSONObject("realMetrics").getInt("width"));
        HttpHarness.Reply metrics = h.get("/Device/getDisplayMetrics");
        assertEquals(200, metrics.status);
        // This route answers with brace-wrapped text, not JSON, so it is matched against a pattern
        // rather than parsed.
        assertTrue(metrics.text(), metrics.text().matches("\\{ width: \\d+, height: \\d+ \\}"));
        // Each entry is "model model ...:WIDTHxHEIGHT"; every model before the colon must get a
        // PNG of that size.
        String[] art = {
                "auto unknown_model generic_x86:415x800",
                "bullhead nexus_5x angler nexus_6p:421x844", "mako nexus_4:428x830", "hammerhead nexus_5:424x833",
                "maguro galaxy_nexus:428x838", "grouper nexus_7:511x836", "sailfish pixel:414x844",
                "ja3g samsung_s4:422x821", "p1 lg_g4:461x866", "falcon_umts moto_g_1:426x819",
                "muji MSD6A828 MSD6A938:999x600", "sdk_google_aw_x86:474x800", "remix_x86_64 remix_x86_32:1024x760"};
        for (String line : art) {
            // For "mako nexus_4:428x830", size is "428x830" and the loop below requests mako and
            // then nexus_4.
            String size = line.substring(line.indexOf(':') + 1);
            for (String model : line.substring(0, line.indexOf(':')).split(" ")) {
                HttpHarness.Reply r = h.get("/Device/getArt?model=" + model);
                assertEquals(model, 200, r.status);
                assertEquals(model, "image/png", r.type);
                // A PNG has an 8-byte signature, a 4-byte chunk length and the 4-byte "IHDR" tag,
                // so the width and height are the big-endian ints at bytes 16 to 23.
                ByteBuffer ihdr = ByteBuffer.wrap(r.body, 16, 8);
                assertEquals(model, size, ihdr.getInt() + "x" + ihdr.getInt());
            }
        }
    }

    @Test
    public void javascriptAndPostNeedAnInAppPurchase() throws Exception {
        // A GET route and a POST route are both refused with HTTP 500 and carry the purchase
        // status code in the JSON body.
        for (HttpHarness.Reply r : new HttpHarness.Reply[]{h.get("/Javascript/loadUrl?url=about%3Ablank"), h.post("/evaluateJavascript", "alert(1)")}) {
            assertEquals(500, r.status);
            assertEquals(StatusCodes.THIS_FEATURE_REQUIRES_AN_INAPP_PURCHASE.mCode, new JSONObject(r.text()).getInt("statusCode"));
        }
    }

    /**
     * Writes the text as UTF-8 and replaces any file already there; try-with-resources closes the
     * stream even when the write fails.
     */
    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }
}
