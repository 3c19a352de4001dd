/*
 * Two constants, Active and UnActive, with no fields or methods.
 */
package app.arabic;

public enum ActiveState {
	Active, UnActive
}
