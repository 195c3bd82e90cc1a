/*
 * Base for every command: it owns one request and one response, gives both the same process-wide
 * id, and links each back to itself so their Messages carry the command in obj. Subclass
 * constructors read getId() and then call setCommandRequest and setCommandResponse; until they do,
 * both fields are null. It also maps language names to the int codes that getScriptLines uses for
 * script generation.
 */
package com.renrinia.android.uiautomatorhelper.command;

import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

abstract public class UiAutomatorHelperCommand {

    protected final int mId;
    protected CommandRequest mCommandRequest = null;
    protected CommandResponse mCommandResponse = null;

    protected UiAutomatorHelperCommand() {
        // Ids come from a static counter that starts at 1, e.g. the first command created in the
        // process gets 1 and the second gets 2.
        mId = CommandCounter.getNextId();
    }

    /**
     * Matching is exact and case-sensitive, e.g. "Python" gives 2 but "python" throws
     * IllegalArgumentException; a null string throws NullPointerException from the switch.
     */
    public static int codeGenerationLanguageFromString(@NonNull String language) {
        switch (language) {
            case CodeGenerationLanguage.JS:
                return CodeGenerationLanguage.LANGUAGE_JS;
            case CodeGenerationLanguage.PYTHON:
                return CodeGenerationLanguage.LANGUAGE_PYTHON;
            case CodeGenerationLanguage.GROOVY:
                return CodeGenerationLanguage.LANGUAGE_GROOVY;
            case CodeGenerationLanguage.JAVA_UI_AUTOMATOR:
                return CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR;
            case CodeGenerationLanguage.JAVA_ESPRESSO:
                return CodeGenerationLanguage.LANGUAGE_JAVA_ESPRESSO;
            case CodeGenerationLanguage.QUNIT:
                return CodeGenerationLanguage.LANGUAGE_QUNIT;
            case CodeGenerationLanguage.KOTLIN:
                return CodeGenerationLanguage.LANGUAGE_KOTLIN;
            default:
                throw new IllegalArgumentException(language + " is not a recognized language");
        }
    }

    public int getId() {
        return mId;
    }

    public CommandRequest getCommandRequest() {
        return mCommandRequest;
    }

    /**
     * Also sets the back-reference so that the request's Message.obj is this command; calling it
     * again replaces the request, but the old one still points here.
     */
    protected void setCommandRequest(@NonNull CommandRequest commandRequest) {
        mCommandRequest = commandRequest;
        commandRequest.setCommand(this);
    }

    public CommandResponse getCommandResponse() {
        return mCommandResponse;
    }

    protected void setCommandResponse(@NonNull CommandResponse commandResponse) {
        mCommandResponse = commandResponse;
        commandResponse.setCommand(this);
    }

    @Override
    public String toString() {
        // The request and response appear through their own toString, or as null before they are
        // set.
        return "Command{" + "id: " + getId() + "; request: " + mCommandRequest + "; response: " + mCommandResponse + '}';
    }

    /**
     * By default this is Java_UiAutomator script. Subclasses can override either with a static value or parametrized.
     *
     * @return the source code lines for the script
     */
    public String getScriptLines() {
        return getScriptLines(CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR);
    }

    /**
     * Returns the source code lines for the script according to the language. Subclasses override it; by default
     * there are none.
     *
     * @param language the code generation language
     * @return the source code lines for the specific script language, or null
     */
    public String getScriptLines(@UiAutomatorHelperCommand.CodeGenerationLanguage int language) {
        return null;
    }

    /**
     * Source-retained marker for int parameters that hold a language code; its int constants 1 to
     * 7 pair with the display names that codeGenerationLanguageFromString accepts.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CodeGenerationLanguage {

        int LANGUAGE_JS = 1;
        int LANGUAGE_PYTHON = 2;
        int LANGUAGE_GROOVY = 3;
        int LANGUAGE_JAVA_UI_AUTOMATOR = 4;
        int LANGUAGE_JAVA_ESPRESSO = 5;
        int LANGUAGE_QUNIT = 6;
        int LANGUAGE_KOTLIN = 7;
        String JS = "Javascript";
        String PYTHON = "Python";
        String GROOVY = "Groovy";
        String JAVA_UI_AUTOMATOR = "Java_UiAutomator";
        String JAVA_ESPRESSO = "Java_Espresso";
        String QUNIT = "Qunit";
        String KOTLIN = "Kotlin";

    }

    private static class CommandCounter {
        private volatile static int mCount = 0;

        public static int getNextId() {
            return ++mCount;
        }
    }
}
