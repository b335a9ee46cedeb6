/*
 * Keeps one static flag that both methods touch under the class lock. Of repeated or concurrent
 * begin calls, only the first returns true until reset clears it.
 */
package update;

/**
 * Whether the user has an update prompt open in this run, so that a second check does not show
 * it again; reset when they leave it (cancel, or download in the background).
 */
public final class UpdateSession {

    private static boolean open;

    private UpdateSession() {
    }

    /**
     * True when no prompt was open: the caller shows one.
     */
    static synchronized boolean begin() {
        if (open) {
            return false;
        }
        open = true;
        return true;
    }

    public static synchronized void reset() {
        open = false;
    }
}
