/*
 * Writes to the Android log under module, or module.tag, and drops verbose lines when JUL.verbose
 * is false.
 */
package cn.m4399.operate.support.log;

import android.util.Log;

import java.text.MessageFormat;

/** Logs with MessageFormat patterns ({0}); a trailing Throwable argument adds its stack trace. */
public class JULLogger {
    private final String tag;

    JULLogger(String tag) {
        this.tag = tag;
    }

    public void v(String fmt, Object... args) {
        if (JUL.verbose) {
            log(Log.VERBOSE, fmt, args);
        }
    }

    public void w(String fmt, Object... args) {
        log(Log.WARN, fmt, args);
    }

    public void e(String fmt, Object... args) {
        log(Log.ERROR, fmt, args);
    }

    private void log(int level, String fmt, Object[] args) {
        // With no args the pattern is printed as it is, braces untouched; a null pattern prints
        // "null".
        String msg = fmt == null || args.length == 0 ? String.valueOf(fmt) : MessageFormat.format(fmt, args);
        Object last = args.length > 0 ? args[args.length - 1] : null;
        // Example: e("failed: {0}", ex) prints failed: with ex's text, then its stack trace.
        if (last instanceof Throwable) {
            msg += '\n' + Log.getStackTraceString((Throwable) last);
        }
        Log.println(level, tag.isEmpty() ? JUL.module : JUL.module + "." + tag, msg);
    }
}
