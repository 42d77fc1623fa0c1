/*
 * Lazily creates one ExtensionRegistryLite with all Serving extensions registered, then returns
 * that same instance while the field stays set.
 */
package app.tag.function;

import com.google.analytics.containertag.proto.Serving;
import com.google.tagmanager.protobuf.ExtensionRegistryLite;

public class ExtensionRegistryHolder {
  public static ExtensionRegistryLite extensionRegistry;

  /**
   * Synchronized so concurrent first callers don't each build and register a separate registry.
   */
  public static synchronized ExtensionRegistryLite getRegistry() {
    if (extensionRegistry == null) {
      extensionRegistry = ExtensionRegistryLite.newInstance();
      Serving.registerAllExtensions(extensionRegistry);
    }
    return extensionRegistry;
  }
}
