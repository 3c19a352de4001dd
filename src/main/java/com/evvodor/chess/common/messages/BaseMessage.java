/*
 * Empty common supertype that every message class here extends.
 */
package com.evvodor.chess.common.messages;

public class BaseMessage {
}
