/*
 * Single-method callback used throughout these utilities; it takes an untyped result that
 * receivers check by runtime type.
 */
package net.evneza.instapoker.utils;

public interface Invokable {
    void run(Object result);
}
