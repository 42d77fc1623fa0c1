// Stand-in for the tag manager's ResourceUtil: only the ExpandedFunctionCall type that rule sets hold.
package com.google.tagmanager;

public class ResourceUtil {

    public static class ExpandedFunctionCall {
    }
}
