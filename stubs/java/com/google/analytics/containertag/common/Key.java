// Stand-in for the tag manager's Key enum: the parameter names that app.tag.function reads.
package com.google.analytics.containertag.common;

public enum Key {
    ARG0,
    ARG1,
    VALUE,
    NAME,
    DEFAULT_VALUE,
    COMPONENT
}
