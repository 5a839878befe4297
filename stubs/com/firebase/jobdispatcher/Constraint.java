/*
 * Defines only ON_UNMETERED_NETWORK, unlike the library, which also has ON_ANY_NETWORK and
 * DEVICE_CHARGING.
 */
package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's Constraint (a plain stand-in written from its callers):
 * conditions a job waits for.
 */
public final class Constraint {

    /** Runs only on an unmetered network. */
    public static final int ON_UNMETERED_NETWORK = 1;

    private Constraint() {
    }
}
