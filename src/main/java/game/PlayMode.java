/*
 * ChessEngine starts its robot only in WithCpu.
 */
package game;

/**
 * Who plays the other side: the robot, a second person on this device, or a player online.
 */
public enum PlayMode {
    WithCpu, WithUser, Online
}
