/*
 * Common base for tag functions, holding a name and the set of parameter keys a call must supply;
 * subclasses compute the result in evaluate and report through isCacheable whether that result may
 * be reused.
 */
package app.tag.function;

import com.google.analytics.midtier.proto.containertag.TypeSystem;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base of every macro and predicate: a function name, the parameter keys it requires, and
 * evaluate() over a map of named parameters.
 */
public abstract class TagFunction {
    public final String name;
    public final Set<String> requiredKeys;

    public TagFunction(String name, String... requiredKeys) {
        this.name = name;
        // Copied into a HashSet, so duplicate keys collapse into one and passing none gives an
        // empty set.
        this.requiredKeys = new HashSet<>(Arrays.asList(requiredKeys));
    }

    public abstract TypeSystem.Value evaluate(Map<String, TypeSystem.Value> parameters);

    /**
     * True when a result may be kept and reused instead of evaluating again.
     */
    public abstract boolean isCacheable();
}
