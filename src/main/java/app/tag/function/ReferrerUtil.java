/*
 * Reads the stored install referrer from app-private shared preferences and can pull one named
 * parameter out of it.
 */
package app.tag.function;

import android.content.Context;
import android.net.Uri;

/**
 * Reads the install referrer that PrefsUtil.putString stored under PREFS_NAME and REFERRER_KEY.
 */
public class ReferrerUtil {
    public static final String PREFS_NAME = "install_referrer";
    public static final String REFERRER_KEY = "referrer";

    /**
     * The whole referrer when component is null, else that one parameter of it, read like a URL
     * query ("utm_source=a&utm_medium=b" gives "a" for "utm_source"); null when none is stored.
     */
    public static String getReferrer(Context context, String component) {
        String referrer = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(REFERRER_KEY, null);
        // With nothing stored this gives null even when a component was asked for.
        if (referrer == null || component == null) {
            return referrer;
        }

        // encodedQuery takes the text as already percent-encoded and getQueryParameter decodes the
        // value. A missing key gives null, and a repeated key gives its first value, e.g.
        // "a=1&a=2" gives "1" for "a".
        return new Uri.Builder().encodedQuery(referrer).build().getQueryParameter(component);
    }
}
