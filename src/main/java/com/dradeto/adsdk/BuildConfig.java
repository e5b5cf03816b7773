package com.dradeto.adsdk;

public final class BuildConfig {

    public static final boolean DEBUG = false;

    public static final String LIBRARY_PACKAGE_NAME = "com.dradeto.adsdk";

    public static final String ADSDK_CHANNEL = "xiaomi";
    public static final String BUILD_TYPE = "release";

}
