/*
 * Four constants, PAUSE, RUN, RESUME and STOPPED, with no fields or methods.
 */
package app.arabic;

public enum TimerState {
	PAUSE, RUN, RESUME, STOPPED
}
