/*
 * Stand-in for the billing code's Base64: it decodes nothing, so the key it is given stays hidden.
 */
package com.renrinia.android.utils.billing;

public class Base64 {

    private Base64() {
    }

    public static byte[] decode(String s) throws Base64DecoderException {
        throw new Base64DecoderException("decoding is not available in this build");
    }
}
