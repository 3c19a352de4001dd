/*
 * Two constants, White and Black, with no fields or methods.
 */
package app.arabic;

public enum Side {
	White, Black
}
