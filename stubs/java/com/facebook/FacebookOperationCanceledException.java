package com.facebook;

/**
 * Part of the Facebook stand-in: the user cancelled the sign-in.
 */
public class FacebookOperationCanceledException extends RuntimeException {
}
