// Stand-in for the tag manager's Logger: only its LogLevel enum, from the most to the least verbose.
package com.google.tagmanager;

public interface Logger {

    enum LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARNING,
        ERROR,
        NONE
    }
}
