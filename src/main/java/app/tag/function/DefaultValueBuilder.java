package app.tag.function;

/**
 * The builder every ValueTemplateFactory template hands out.
 */
public class DefaultValueBuilder implements ValueBuilder {
}
