/*
 * Reports whether the global environment id equals the FUCHANG_HS organization's app type.
 */
package com.yx.basic.model.http.env;

import com.yx.basic.Organization;
import com.yx.basic.model.setting.GlobalSettingManager;

public final class EnvironmentKt {
    static final boolean isHs() {
        return GlobalSettingManager.getEnvId() == Organization.FUCHANG_HS.getAppType();
    }
}
