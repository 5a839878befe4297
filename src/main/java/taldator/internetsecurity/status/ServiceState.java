/*
 * Holds an immutable pair of a licence state, meant as one of the four constants, and a count of
 * trial days; nothing checks that the state is one of them.
 */
package taldator.internetsecurity.status;

/**
 * The licence state of the app and, during the trial, the days left.
 */
public class ServiceState {

    public static final int TRIAL = 0;
    public static final int EXPIRED = 1;
    public static final int ACTIVE = 2;
    public static final int LOCKED = 3;

    private final int state;
    private final int trialDays;

    public ServiceState(int state, int trialDays) {
        this.state = state;
        this.trialDays = trialDays;
    }

    public int getState() {
        return state;
    }

    public int getTrialDays() {
        return trialDays;
    }
}
