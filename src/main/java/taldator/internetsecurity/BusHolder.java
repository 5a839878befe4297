/*
 * One shared Otto bus; ThreadEnforcer.MAIN makes it throw when it is used off the main thread.
 */
package taldator.internetsecurity;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus; events are posted and received on the main thread.
 */
public class BusHolder {
    public static final Bus bus = new Bus(ThreadEnforcer.MAIN);
}
