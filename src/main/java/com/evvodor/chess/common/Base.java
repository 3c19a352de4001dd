package com.evvodor.chess.common;

/**
 * Declares an abstract class with no members or behavior.
 */
public abstract class Base {}
