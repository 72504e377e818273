package com.velraren.anonymouschat;

public final class BuildConfig {
    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.velraren.anonymouschat";

    public static final String BUILD_TYPE = "release";

    public static final String VERSION_NAME = "6.4.10";

    public static final int VERSION_CODE = 30;

}
