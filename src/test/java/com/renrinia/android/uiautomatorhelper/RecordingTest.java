/*
 * Tests the /UiAutomatorHelper/recording routes, which turn UI commands sent while recording into
 * generated test source. record() starts a fresh harness, sets a language, replays one fixed
 * sequence of device, UiObject, UiObject2 and UiScrollable commands, and returns the code from
 * stop. Each language test then checks fragments of that code. Further tests cover errors, pause
 * and resume, the state report, the size limit on recorded code, and the concertina mode that
 * records random moves.
 */
package com.renrinia.android.uiautomatorhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand.CodeGenerationLanguage;
import com.renrinia.android.utils.SelectorUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private static final String ID = "res@com.renrinia.android.culebratester:id/";
    /**
     * Prefix of the recording control route; the action and its parameters are appended to it.
     */
    private static final String REC = "/UiAutomatorHelper/recording?action=";
    private HttpHarness h;

    /**
     * Fails unless the reply is 200 and returns the body text, which is JSON for commands and
     * source code for stop and save.
     */
    private String ok(String path) throws Exception {
        final HttpHarness.Reply reply = h.get(path);
        assertEquals(reply.toString(), 200, reply.status);
        return reply.text();
    }

    private int oid(String path) throws Exception {
        return new JSONObject(ok(path)).getInt("oid");
    }

    /**
     * The assertion message names the missing fragment and prints the whole code, so a mismatch is
     * readable.
     */
    private void assertHas(String code, String... parts) {
        for (String part : parts) {
            assertTrue(part + " not in\n" + code, code.contains(part));
        }
    }

    /**
     * Records one sequence of every object kind in the language and answers what stop gives.
     */
    private String record(String language) throws Exception {
        h = HttpHarness.start(true);
        // The language is set before start, so every command that follows is recorded in it.
        ok(REC + "setLanguage&language=" + language);
        ok(REC + "start");
        ok("/UiDevice/click?x=5&y=7");
        // The message object is reused later for setText and for the recorded equals assertion, so
        // its oid must stay valid until stop.
        final int message = oid("/UiDevice/findObject?uiSelector=" + ID + "message");
        ok("/UiObject/" + message + "/click");
        ok("/UiObject/" + message + "/setText?text=Hello");
        // Found by description alone; the generated code is expected to render this lookup as
        // By.desc("Send feedback").
        final int fab = oid("/UiDevice/findObject?bySelector=desc@Send%20feedback");
        ok("/UiObject2/" + fab + "/click");
        ok("/UiDevice/pressKeyCode?keyCode=15");
        ok("/UiDevice/swipe?startX=10&startY=300&endX=10&endY=100");
        // The fragments below expect a long click at (5, 7) to be written as a swipe from that
        // point to itself with 500 steps.
        ok("/UiDevice/longClick?x=5&y=7");
        // Two points, (1,2) and (3,4), with segmentSteps 9, which the generated code renders as a
        // Point array and a step count.
        ok("/UiDevice/swipe?segments=1,2,3,4&segmentSteps=9");
        final int list = oid("/UiScrollable/new?uiSelector=" + ID + "coordinator_layout");
        ok("/UiScrollable/" + list + "/flingToEnd?maxSwipes=5");
        ok("/UiScrollable/" + list + "/enumerateChildren?childSelector=clazz@android.widget.TextView");
        final int child = oid("/UiScrollable/" + list + "/getChildByText?uiSelector=clazz@android.widget.TextView&text=CulebraTester");
        ok("/UiObject/" + child + "/click");
        // %22 encodes a double quote, so this records an assertion that getText() equals "Hello".
        ok("/UiObject/" + message + "/test/equals/getText()/%22Hello%22");
        ok("/UiObject2/" + fab + "/test/exists");
        ok("/UiDevice/pressBack");
        final String code = ok(REC + "stop");
        // save after stop must return the same code that stop returned.
        assertEquals(code, ok(REC + "save"));
        return code;
    }

    @Test
    public void javaUiAutomator() throws Exception {
        final String code = record("Java_UiAutomator");
        assertTrue(code.startsWith("package my.package.here;"));
        // The expected code shows the UiObject2 click written as clickAndWait(Until.newWindow(),
        // DEFAULT_TIMEOUT), and the plain swipe given 20 steps.
        assertHas(code, "    public void culebraGeneratedTest() throws Exception {\n        mDevice.click(5, 7);\n",
                "        mDevice.findObject(new UiSelector().resourceId(\"com.renrinia.android.culebratester:id/message\")).setText(\"Hello\");",
                "        mDevice.findObject(By.desc(\"Send feedback\")).clickAndWait(Until.newWindow(), DEFAULT_TIMEOUT);",
                "        mDevice.pressKeyCode(KeyEvent.", "        mDevice.swipe(10, 300, 10, 100, 20);",
                "        mDevice.swipe(5, 7, 5, 7, 500);\n", "        mDevice.swipe( new Point[] {new Point(1, 2), new Point(3, 4)}, 9);",
                "        List<UiObject2> children = mDevice.findObject(By.res(\"com.renrinia.android.culebratester:id/coordinator_layout\"))"
                        + ".findObjects(By.clazz(\"android.widget.TextView\"));",
                "        (new UiScrollable(new UiSelector().resourceId(\"com.renrinia.android.culebratester:id/coordinator_layout\"))).flingToEnd(5);",
                ".getChildByText(new UiSelector().className(\"android.widget.TextView\"), \"CulebraTester\", false).click();",
                ".getText(), is(\"Hello\"));", "        assertThat(mDevice.findObject(By.desc(\"Send feedback\")), is(notNullValue()));");
        // The Java code ends with the back press followed by a placeholder comment where a sleep
        // would go.
        assertTrue(code.endsWith("        mDevice.pressBack();\n        // should add sleep here\n    }\n\n}\n"));
    }

    @Test
    public void kotlin() throws Exception {
        final String code = record("Kotlin");
        // Kotlin output writes every device and object call with non-null assertions (!!) and `is`
        // in backticks.
        assertHas(code, "    fun culebraGeneratedTest() {\n        mDevice!!.click(5, 7)\n",
                "        mDevice!!.findObject(By.desc(\"Send feedback\"))!!.clickAndWait(Until.newWindow(), DEFAULT_TIMEOUT)",
                "        mDevice!!.pressKeyCode(KeyEvent.", "        mDevice!!.swipe(10, 300, 10, 100, 20)",
                "        mDevice!!.swipe(arrayOf(Point(1, 2), Point(3, 4)), 9)\n",
                "        UiScrollable(UiSelector().resourceId(\"com.renrinia.android.culebratester:id/coordinator_layout\")).flingToEnd(5)",
                ".getChildByText(UiSelector().className(\"android.widget.TextView\"), \"CulebraTester\", false)!!.click()",
                "        assertThat(mDevice!!.findObject(By.desc(\"Send feedback\")), `is`(notNullValue()))");
        assertTrue(code.endsWith("        mDevice!!.pressBack()\n        // should add sleep here\n    }\n\n}\n"));
    }

    @Test
    public void python() throws Exception {
        final String code = record("Python");
        assertTrue(code.startsWith("#! /usr/bin/env python"));
        // Python output goes through self.vc and its uiAutomatorHelper; the recorded wait becomes
        // a timeout of _s*1000.
        assertHas(code, "        _v = CulebraTests.verbose\n\n        self.vc.click(x=5, y=7)\n",
                "        self.vc.uiAutomatorHelper.findObject(bySelector='desc@Send feedback').clickAndWait(eventCondition='until:newWindow', timeout=_s*1000)",
                "        self.vc.uiAutomatorHelper.pressKeyCode(15, 0)", "        self.vc.swipe(start=(10, 300), end=(10, 100), steps=20)",
                "        UiScrollable(self.vc.uiAutomatorHelper, uiSelector='res@com.renrinia.android.culebratester:id/coordinator_layout').flingToEnd(5)",
                ".getChildByText(uiSelector='clazz@android.widget.TextView', text=\"CulebraTester\", allowScrollSearch=False).click()",
                "        self.assertIsNotNone(self.vc.uiAutomatorHelper.findObject(bySelector='desc@Send feedback'))");
        assertTrue(code.endsWith("        self.vc.uiAutomatorHelper.pressBack()\n        self.vc.sleep(_s)\n\n\nif __name__ == '__main__':\n    CulebraTests.main()\n"));
        // A single quote inside a selector is escaped with a backslash in Python's single-quoted
        // string; "\\'" in the Java literal is that backslash and quote.
        assertEquals("UiScrollable(self.vc.uiAutomatorHelper, uiSelector='text@it\\'s')",
                new UiScrollableBundle(null, SelectorUtils.uiSelectorBundleFromString("text@it's")).getSelectorStr(CodeGenerationLanguage.LANGUAGE_PYTHON));
    }

    @Test
    public void javascript() throws Exception {
        final String code = record("Javascript");
        // The JavaScript header embeds the harness port in a curl example, and the body calls
        // UiAutomatorHelper directly, guarded by a typeof check.
        assertHas(code, " *     $ curl -o - -v -X POST --data-urlencode @/path/to/test.js http://localhost:" + h.port + "/Javascript\n",
                "var culebraTester = function() {\n    if (typeof UiAutomatorHelper !== \"undefined\") {\n        console.log('clicking on (5, 7)');\n        UiAutomatorHelper.click(5, 7);",
                "        UiAutomatorHelper.pressKeyCode(15, 0);", "        UiAutomatorHelper.pressBack();\n        UiAutomatorHelper.sleep(500);\n    }\n");
        assertFalse(code, code.contains("mDevice"));
        assertTrue(code.endsWith("culebraTester();"));
    }

    @Test
    public void qunit() throws Exception {
        final String code = record("Qunit");
        // QUnit output is a whole HTML page with the steps inside one QUnit.test.
        assertTrue(code.startsWith("<!DOCTYPE html>"));
        assertHas(code, "QUnit.test( \"Culebra Test\", function( assert ) {\n    console.log('clicking on (5, 7)');\n    UiAutomatorHelper.click(5, 7);",
                "    UiAutomatorHelper.pressKeyCode(15, 0);", "    UiAutomatorHelper.pressBack();\n    UiAutomatorHelper.sleep(500);\n    assert.ok(");
        assertFalse(code, code.contains("mDevice"));
        assertTrue(code.endsWith("</html>"));
    }

    @Test
    public void javaEspresso() throws Exception {
        final String code = record("Java_Espresso");
        // Espresso output replaces screen-coordinate actions with a comment, so no mDevice.click
        // may appear.
        assertHas(code, "import static android.support.test.espresso.Espresso.onView;", "import android.app.Instrumentation;",
                "import android.support.test.InstrumentationRegistry;", "import android.support.test.filters.SdkSuppress;",
                "import android.support.test.uiautomator.UiDevice;",
                "    public void culebraGeneratedTest() throws Exception {\n        // no screen cords actions in Espresso\n",
                "        onView(withId(R.id.changeTextBt)).perform(click());");
        assertFalse(code, code.contains("mDevice.click"));
        assertTrue(code.endsWith("\n    }\n\n}\n"));
    }

    @Test
    public void pauseEmptySaveUnknownLanguageAndState() throws Exception {
        h = HttpHarness.start(true);
        // save before anything has been recorded gives 404 with an exact message.
        HttpHarness.Reply reply = h.get(REC + "save");
        assertEquals(404, reply.status);
        assertEquals("No script or test has been recorded", reply.text());
        // An unknown language name gives 404 and leaves the current language unchanged.
        reply = h.get(REC + "setLanguage&language=Cobol");
        assertEquals(404, reply.status);
        assertEquals("Cobol is not a recognized language", reply.text());
        ok(REC + "setLanguage&language=Python");
        ok(REC + "start");
        ok(REC + "pause");
        JSONObject state = new JSONObject(ok(REC + "getState"));
        assertTrue(state.getBoolean("recording"));
        assertTrue(state.getBoolean("paused"));
        // After Python is set, getState reports the language as the string "2".
        assertEquals("2", state.getString("language"));
        // This click happens while paused and must be missing from the code. The second pause call
        // resumes, so the click at (3, 4) is recorded.
        ok("/UiDevice/click?x=1&y=2");
        ok(REC + "pause");
        assertFalse(new JSONObject(ok(REC + "getState")).getBoolean("paused"));
        ok("/UiDevice/click?x=3&y=4");
        final String code = ok(REC + "stop");
        assertHas(code, "self.vc.click(x=3, y=4)");
        assertFalse(code.contains("x=1, y=2"));
        assertFalse(new JSONObject(ok(REC + "getState")).getBoolean("recording"));
    }

    @Test
    public void sizeLimitStopsRecordedCommands() throws Exception {
        h = HttpHarness.start(true);
        ok(REC + "start");
        final int message = oid("/UiDevice/findObject?uiSelector=" + ID + "message");
        // A 400-character string of 'x', made by replacing the NUL characters of a fresh char
        // array.
        final String text = new String(new char[400]).replace('\0', 'x');
        HttpHarness.Reply reply = null;
        int passed = 0;
        // Keeps sending setText until a reply is not 200, for at most 20 tries, and counts in
        // passed how many were accepted.
        for (int i = 0; i < 20 && (reply == null || reply.status == 200); i++) {
            reply = h.get("/UiObject/" + message + "/setText?text=" + text);
            passed += reply.status == 200 ? 1 : 0;
        }
        assertEquals(404, reply.status);
        // The rejected command answers 404 with the max-number-of-chars status code in its JSON.
        assertEquals(StatusCodes.CODE_GENERATION_MAX_NUMBER_OF_CHARS_REACHED.mCode, new JSONObject(reply.text()).getInt("statusCode"));
        // Each accepted setText must appear exactly once in the code. split with limit -1 keeps
        // trailing empty pieces, so three occurrences give four pieces, and pieces minus one is
        // the count.
        assertEquals(passed, ok(REC + "stop").split(text, -1).length - 1);
    }

    @Test
    public void concertinaRecordsRandomMovesInsideTheDisplay() throws Exception {
        h = HttpHarness.start(true);
        final String state = "/UiAutomatorHelper/concertina?action=getState";
        // Before any start the concertina state is "UNKNOWN".
        assertEquals("UNKNOWN", new JSONObject(ok(state)).getString("concertina"));
        ok("/UiAutomatorHelper/concertina?action=start");
        String code = "";
        // Concertina moves are random, so save is polled for up to 60 seconds until the code holds
        // at least one click, swipe and back press.
        final long end = System.currentTimeMillis() + 60000;
        while (!(code.contains("click(") && code.contains("swipe(") && code.contains("pressBack()"))
                && System.currentTimeMillis() < end) {
            code = ok(REC + "save");
        }
        assertEquals("RUNNING", new JSONObject(ok(state)).getString("concertina"));
        // stop returns the final code, closed like the Java UiAutomator output.
        code = ok("/UiAutomatorHelper/concertina?action=stop");
        assertTrue(code, code.endsWith("\n    }\n\n}\n"));
        assertHas(code, "mDevice.pressBack();");
        final Point size = new Point();
        ((WindowManager) h.launcher.service.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        // Group 1 is the method name, groups 2 and 3 are the first point, and groups 4 and 5 are
        // the end point, which is present only for a swipe with 20 steps.
        final Matcher move = Pattern.compile("mDevice\\.(click|swipe)\\((\\d+), (\\d+)(?:, (\\d+), (\\d+), 20)?\\);").matcher(code);
        int clicks = 0;
        int swipes = 0;
        while (move.find()) {
            // Checks the pair at groups 2 and 3, then the pair at 4 and 5 when group 4 matched.
            // For example, click(100, 200) has a null group 4, so only (100, 200) is checked
            // against the display size.
            for (int i = 2; i <= 4 && move.group(i) != null; i += 2) {
                assertTrue(move.group(), Integer.parseInt(move.group(i)) < size.x && Integer.parseInt(move.group(i + 1)) < size.y);
            }
            if (move.group(1).equals("click")) {
                clicks++;
            } else {
                swipes++;
            }
        }
        // Both kinds of move must have been seen at least once.
        assertTrue(code, clicks > 0 && swipes > 0);
    }
}
