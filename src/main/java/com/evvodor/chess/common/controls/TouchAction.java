/*
 * Four touch states, with ordinals 0 to 3 in the order TOUCH, MOVE, Unknowen, HIDE.
 */
package com.evvodor.chess.common.controls;

public enum TouchAction {TOUCH,MOVE,Unknowen,HIDE}
