// Stand-in for the push SDK's missing part: the SDK logger (android.util.Log pass-through).
package co.ralbevio.mobile.push.sdk.util;

import android.util.Log;

public class Logger {

    public enum LogEvent {
        SDK_REG
    }

    public enum LogLevel {
        none, error, warn, info, debug, verbose
    }

    private static LogLevel logLevel = LogLevel.info;

    public static void setLogLevel(LogLevel level) {
        logLevel = level == null ? LogLevel.none : level;
    }

    private static boolean on(LogLevel level) {
        return logLevel.ordinal() >= level.ordinal();
    }

    public static void d(String tag, String message, String... tags) {
        if (on(LogLevel.debug)) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message, String... tags) {
        if (on(LogLevel.info)) {
            Log.i(tag, message);
        }
    }

    public static void v(String tag, String message, String... tags) {
        if (on(LogLevel.verbose)) {
            Log.v(tag, message);
        }
    }

    public static void w(String tag, String message, String... tags) {
        if (on(LogLevel.warn)) {
            Log.w(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (on(LogLevel.error)) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable t) {
        if (on(LogLevel.error)) {
            Log.e(tag, message, t);
        }
    }

    /**
     * The log profile is a debug aid: its values are only logged.
     */
    public static void writeToProfile(String key, String value) {
        d("Profile", key + "=" + value);
    }

    public static void event(LogEvent event, String status, String details) {
        d("Event", event + " " + status + ": " + details);
    }
}
