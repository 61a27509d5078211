package com.calveria.android.locationanalysis;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.calveria.android.locationanalysis";
    public static final String BUILD_TYPE = "release";
    public static final int API_VERSION = 1;
    public static final long VERSION_CODE = 1000200L;
    public static final String VERSION_NAME = "1.0.2";
}
