/*
 * Declares a code generator that inherits everything from CodeGenerator and overrides nothing.
 */
package com.renrinia.android.uiautomatorhelper.code;

public class GroovyCodeGenerator extends CodeGenerator {
}
