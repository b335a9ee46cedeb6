/*
 * Maps each broker to the fixed integer id that checkType compares with Global.getAppType(); the
 * ids run from 1 to 11 in declaration order.
 */
package com.yx.basic;

/**
 * The white-label brokers the app can be built for. Global.getAppType() names the one this build
 * serves (0 is none of them).
 */
public enum Organization {
    FUCHANG(1), FUCHANG_HS(2), FAZHAN(3), SHIFU(4), HUAYING(5), HAIZE(6), CAITONG(7), DASHENG(8),
    FUCE(9), BETA(10), YUANYU(11);

    private final int appType;

    Organization(int appType) {
        this.appType = appType;
    }

    public int getAppType() {
        return appType;
    }
}
