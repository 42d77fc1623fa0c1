/*
 * Empty class with no fields or methods of its own.
 */
package net.evneza.instapoker.view;

public class SplashViewController {
}
