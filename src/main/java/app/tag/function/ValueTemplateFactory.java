/*
 * ValueTemplate whose builder is a new DefaultValueBuilder. Its nested templates for tokens, list
 * items, map keys and map values are each a fresh ValueTemplateFactory, whatever the index, so
 * every level of nesting behaves the same.
 */
package app.tag.function;

public class ValueTemplateFactory implements ValueTemplate {
    @Override
    public ValueBuilder newBuilder() {
        return new DefaultValueBuilder();
    }

    @Override
    public ValueTemplate getTemplateToken(int index) {
        return new ValueTemplateFactory();
    }
    @Override
    public ValueTemplate getListItem(int index) {
        return new ValueTemplateFactory();
    }
    @Override
    public ValueTemplate getMapKey(int index) {
        return new ValueTemplateFactory();
    }
    @Override
    public ValueTemplate getMapValue(int index) {
        return new ValueTemplateFactory();
    }
}
