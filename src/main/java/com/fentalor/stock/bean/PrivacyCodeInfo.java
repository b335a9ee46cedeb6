/*
 * Serializable so it can travel in an Intent or Bundle; getSetMap returns null when no map was
 * set, and the class has no setter.
 */
package com.fentalor.stock.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * The privacy choices a user made while registering: each setting (phoneSet, smsSet, emailSet,
 * mailSet) with 1 for allowed and 0 for refused.
 */
public class PrivacyCodeInfo implements Serializable {

    private Map<String, Integer> setMap;

    public Map<String, Integer> getSetMap() {
        return setMap;
    }
}
