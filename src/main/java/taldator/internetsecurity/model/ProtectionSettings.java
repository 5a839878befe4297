/*
 * Holds the three stored protection settings and cannot be changed once built; a change needs a
 * new instance.
 */
package taldator.internetsecurity.model;

/**
 * Stored protection settings: scan behaviour, active protection and the update interval index.
 */
public class ProtectionSettings {

    private final boolean scanBehavior;
    private final boolean activeProtection;
    /**
     * An index into a list of intervals, not a time.
     */
    private final int updateInterval;

    public ProtectionSettings(boolean scanBehavior, boolean activeProtection, int updateInterval) {
        this.scanBehavior = scanBehavior;
        this.activeProtection = activeProtection;
        this.updateInterval = updateInterval;
    }

    public boolean isScanBehavior() {
        return scanBehavior;
    }

    public boolean isActiveProtection() {
        return activeProtection;
    }

    public int getUpdateInterval() {
        return updateInterval;
    }
}
