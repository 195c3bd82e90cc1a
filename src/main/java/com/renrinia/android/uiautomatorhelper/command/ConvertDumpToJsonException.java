/*
 * Checked exception whose only job is to wrap another throwable as its cause.
 */
package com.renrinia.android.uiautomatorhelper.command;

public class ConvertDumpToJsonException extends Exception {

    public ConvertDumpToJsonException(Throwable e) {
        super(e);
    }

}
