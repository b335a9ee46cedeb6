package com.yx.basic

import com.yx.basic.common.Global

/**
 * True when this build serves the broker.
 */
fun checkType(organization: Organization): Boolean = Global.getAppType() == organization.appType
