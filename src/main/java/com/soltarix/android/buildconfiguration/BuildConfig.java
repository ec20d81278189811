package com.soltarix.android.buildconfiguration;

public class BuildConfig {

    public final static String BUILD_DATE = "15H27";
    public final static String BUILD_TIME = "1247";
}
