/*
 * Writes a single string to a private SharedPreferences file without blocking the caller. On API 9
 * and later it uses apply, which saves asynchronously. On older versions it runs commit on a new
 * thread.
 */
package app.tag.function;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class PrefsUtil {

    /**
     * The lint check is suppressed because the edit is saved in applyPrefs rather than in this
     * method.
     */
    @SuppressLint("CommitPrefEdits")
    public static void putString(Context context, String prefsFileName, String key, String val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE).edit();
        editor.putString(key, val);
        applyPrefs(editor);
    }

    public static void applyPrefs(final SharedPreferences.Editor editor) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    editor.commit();
                }
            })).start();
        }

    }
}
