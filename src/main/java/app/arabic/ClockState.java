/*
 * Two constants, Active and Pause; ClockView skips drawing while Pause.
 */
package app.arabic;

public enum ClockState {
	Active, Pause;
}
