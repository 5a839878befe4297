/*
 * Holds whether real-time protection is on; isRunning returns what setActive last stored.
 */
package taldator.internetsecurity.model;

/**
 * Whether real-time protection is on.
 */
public class ProtectionStatus {

    private boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isRunning() {
        return active;
    }
}
