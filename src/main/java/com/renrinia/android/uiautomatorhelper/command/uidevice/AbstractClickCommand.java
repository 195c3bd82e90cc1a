/*
 * Builds click-style commands aimed either at screen coordinates or at a stored object id, and
 * turns a recorded request back into one script snippet for a chosen target language. Each
 * constructor stores a request and an OK/fail response that share one id from getId.
 * getScriptLines reads x, y and oid from the request and looks up the object bundle in the shared
 * ObjectStore. It then chooses object-based output when oid is not -1 and coordinate-based output
 * otherwise.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import android.support.test.uiautomator.UiScrollable;
import android.support.test.uiautomator.UiSelector;
import android.util.Log;

import com.renrinia.android.culebratester.ObjectStore;
import com.renrinia.android.uiautomatorhelper.GenericUiObjectBundle;
import com.renrinia.android.uiautomatorhelper.UiScrollableBundle;
import com.renrinia.android.uiautomatorhelper.UiScrollableChildBundle;
import com.renrinia.android.uiautomatorhelper.command.OkFailResponse;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandRequest;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractClickCommand extends UiAutomatorHelperCommand {
    private static final String TAG = "AbstractClickCommand";

    public static final String ARG_X = "x";
    public static final String ARG_Y = "y";
    public static final String ARG_OID = "oid";

    /**
     * Coordinate form: the request records oid as -1, which sends getScriptLines down the
     * coordinate branch of each language.
     */
    public AbstractClickCommand(String cmdName, int cmdId, int x, int y) {
        // set command requests
        int id = getId();
        setCommandRequest(new CommandRequest(id, cmdName, cmdId, x, y));
        // set commands responses
        setCommandResponse(new OkFailResponse(id));
    }

    /**
     * Object form: the request records x and y as -1, and only oid is meaningful.
     */
    public AbstractClickCommand(String cmdName, int cmdId, int oid) {
        // set command requests
        int id = getId();
        setCommandRequest(new CommandRequest(id, cmdName, cmdId, oid));
        // set commands responses
        setCommandResponse(new OkFailResponse(id));
    }

    @Override
    public String getScriptLines(int language) {
        // The cast holds because both constructors install this class's own CommandRequest.
        CommandRequest commandRequest = (CommandRequest) mCommandRequest;
        String script = AbstractClickCommand.class.getSimpleName() +
                ": NOT IMPLEMENTED";
        // One of the two pairs is always -1, as the two CommandRequest constructors set it.
        int x = commandRequest.getRequestInt(ARG_X);
        int y = commandRequest.getRequestInt(ARG_Y);
        int oid = commandRequest.getRequestInt(ARG_OID);
        ObjectStore objectStore = ObjectStore.getInstance();
        // The cast throws ClassCastException if the store holds some other type under this id.
        GenericUiObjectBundle genericUiObjectBundle = (GenericUiObjectBundle) objectStore.get(oid);
        String commandName = commandRequest.getCommandName();

        // instanceof is false for null, so this diagnostic block runs only for scrollable-child
        // bundles.
        if (genericUiObjectBundle instanceof UiScrollableChildBundle) {
            UiScrollableChildBundle uischb = (UiScrollableChildBundle) genericUiObjectBundle;
            UiScrollableBundle uisb = uischb.getUiScrollableBundle();
            UiScrollable uis = uisb.getUiScrollable();
            UiSelector selector = uis.getSelector();
            String selectorStr = selector.toString();

            // logs the KEY=value pairs found in the selector's string form
            Pattern pattern = Pattern.compile(" *([A-Z ]+)=([a-z0-9./:]+)");
            // The key group takes upper-case letters and spaces, and the value takes lower-case
            // letters, digits and ". / :", so " PACKAGE NAME=com.example.app" gives "PACKAGE NAME"
            // and "com.example.app"; an upper-case letter in a value ends that match.
            Matcher matcher = pattern.matcher(selectorStr);
            Log.d(TAG, "$$$$ MATCH START");
            while (matcher.find()) {
                Log.d(TAG, "$$$$ " + matcher.group(1) + " = " + matcher.group(2));

                switch (matcher.group(1)) {
                    case "PACKAGE NAME":
                        String packageName = matcher.group(2);
                        if ("com.google.android.googlequicksearchbox".equals(packageName)) {
                        }
                        break;
                    case "ID":
                        String id = matcher.group(2);
                        if ("com.google.android.googlequicksearchbox:id/apps".equals(id)) {
                        }
                        break;
                    default:
                        // do nothing
                }
            }
            Log.d(TAG, "$$$$ MATCH END");

        }

        // Unlisted languages fall to the default case and return not-implemented text.
        switch (language) {
            // JS and QUnit share one output; for a click on oid 7 it is "console.log('clicking on
            // oid=7');", "UiAutomatorHelper.click(7);" and "UiAutomatorHelper.sleep(1000);" on
            // separate lines.
            case CodeGenerationLanguage.LANGUAGE_JS:
            case CodeGenerationLanguage.LANGUAGE_QUNIT:
                if (oid != -1) {
                    script = "console.log('clicking on oid=" + oid + "');\n" +
                            "UiAutomatorHelper." + commandName + "(" + oid + ");\n" +
                            "UiAutomatorHelper.sleep(1000);";
                } else {
                    script = "console.log('clicking on (" + x + ", " + y + ")');\n" +
                            "UiAutomatorHelper." + commandName + "(" + x + ", " + y + ");\n" +
                            "UiAutomatorHelper.sleep(1000);";
                }
                break;
            case CodeGenerationLanguage.LANGUAGE_PYTHON:
                if (oid != -1) {
                    // The object branch dereferences the bundle, so a stored bundle must exist for
                    // this oid; the selector text and click text are joined with a dot.
                    script = genericUiObjectBundle.getSelectorStr(language) + "." +
                            genericUiObjectBundle.getClickStrByType(commandName, language);
                } else {
                    // Locale.ENGLISH keeps the digits ASCII; a click at (10, 20) gives
                    // "self.vc.click(x=10, y=20)" followed by "self.vc.sleep(_s)".
                    script = String.format(Locale.ENGLISH,
                            "self.vc.%s(x=%d, y=%d)\n", commandName, x, y) +
                            "self.vc.sleep(_s)";
                }
                break;
            case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
                if (oid != -1) {
                    // These two log lines are only diagnostics, and the returned script is the
                    // plain selector-and-click line below, without the wait wrapper.
                    Log.d(TAG, "$$$$ check if this line can be generated (WARNING: it's only valid" +
                            " for BySelector):");
                    Log.d(TAG, "$$$$ mDevice.wait(Until.findObject(" + genericUiObjectBundle.getSelectorStr
                            (language) + ", DEFAULT_TIMEOUT)." + genericUiObjectBundle.getClickStrByType
                            (commandName, language) + ";\n");
                    script = genericUiObjectBundle.getSelectorStr(language) + "." +
                            genericUiObjectBundle.getClickStrByType(commandName, language) + ";";
                } else {
                    // A coordinate long click is written as a swipe that starts and ends at the
                    // same point, with 500 as the last argument; (5, 6) gives "mDevice.swipe(5, 6,
                    // 5, 6, 500);".
                    if ("longClick".equals(commandName)) {
                        script = String.format(Locale.ENGLISH,
                                "mDevice.swipe(%d, %d, %d, %d, 500);",
                                x, y, x, y);
                    } else {
                        // Any other command name becomes the device method itself, e.g.
                        // "mDevice.click(5, 6);".
                        script = String.format(Locale.ENGLISH,
                                "mDevice.%s(%d, %d);", commandName, x, y);
                    }
                }
                break;
            case CodeGenerationLanguage.LANGUAGE_JAVA_ESPRESSO:
                if (oid != -1) {
                    script = "onView(withId(R.id.changeTextBt)).perform(click());";
                } else {
                    // The emitted text is a comment line, so the generated test still compiles.
                    script = "// no screen cords actions in Espresso";
                }
                break;
            // Mirrors the Java UI Automator case but adds the Kotlin "!!" non-null assertion and
            // drops the semicolons.
            case CodeGenerationLanguage.LANGUAGE_KOTLIN:
                if (oid != -1) {
                    Log.d(TAG, "$$$$ check if this line can be generated (WARNING: it's only valid" +
                            " for BySelector):");
                    Log.d(TAG, "$$$$ mDevice.wait(Until.findObject(" + genericUiObjectBundle.getSelectorStr
                            (language) + ", DEFAULT_TIMEOUT)." + genericUiObjectBundle.getClickStrByType
                            (commandName, language) + "\n");
                    Log.d(TAG, "$$$$ genericUiObjectBundle = [" + genericUiObjectBundle + "]");
                    script = genericUiObjectBundle.getSelectorStr(language) + "!!." +
                            genericUiObjectBundle.getClickStrByType(commandName, language);
                } else {
                    if ("longClick".equals(commandName)) {
                        script = String.format(Locale.ENGLISH,
                                "mDevice!!.swipe(%d, %d, %d, %d, 500)",
                                x, y, x, y);
                    } else {
                        script = String.format(Locale.ENGLISH,
                                "mDevice!!.%s(%d, %d)", commandName, x, y);
                    }
                }
                break;
            default:
                script = TAG + ": NOT IMPLEMENTED";
        }
        return script;
    }

    /**
     * All three keys are always set, and the unused pair holds -1, so getScriptLines can tell the
     * two modes apart by oid alone.
     */
    public static class CommandRequest extends SimpleCommandRequest {
        public CommandRequest(int id, String cmd, int cmdId, int x, int y) {
            super(id, cmd, cmdId);
            setRequestInt(ARG_X, x);
            setRequestInt(ARG_Y, y);
            setRequestInt(ARG_OID, -1);
        }

        public CommandRequest(int id, String cmd, int cmdId, int oid) {
            super(id, cmd, cmdId);
            setRequestInt(ARG_X, -1);
            setRequestInt(ARG_Y, -1);
            setRequestInt(ARG_OID, oid);
        }
    }
}
