/*
 * Stand-in for the obfuscated Google Play in-app billing v3 helper: the result of an operation
 * (IabResult), a Play billing response code with a message. 0 is OK, 7 is "item already owned".
 */
package com.a.a.a.a;

public final class k {

    private final int response;

    private final String message;

    k(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** The response code. */
    public final int a() {
        return response;
    }

    /** isSuccess. */
    public final boolean b() {
        return response == d.BILLING_RESPONSE_RESULT_OK;
    }

    /** isFailure. */
    public final boolean c() {
        return !b();
    }

    @Override
    public final String toString() {
        // Appends the bare code, where IabResult's message carries the code with its description.
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
