package com.flurry.android;

/**
 * Part of the Flurry stand-in: a task for the agent.
 */
abstract class fp {
    public abstract void c();
}
