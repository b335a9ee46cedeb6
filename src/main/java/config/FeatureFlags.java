/*
 * Gives one shared, eagerly made instance whose switch always reads as on.
 */
package config;

/**
 * Display switches of the quote screens: on, the broker arrows use their own enabled and disabled
 * pictures; off, one picture tinted.
 */
public final class FeatureFlags {
    private static final FeatureFlags INSTANCE = new FeatureFlags();

    private FeatureFlags() {
    }

    public static FeatureFlags getInstance() {
        return INSTANCE;
    }

    /**
     * Always true, so the separate enabled and disabled pictures are the ones used.
     */
    public boolean isEnabled() {
        return true;
    }
}
