/*
 * Tag function that looks up the install referrer through ReferrerUtil, using the context given at
 * construction and an optional component name. When no referrer is found, it returns ValueUtil's
 * default value. Only its name is passed to the superclass, and its result is cacheable.
 */
package app.tag.function;

import android.content.Context;

import com.google.analytics.containertag.common.FunctionType;
import com.google.analytics.containertag.common.Key;
import com.google.analytics.midtier.proto.containertag.TypeSystem;

import java.util.Map;

public class InstallReferrerFunction extends TagFunction {
    public static final String functionName = FunctionType.INSTALL_REFERRER.toString();
    public static final String componentKey = Key.COMPONENT.toString();
    public final Context context;

    public InstallReferrerFunction(Context context) {
        super(functionName);
        this.context = context;
    }

    @Override
    public TypeSystem.Value evaluate(Map<String, TypeSystem.Value> parameters) {
        // A missing component parameter becomes null rather than a string, and getReferrer
        // receives that null.
        String component = parameters.get(componentKey) != null ? ValueUtil.valueToString(parameters.get(componentKey)) : null;
        String referrer = ReferrerUtil.getReferrer(context, component);
        return referrer != null ? ValueUtil.objectToValue(referrer) : ValueUtil.getDefaultValue();
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
