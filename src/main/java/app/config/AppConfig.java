/*
 * Holds fixed build constants: a release build with debugging off, the package name, and the
 * version code and name.
 */
package app.config;

public final class AppConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.example.libprotocol";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
