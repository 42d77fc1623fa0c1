/*
 * Tag function that reads a data layer entry by the name given in its name parameter and converts
 * it to a Value. When the data layer holds nothing under that name, it returns the default value
 * parameter, or ValueUtil's default value if that parameter is absent too. Its result is not
 * cacheable, since each evaluation reads the data layer anew.
 */
package app.tag.function;

import com.google.analytics.containertag.common.FunctionType;
import com.google.analytics.containertag.common.Key;
import com.google.analytics.midtier.proto.containertag.TypeSystem;
import com.google.tagmanager.DataLayer;

import java.util.Map;

public class CustomVarFunction extends TagFunction {
    public static final String functionName = FunctionType.CUSTOM_VAR.toString();
    public static final String nameKey = Key.NAME.toString();
    public static final String defaultValueKey = Key.DEFAULT_VALUE.toString();
    public final DataLayer dataLayer;

    public CustomVarFunction(DataLayer dataLayer) {
        super(functionName, nameKey);
        this.dataLayer = dataLayer;
    }

    @Override
    public TypeSystem.Value evaluate(Map<String, TypeSystem.Value> parameters) {
        // The name parameter is turned into a string key before the lookup.
        Object value = dataLayer .get(ValueUtil.valueToString(parameters.get(nameKey)));
        if (value == null) {
            TypeSystem.Value defaultValue = parameters.get(defaultValueKey);
            if (defaultValue != null) {
                return defaultValue;
            } else {
                return ValueUtil.getDefaultValue();
            }
        }

        return ValueUtil.objectToValue(value);
    }

    @Override
    public boolean isCacheable() {
        return false;
    }
}
