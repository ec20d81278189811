/*
 * Stand-in for the Samsung IAP helper library's result of a request: 0 is success, 1 is
 * "payment cancelled".
 */
package com.sec.android.iap.lib.vo;

public class ErrorVo {

    private final int errorCode;

    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    /**
     * Always empty here, unlike the library, which returns the error's extra text.
     */
    public String getExtraString() {
        return "";
    }
}
