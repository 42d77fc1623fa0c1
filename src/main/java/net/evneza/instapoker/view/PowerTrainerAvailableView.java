/*
 * Declares an empty class with no fields or methods.
 */
package net.evneza.instapoker.view;

public class PowerTrainerAvailableView {
}
