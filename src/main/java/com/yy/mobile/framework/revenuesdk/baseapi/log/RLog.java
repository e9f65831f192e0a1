/*
 * Thin wrapper over android.util.Log at info, error and debug levels, each running its text
 * through format first.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.log;

import android.util.Log;

import java.util.Locale;

/**
 * The library's log. A message is formatted only when arguments are given.
 */
public class RLog {
    public static void info(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void error(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void debug(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    /**
     * With no arguments, msg passes through untouched, so a literal % is not read as a format.
     * With arguments, Locale.ENGLISH keeps ASCII digits; for example, "cmd = %d" with 12 gives
     * "cmd = 12".
     */
    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 ? msg : String.format(Locale.ENGLISH, msg, args);
    }
}
