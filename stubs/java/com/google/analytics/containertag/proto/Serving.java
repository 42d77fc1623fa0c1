// Stand-in for the tag manager's generated Serving protocol-buffer classes: only the registration of their extension.
package com.google.analytics.containertag.proto;

import com.google.tagmanager.protobuf.ExtensionRegistryLite;

public final class Serving {

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
        registry.add(Serving.class.getName());
    }
}
