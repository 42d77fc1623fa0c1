// Stand-in for the tag manager's TypeSystem protocol buffer: a Value holds any Java object as its payload.
package com.google.analytics.midtier.proto.containertag;

public class TypeSystem {

    public static final class Value {
        private final Object object;

        public Value(Object object) {
            this.object = object;
        }

        public Object getObject() {
            return object;
        }
    }
}
