package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's Lifetime (a plain stand-in written from its callers): how
 * long a job stays scheduled.
 */
public final class Lifetime {

    /** Dropped at reboot (the default). */
    public static final int UNTIL_NEXT_BOOT = 1;
    /** Kept across reboots. */
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
