/*
 * Two constants, Normal and JS, with no fields or methods.
 */
package app.arabic;

public enum PlayStyle {
	Normal, JS
}
