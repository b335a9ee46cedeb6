package com.yx.basic.common.feature;

/**
 * Answers whether the app's functions are switched on.
 */
public interface IFeatureStrategy {

    boolean isSupportFeature(Feature feature);

    /**
     * True when any of the features is on.
     */
    boolean isSupportFeaturesOr(Feature... features);

    /**
     * True when every one of the features is on.
     */
    boolean isSupportFeaturesAnd(Feature... features);
}
