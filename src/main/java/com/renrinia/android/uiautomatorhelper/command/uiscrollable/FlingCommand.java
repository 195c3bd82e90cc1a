/*
 * Shared base for the fling commands on a stored scrollable. The constructor builds a request
 * whose name and id come from the subclass's abstract getters. That request also stores the oid,
 * the fling type and maxSwipes. getScriptLines reads those values back, fetches the
 * UiScrollableBundle from ObjectStore, and chains the selector, an optional orientation call and
 * the fling call into one line.
 */
package com.renrinia.android.uiautomatorhelper.command.uiscrollable;

import com.renrinia.android.culebratester.ObjectStore;
import com.renrinia.android.uiautomatorhelper.UiScrollableBundle;
import com.renrinia.android.uiautomatorhelper.command.OkFailResponse;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandRequest;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

/**
 * This class is a base class for implementing
 * <ul>
 *     <li>{@link FlingBackwardCommand}</li>
 *     <li>{@link FlingForwardCommand}</li>
 *     <li>{@link FlingToBeginningCommand}</li>
 *     <li>{@link FlingToEndCommand}</li>
 * </ul>
 */
public abstract class FlingCommand extends UiAutomatorHelperCommand {

    public static final int DEFAULT_MAX_SWIPES = 20;

    public static final String ARG_OID = "oid";
    public static final String ARG_FLING_TYPE = "flingType";
    public static final String ARG_MAX_SWIPES = "maxSwipes";

    public FlingCommand(int oid, int maxSwipes) {
        // The id is fetched once so that the request and the response carry the same value and can
        // be matched to each other.
        final int commandId = getId();
        setCommandRequest(new CommandRequest(commandId, oid, maxSwipes));
        setCommandResponse(new OkFailResponse(commandId));
    }

    /**
     * This is an inner, non-static class, so its constructor can call the outer instance's
     * abstract getters. Those calls run during FlingCommand's constructor, before any subclass
     * fields are assigned, and the subclasses only return static constants.
     */
    private class CommandRequest extends SimpleCommandRequest {

        public CommandRequest(int commandId, int oid, int maxSwipes) {
            super(commandId, getFlingTypeCommand(), getFlingCommandId());
            setRequestInt(ARG_OID, oid);
            // The name is stored a second time under ARG_FLING_TYPE. getScriptLines reads it from
            // there to choose the method and its argument.
            setRequestString(ARG_FLING_TYPE, getFlingTypeCommand());
            setRequestInt(ARG_MAX_SWIPES, maxSwipes);
        }
    }

    /**
     * FlingCommand subclasses must implement this method
     *
     * @return the fling command name
     */
    public abstract String getFlingTypeCommand();

    /**
     * FlingCommand subclasses must implement this method
     *
     * @return the fling command id
     */
    public abstract int getFlingCommandId();

    @Override
    public String getScriptLines(int language) {
        final CommandRequest commandRequest = (CommandRequest)mCommandRequest;
        final int oid = commandRequest.getRequestInt(ARG_OID);
        final String flingType = commandRequest.getRequestString(ARG_FLING_TYPE);
        final int maxSwipes = commandRequest.getRequestInt(ARG_MAX_SWIPES);

        final ObjectStore objectStore = ObjectStore.getInstance();
        // The cast requires a UiScrollableBundle under this oid; any other type throws
        // ClassCastException.
        final UiScrollableBundle uisb = (UiScrollableBundle)objectStore.get(oid);

        String scriptLine;
        final StringBuilder sb = new StringBuilder();
        switch (language) {
            case CodeGenerationLanguage.LANGUAGE_JS:
            case CodeGenerationLanguage.LANGUAGE_QUNIT:
                scriptLine = "// NOT IMPLEMENTED";
                break;
            case CodeGenerationLanguage.LANGUAGE_PYTHON:
                sb.append(uisb.getSelectorStr(language));
                appendOrientation(sb, uisb);
                appendFlingType(sb, flingType, maxSwipes);
                scriptLine = sb.toString();
                break;
            case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
                sb.append(uisb.getSelectorStr(language));
                appendOrientation(sb, uisb);
                appendFlingType(sb, flingType, maxSwipes);
                // Only the Java output gets a statement terminator. The Python and Kotlin branches
                // are otherwise identical to it.
                sb.append(';');
                scriptLine = sb.toString();
                break;
            case CodeGenerationLanguage.LANGUAGE_KOTLIN:
                sb.append(uisb.getSelectorStr(language));
                appendOrientation(sb, uisb);
                appendFlingType(sb, flingType, maxSwipes);
                scriptLine = sb.toString();
                break;
            default:
                scriptLine = "NOT IMPLEMENTED";
        }
        return scriptLine;
    }

    /**
     * Only the to-beginning and to-end flings get a swipe count. For example, "flingToEnd" with 20
     * gives ".flingToEnd(20)", while "flingForward" gives ".flingForward()" and drops the -1.
     */
    private void appendFlingType(StringBuilder sb, String flingType, int maxSwipes) {
        sb.append('.');
        sb.append(flingType);
        sb.append('(');
        switch (flingType) {
            case FlingToBeginningCommand.CMD_NAME:
            case FlingToEndCommand.CMD_NAME:
                sb.append(maxSwipes);
                break;
        }
        sb.append(')');
    }

    private void appendOrientation(StringBuilder sb, UiScrollableBundle uisb) {
        // Any other orientation value appends nothing, so the selector is followed directly by the
        // fling call, as in "<selector>.setAsVerticalList().flingToEnd(20);".
        switch (uisb.mOrientation) {
            case UiScrollableBundle.VERTICAL:
                sb.append(".setAsVerticalList()");
                break;
            case UiScrollableBundle.HORIZONTAL:
                sb.append(".setAsHorizontalList()");
                break;
        }
    }

}
