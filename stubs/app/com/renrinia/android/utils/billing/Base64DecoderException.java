/*
 * Stand-in for the billing code's Base64DecoderException.
 */
package com.renrinia.android.utils.billing;

public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}
