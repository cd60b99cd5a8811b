// Test-only stand-in for RxJava 1's rx.internal.util.PlatformDependent. The original probes
// android.os.Build through the system class loader, where android-all (on the test class path)
// cannot initialise outside Robolectric's sandbox and fails with an Error it does not catch.
// Tests run on the JVM, so this answers "not Android", as the original does off Android.
package rx.internal.util;

public final class PlatformDependent {

    public static final int ANDROID_API_VERSION_IS_NOT_ANDROID = 0;

    public static boolean isAndroid() {
        return false;
    }

    public static int getAndroidApiVersion() {
        return ANDROID_API_VERSION_IS_NOT_ANDROID;
    }

    static ClassLoader getSystemClassLoader() {
        return ClassLoader.getSystemClassLoader();
    }
}
