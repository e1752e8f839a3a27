/*
 * Holds the shared log settings and makes tagged loggers. Each logger reads module and verbose at
 * every call, so config also applies to loggers made earlier.
 */
package cn.m4399.operate.support.log;

public class JUL {
    static String module = "operate";
    static boolean verbose = true;
    public static final JULLogger sLog = getLogger("");

    public static JULLogger getLogger(String tag) {
        return new JULLogger(tag);
    }

    /** Tag prefix and level; a release build drops verbose lines. */
    public static void config(String module, boolean verbose) {
        JUL.module = module;
        JUL.verbose = verbose;
    }
}
