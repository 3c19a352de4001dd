/*
 * Two constants, Show and Hide, with no fields or methods.
 */
package app.arabic;

public enum Visibility {
	Show, Hide
}
