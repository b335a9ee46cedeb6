/*
 * Answers feature checks by looking up each feature's code in a map fetched from the supplier at
 * check time. The Or and And variants loop over isSupportFeature and stop at the first feature
 * that decides the result.
 */
package com.yx.basic.common.feature;

import java.util.Map;
import java.util.function.Supplier;

/**
 * Feature switches read from a function map (feature code to on/off), asked anew on every check so
 * a refreshed config takes effect at once. A code the map lacks is off.
 */
public class FeatureStrategy implements IFeatureStrategy {

    private final Supplier<Map<String, Boolean>> functions;

    public FeatureStrategy(Supplier<Map<String, Boolean>> functions) {
        this.functions = functions;
    }

    @Override
    public boolean isSupportFeature(Feature feature) {
        Map<String, Boolean> map = functions.get();
        // A null map, a missing code or a null value all count as off; only Boolean.TRUE turns a
        // feature on.
        return map != null && Boolean.TRUE.equals(map.get(feature.getCode()));
    }

    @Override
    public boolean isSupportFeaturesOr(Feature... features) {
        for (Feature feature : features) {
            if (isSupportFeature(feature)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSupportFeaturesAnd(Feature... features) {
        for (Feature feature : features) {
            if (!isSupportFeature(feature)) {
                return false;
            }
        }
        return true;
    }
}
