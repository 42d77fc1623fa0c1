// Stand-in for Google Play services' VisibleForTesting: a marker for members made public for tests.
package com.google.android.gms.common.util;

public @interface VisibleForTesting {
}
