/*
 * Declares a CodeGenerator subtype that adds no members, inheriting all behavior unchanged.
 */
package com.renrinia.android.uiautomatorhelper.code;

public class JavascriptCodeGenerator extends CodeGenerator {
}
