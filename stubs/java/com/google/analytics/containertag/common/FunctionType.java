// Stand-in for the tag manager's FunctionType enum: the names of the functions that app.tag.function defines.
package com.google.analytics.containertag.common;

public enum FunctionType {
    CONSTANT,
    CONTAINS,
    CUSTOM_VAR,
    DEVICE_ID,
    DEVICE_NAME,
    INSTALL_REFERRER,
    LANGUAGE,
    LESS_EQUALS,
    OS_VERSION,
    RANDOM,
    TIME
}
