/*
 * Filters and writes the package's log messages. Each helper pairs a Logger.LogLevel, checked
 * against the shared logLevel, with the matching android.util.Log priority used for output, and
 * every message goes out under the tag TagFunction.
 */
package app.tag.function;

import android.util.Log;

import com.google.tagmanager.Logger;

/**
 * Static logging for the package: writes to the Android log under one tag and drops messages
 * below the current level.
 */
public class TagFunctionLog {
    public static final String TAG = "TagFunction";
    /**
     * volatile, so a level set on one thread is seen by logging on any other; it starts at
     * WARNING.
     */
    public static volatile Logger.LogLevel logLevel = Logger.LogLevel.WARNING;

    public static Logger.LogLevel getLogLevel() {
        return logLevel;
    }

    public static void log(Logger.LogLevel level, int priority, String message) {
        // Enum compareTo follows the declaration order of Logger.LogLevel: a message is written
        // when its level is declared at or after logLevel, and dropped otherwise.
        if (logLevel.compareTo(level) <= 0) {
            Log.println(priority, TAG, message);
        }
    }

    public static void error(String message) {
        log(Logger.LogLevel.ERROR, Log.ERROR, message);
    }

    public static void error(String message, Exception e) {
        // The stack trace follows the message on a new line, in the same log entry.
        log(Logger.LogLevel.ERROR, Log.ERROR, message + "\n" + Log.getStackTraceString(e));
    }

    public static void warn(String message) {
        log(Logger.LogLevel.WARNING, Log.WARN, message);
    }

    public static void info(String message) {
        log(Logger.LogLevel.INFO, Log.INFO, message);
    }

    public static void debug(String message) {
        log(Logger.LogLevel.DEBUG, Log.DEBUG, message);
    }

    public static void verbose(String message) {
        log(Logger.LogLevel.VERBOSE, Log.VERBOSE, message);
    }
}
