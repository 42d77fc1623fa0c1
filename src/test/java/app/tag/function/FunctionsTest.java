/*
 * Evaluates each TagFunction on a map of parameter Values built by params, and eval reads the
 * result back as a plain object. Robolectric supplies the context, secure settings and Build
 * fields that the device functions read. The tests also cover the install referrer read from
 * preferences and how the binary comparisons treat numbers and strings. They also check the cases
 * where a function answers with ValueUtil's shared default value.
 */
package app.tag.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.analytics.containertag.common.Key;
import com.google.analytics.midtier.proto.containertag.TypeSystem.Value;
import com.google.tagmanager.DataLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {
    final Context context = RuntimeEnvironment.getApplication();

    /** Parameters from key, object pairs; a null object gives the default value. */
    static Map<String, Value> params(Object... keysAndObjects) {
        Map<String, Value> parameters = new HashMap<>();
        for (int i = 0; i < keysAndObjects.length; i += 2) {
            // Keys are the Key constants' string forms; an odd number of arguments would read past
            // the end of the array.
            parameters.put(keysAndObjects[i].toString(), ValueUtil.objectToValue(keysAndObjects[i + 1]));
        }
        return parameters;
    }

    static Object eval(TagFunction function, Object... keysAndObjects) {
        // getObject unwraps the Value, so results compare against plain strings, booleans and
        // numbers.
        return function.evaluate(params(keysAndObjects)).getObject();
    }

    @Test
    public void evaluatesEachFunction() {
        assertEquals("v", eval(new ConstantFunction(), Key.VALUE, "v"));
        assertEquals(true, eval(new ContainsFunction(), Key.ARG0, "hello world", Key.ARG1, "world"));
        assertEquals(false, eval(new ContainsFunction(), Key.ARG0, "hello", Key.ARG1, "xyz"));

        DataLayer dataLayer = new DataLayer();
        dataLayer.push("userId", 42);
        CustomVarFunction customVar = new CustomVarFunction(dataLayer);
        assertEquals(42, eval(customVar, Key.NAME, "userId"));
        // A name missing from the data layer falls back to DEFAULT_VALUE when one is given.
        assertEquals("fallback", eval(customVar, Key.NAME, "nope", Key.DEFAULT_VALUE, "fallback"));
        // Without DEFAULT_VALUE the result is the very default Value instance, hence assertSame.
        assertSame(ValueUtil.getDefaultValue(), customVar.evaluate(params(Key.NAME, "nope")));

        // The function reads the id from the secure settings that Robolectric keeps for this
        // context.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        assertEquals("abc123", eval(new DeviceIdFunction(context)));
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G960F");
        // The name joins the manufacturer and the model with a space.
        assertEquals("samsung SM-G960F", eval(new DeviceNameFunction()));

        Locale locale = Locale.getDefault();
        // The default Locale is shared by the whole JVM, so it is put back in finally or later
        // tests would run in German.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("de", eval(new LanguageFunction()));
        } finally {
            Locale.setDefault(locale);
        }

        assertEquals(true, eval(new LessEqualsFunction(), Key.ARG0, 3L, Key.ARG1, 5L));
        assertEquals(Build.VERSION.RELEASE, eval(new OsVersionFunction()));
        long random = (Long) eval(new RandomFunction());
        // The random value lies between 0 and Integer.MAX_VALUE, both included.
        assertTrue(random >= 0 && random <= Integer.MAX_VALUE);
        long before = System.currentTimeMillis();
        long time = (Long) eval(new TimeFunction());
        // Reading the clock before and after the call brackets the time the function returns.
        assertTrue(time >= before && time <= System.currentTimeMillis());
    }

    @Test
    public void installReferrerReadsWhatPrefsUtilStored() {
        InstallReferrerFunction referrer = new InstallReferrerFunction(context);
        // Nothing is stored under the referrer key yet, so the default Value comes back.
        assertSame(ValueUtil.getDefaultValue(), referrer.evaluate(params()));

        PrefsUtil.putString(context, ReferrerUtil.PREFS_NAME, ReferrerUtil.REFERRER_KEY, "utm_source=a&utm_medium=b%20c");
        assertEquals("utm_source=a&utm_medium=b%20c", eval(referrer));
        // A component name picks out one query parameter, and "b%20c" comes back URL-decoded as "b
        // c".
        assertEquals("a", eval(referrer, Key.COMPONENT, "utm_source"));
        assertEquals("b c", eval(referrer, Key.COMPONENT, "utm_medium"));
        assertSame(ValueUtil.getDefaultValue(), referrer.evaluate(params(Key.COMPONENT, "utm_term")));
    }

    @Test
    public void binaryFunctionsCompareNumbersOrStringsAndRejectUnsetArguments() {
        LessEqualsFunction lessEquals = new LessEqualsFunction();
        // The comparison is numeric across types: 5 as a long equals 5.0 as a double.
        assertEquals(true, eval(lessEquals, Key.ARG0, 5L, Key.ARG1, 5.0));
        assertEquals(false, eval(lessEquals, Key.ARG0, 7L, Key.ARG1, 5L));
        // Strings are parsed as numbers: as text, "2" would sort after "10", so true shows that
        // the comparison is numeric.
        assertEquals(true, eval(lessEquals, Key.ARG0, "2", Key.ARG1, 10L));
        assertEquals(true, eval(lessEquals, Key.ARG0, "-1.5", Key.ARG1, "-1"));
        // A non-numeric string or a boolean makes the result false rather than an error.
        assertEquals(false, eval(lessEquals, Key.ARG0, "abc", Key.ARG1, 5L));
        assertEquals(false, eval(lessEquals, Key.ARG0, 5L, Key.ARG1, true));
        // A missing ARG1 gives false, and so does an extra parameter left at the default value,
        // even when ARG0 and ARG1 are valid.
        assertEquals(false, eval(lessEquals, Key.ARG0, 1L));
        assertEquals(false, eval(lessEquals, Key.ARG0, 1L, Key.ARG1, 2L, "other", null));

        // Contains works on string forms, so 12345 contains 234.
        assertEquals(true, eval(new ContainsFunction(), Key.ARG0, 12345L, Key.ARG1, 234));
        assertEquals(false, eval(new ContainsFunction(), Key.ARG0, "a", Key.ARG1, null));
    }

    @Test
    public void deviceFunctionsDropARepeatedOrUnknownMakerAndAMissingId() {
        ShadowBuild.setManufacturer("HTC");
        ShadowBuild.setModel("HTC One");
        // A model that already starts with the maker is used as it is, without the maker repeated.
        assertEquals("HTC One", eval(new DeviceNameFunction()));
        ShadowBuild.setManufacturer("unknown");
        ShadowBuild.setModel("X1");
        // A maker of "unknown" is dropped and only the model remains.
        assertEquals("X1", eval(new DeviceNameFunction()));

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // With no ANDROID_ID stored, the function gives the default Value.
        assertSame(ValueUtil.getDefaultValue(), new DeviceIdFunction(context).evaluate(params()));
    }
}
