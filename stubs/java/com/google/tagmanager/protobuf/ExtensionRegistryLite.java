// Stand-in for the tag manager's repackaged protobuf ExtensionRegistryLite: the list of extensions registered in it.
package com.google.tagmanager.protobuf;

import java.util.ArrayList;
import java.util.List;

public class ExtensionRegistryLite {
    public final List<String> extensions = new ArrayList<>();

    public static ExtensionRegistryLite newInstance() {
        return new ExtensionRegistryLite();
    }

    public synchronized void add(String extension) {
        extensions.add(extension);
    }
}
