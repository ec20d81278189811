/*
 * Stand-in for the checked exception of the Base64 codec in Google Play's in-app billing sample
 * helper: thrown by Base64.decode for text that is not Base64.
 */
package com.billing.util.codec.base64;

public class Base64DecoderException extends Exception {

    private static final long serialVersionUID = 1L;

    public Base64DecoderException(String message) {
        super(message);
    }
}
