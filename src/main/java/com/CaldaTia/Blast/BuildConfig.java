package com.CaldaTia.Blast;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.CaldaTia.Blast";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 1840;
    public static final String VERSION_NAME = "1.84";
}
