/*
 * Two string constants naming user kinds, both typed as Object.
 */
package com.soltarix.android.nativemenu;

public final class UserTypes {

    public static final Object existingUser = "EXISTINGUSER";
    public static final Object newUser = "NEWUSER";

}
