/*
 * Declares one no-argument boolean check for implementers to supply.
 */
package app.tag.function;

public interface Checkable {
	boolean check();
}
