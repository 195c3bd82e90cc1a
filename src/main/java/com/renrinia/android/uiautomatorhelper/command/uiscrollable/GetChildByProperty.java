/*
 * Base for commands that find a child of a stored scrollable using a pattern selector plus one
 * property value. The constructor builds a SimpleCommandRequest with the oid, the selector, the
 * property value under a key chosen by the subclass, and the scroll-search flag, and pairs it with
 * a SimpleCommandResponse. Subclasses supply only the id, the name and that key. getScriptLines
 * returns a placeholder comment for JS and QUnit and null for the three main languages.
 */
package com.renrinia.android.uiautomatorhelper.command.uiscrollable;

import com.renrinia.android.uiautomatorhelper.command.SimpleCommandRequest;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandResponse;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

public abstract class GetChildByProperty extends UiAutomatorHelperCommand {

    public static final String ARG_OID = "oid";
    public static final String ARG_UI_SELECTOR = "uiSelector";
    public static final String ARG_TEXT = "text";
    public static final String ARG_CONTENT_DESCRIPTION = "contentDescription";
    public static final String ARG_CLASS_NAME = "className";
    public static final String ARG_ALLOW_SCROLL_SEARCH = "allowScrollSearch";

    public GetChildByProperty(int oid, String childPatternUiSelector, String childPropertyValue,
            boolean allowScrollSearch) {
        // The id is fetched once so that the request and the response carry the same value and can
        // be matched to each other.
        int commandId = getId();
        setCommandRequest(new CommandRequest(commandId, oid, childPatternUiSelector, childPropertyValue,
                allowScrollSearch));
        setCommandResponse(new SimpleCommandResponse(commandId));
    }

    @Override
    public String getScriptLines(int language) {
        switch (language) {
            case CodeGenerationLanguage.LANGUAGE_JS:
            case CodeGenerationLanguage.LANGUAGE_QUNIT:
                return "// GetChildByProperty: NOT IMPLEMENTED";
            case CodeGenerationLanguage.LANGUAGE_PYTHON:
            case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
            case CodeGenerationLanguage.LANGUAGE_KOTLIN:
                // These three languages get null rather than any text.
                return null;
        }
        // This line is reached only for a language not listed above.
        return "GetChildByProperty: NOT IMPLEMENTED";
    }

    /**
     * This is an inner class, so the abstract getters it calls run on the outer instance during
     * GetChildByProperty's constructor, before any subclass fields are set.
     */
    private class CommandRequest extends SimpleCommandRequest {

        public CommandRequest(int commandId, int oid, String childPatternUiSelector,
                String childPropertyValue,
                boolean allowScrollSearch) {
            super(commandId, getCommandNameForGetChildByProperty(), getCommandIdForGetChildByProperty());
            setRequestInt(ARG_OID, oid);
            setRequestString(ARG_UI_SELECTOR, childPatternUiSelector);
            // The key varies by subclass: ARG_TEXT for text lookups and ARG_CONTENT_DESCRIPTION
            // for description lookups.
            setRequestString(getArgumentNameForGetChildByProperty(), childPropertyValue);
            setRequestBoolean(ARG_ALLOW_SCROLL_SEARCH, allowScrollSearch);
        }
    }

    protected abstract int getCommandIdForGetChildByProperty();

    protected abstract String getCommandNameForGetChildByProperty();

    protected abstract String getArgumentNameForGetChildByProperty();
}
