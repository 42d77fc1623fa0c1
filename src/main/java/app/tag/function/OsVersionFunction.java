/*
 * Tag function that ignores its parameters and returns the device's Android release string from
 * Build.VERSION.RELEASE. That string is fixed for the device, so the result is marked cacheable.
 */
package app.tag.function;

import android.os.Build;

import com.google.analytics.containertag.common.FunctionType;
import com.google.analytics.midtier.proto.containertag.TypeSystem;

import java.util.Map;

public class OsVersionFunction extends TagFunction {
    public static final String functionName = FunctionType.OS_VERSION.toString();

    public OsVersionFunction() {
        super(functionName);
    }

    @Override
    public TypeSystem.Value evaluate(Map<String, TypeSystem.Value> parameters) {
        return ValueUtil.objectToValue(Build.VERSION.RELEASE);
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
