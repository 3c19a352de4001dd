/*
 * Five outcome constants for saving a user, declared in fixed order.
 */
package com.evvodor.chess.common.model;

public enum SaveUserResponse {
    SAVE,UNSAVE,OVER20,NOTEXIST,BLOCK
}
