/*
 * Two constants, Reconnect and Hide, with no fields or methods.
 */
package app.arabic;

public enum ReconnectChoice {
	Reconnect, Hide
}
