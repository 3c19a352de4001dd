/*
 * Six constants, K, Q, R, B, N and P, with no fields or methods.
 */
package app.arabic;

public enum PieceKind {
	K, Q, R, B, N, P
}
