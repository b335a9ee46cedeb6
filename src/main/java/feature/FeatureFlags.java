/*
 * A stateless singleton of fixed build answers: getInstance always returns the one eagerly created
 * instance, and isNightSkinPackage always returns false.
 */
package feature;

/**
 * The app's build flags.
 */
public final class FeatureFlags {

    private static final FeatureFlags INSTANCE = new FeatureFlags();

    private FeatureFlags() {
    }

    public static FeatureFlags getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the night skin comes from a skin package; off in this build, which ships none, so
     * the night skin is the saved mode alone.
     */
    public boolean isNightSkinPackage() {
        return false;
    }
}
