package com.facebook;

/**
 * Part of the Facebook stand-in: the states a session goes through.
 */
public enum SessionState {
    CREATED, CREATED_TOKEN_LOADED, OPENED, OPENED_TOKEN_UPDATED, CLOSED
}
