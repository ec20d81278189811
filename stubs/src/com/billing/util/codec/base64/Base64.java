/*
 * Stand-in for the Base64 codec that ships with Google Play's in-app billing sample helper
 * (not served by any package registry). Only decode(String) is called, by the purchase
 * signature check in com.soltarix.android.utils.Utils; java.util.Base64 does the work.
 */
package com.billing.util.codec.base64;

public final class Base64 {

    private Base64() {
    }

    /** Decodes standard Base64 text. */
    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            // Rejects whitespace and line breaks, which the sample helper's decoder skips.
            return java.util.Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
