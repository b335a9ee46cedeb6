/*
 * Static shortcuts that forward to the feature strategy held by SingleManager: isEnabled needs all
 * the given features, isAnyEnabled at least one, isSupported a single one.
 */
package feature;

import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;

/**
 * Static checks of the app's feature switches.
 */
public final class FeatureSwitch {

    private FeatureSwitch() {
    }

    /**
     * True when every one of the features is on.
     */
    public static boolean isEnabled(Feature... features) {
        return SingleManager.getFeatureStrategy().isSupportFeaturesAnd(features);
    }

    /**
     * True when at least one of the features is on.
     */
    public static boolean isAnyEnabled(Feature... features) {
        return SingleManager.getFeatureStrategy().isSupportFeaturesOr(features);
    }

    public static boolean isSupported(Feature feature) {
        return SingleManager.getFeatureStrategy().isSupportFeature(feature);
    }
}
