/*
 * Takes the place of the support library's MultiDex on the test classpath. Tests read installed to
 * see which context install received; it stays null if install never ran.
 */
package android.support.multidex;

import android.content.Context;

/**
 * Test stand-in for the support library's MultiDex, which the application looks up by name: it
 * keeps the context it was installed with.
 */
public final class MultiDex {
    public static Context installed;

    public static void install(Context context) {
        installed = context;
    }
}
