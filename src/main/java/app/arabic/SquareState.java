/*
 * Three states, Normal, CanMove and Selected, that SquareView draws and checks.
 */
package app.arabic;

public enum SquareState {
	Normal, CanMove, Selected
}
