/*
 * Records a request to list the children of a stored scrollable that match a child selector, and
 * generates the matching script line. The constructor stores the oid and the child selector in the
 * request. getScriptLines reads them back from that request, parses the child selector with
 * SelectorUtils and fetches the scrollable bundle from ObjectStore. Only Java UI Automator gets
 * custom output: a findObject on the parent followed by findObjects for the children. Every other
 * language is handled by the superclass.
 */
package com.renrinia.android.uiautomatorhelper.command.uiscrollable;

import android.annotation.SuppressLint;
import android.util.Log;

import com.renrinia.android.culebratester.ObjectStore;
import com.renrinia.android.uiautomatorhelper.BySelectorBundle;
import com.renrinia.android.uiautomatorhelper.UiScrollableBundle;
import com.renrinia.android.uiautomatorhelper.command.OkFailResponse;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandRequest;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;
import com.renrinia.android.utils.SelectorUtils;

public class EnumerateChildrenCommand extends UiAutomatorHelperCommand {

    public static final String CMD_NAME = "enumerateChildren";

    private static final String TAG = "EnumerateChildrenCommand";

    public static final String ARG_OID = "oid";
    public static final String ARG_CHILD_SELECTOR = "childSelector";

    public EnumerateChildrenCommand(int oid, String childSelector) {
        int commandId = getId();
        setCommandRequest(new CommandRequest(commandId, oid, childSelector));
        setCommandResponse(new OkFailResponse(commandId));
    }

    /**
     * Generates the script lines to enumerate the children of the object referenced by <code>oid</code>,
     * which is expected to be a UiScrollable, using the <code>childSelector</code> request parameter.
     * <p>
     * Only Java is generated here; other languages use the default implementation.
     *
     * @param language to use
     * @return the script lines for {@code language}
     */
    @Override
    @SuppressLint("LongLogTag")
    public String getScriptLines(int language) {
        // The arguments are read from the request rather than from fields, so the request is the
        // only place that holds the oid and the selector.
        final CommandRequest commandRequest = (CommandRequest)mCommandRequest;
        final int oid = commandRequest.getRequestInt(EnumerateChildrenCommand.ARG_OID);
        final String childSelector = commandRequest.getRequestString(EnumerateChildrenCommand.ARG_CHILD_SELECTOR);

        // The selector is parsed before the language switch, so this runs for every language even
        // though only the Java branch uses the result.
        final BySelectorBundle bySelectorBundle = SelectorUtils.bySelectorBundleFromString(childSelector);
        final UiScrollableBundle uiScrollableBundle;

        final ObjectStore objectStore = ObjectStore.getInstance();
        final Object obj = objectStore.get(oid);
        // A wrong type is only logged here. The cast below still runs and throws
        // ClassCastException for any type other than UiScrollableBundle.
        if (!(obj instanceof UiScrollableBundle)) {
            Log.w(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
            Log.w(TAG, "This will crash: " + obj.toString() + " is not a UiScrollableBundle");
        }
        uiScrollableBundle = (UiScrollableBundle)obj;

        String retVal;
        final StringBuilder sb = new StringBuilder();
        switch (language) {
            case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
                // The scrollable's UiSelector is encoded to a string and parsed again as a
                // BySelectorBundle, so that mDevice.findObject can locate the parent. The output
                // looks like "List<UiObject2> children =
                // mDevice.findObject(<parent>).findObjects(<child>);".
                sb.append("List<UiObject2> children = mDevice.findObject(" + SelectorUtils.bySelectorBundleFromString(
                        uiScrollableBundle.mUiSelectorBundle.getEncodedSelectorStr()).getSelectorStr(language) +
                        ").findObjects(" + bySelectorBundle.getSelectorStr(language) + ");");
                retVal = sb.toString();
                break;
            default:
                // Every language other than Java UI Automator uses the generic superclass output.
                retVal = super.getScriptLines(language);
                break;
        }
        return retVal;
    }

    /**
     * The class is private, so the cast at the start of getScriptLines succeeds only because this
     * constructor installs this exact type.
     */
    private class CommandRequest extends SimpleCommandRequest {

        public CommandRequest(int commandId, int oid, String childSelector) {
            super(commandId, EnumerateChildrenCommand.CMD_NAME, CMD_ID);
            setRequestInt(EnumerateChildrenCommand.ARG_OID, oid);
            setRequestString(EnumerateChildrenCommand.ARG_CHILD_SELECTOR, childSelector);
        }
    }

    /**
     * This numeric id is passed to the request superclass together with CMD_NAME.
     */
    private static final int CMD_ID = 56;
}
