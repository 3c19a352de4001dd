package com.evvodor.chess.common.model;

import com.evvodor.chess.common.data.User;

/**
 * Carries only the credentials.
 */
public class ProfileRequest extends User {
}
