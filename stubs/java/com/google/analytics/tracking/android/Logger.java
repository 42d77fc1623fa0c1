// Stand-in for Google Analytics v3's Logger interface, which GoogleAnalytics.setLogger takes.
package com.google.analytics.tracking.android;

public interface Logger {

    enum LogLevel {
        VERBOSE,
        INFO,
        WARNING,
        ERROR
    }

    void error(String message);

    void error(Exception exception);

    LogLevel getLogLevel();

    void info(String message);

    void setLogLevel(LogLevel logLevel);

    void verbose(String message);

    void warn(String message);
}
