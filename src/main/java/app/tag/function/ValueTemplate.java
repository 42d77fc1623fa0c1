/*
 * Describes the shape of a value: newBuilder starts building one, and the index getters return the
 * templates of its tokens, list items, map keys and map values.
 */
package app.tag.function;

/**
 * Template of a value: makes builders for it and gives the templates of its parts.
 */
public interface ValueTemplate {
    ValueBuilder newBuilder();
    ValueTemplate getTemplateToken(int index);
    ValueTemplate getListItem(int index);
    ValueTemplate getMapKey(int index);
    ValueTemplate getMapValue(int index);
}
