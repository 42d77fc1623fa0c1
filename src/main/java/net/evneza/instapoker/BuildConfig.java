package net.evneza.instapoker;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "net.evneza.wpt";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "wpt";
    public static final int VERSION_CODE = 12;
    public static final String VERSION_NAME = "1.4";
}
