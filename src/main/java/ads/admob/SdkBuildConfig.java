/*
 * Constant build values: debug off, release build type and package name.
 */
package ads.admob;

public final class SdkBuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "com.example.sdk.ad";
}
