/*
 * Hosts the fund-password login screen: in "user" auth mode it shows the user-ID login title, and
 * its back control closes the screen.
 */
package com.fentalor.stock.module.user.fund

import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityFundPwdLoginBinding
import com.fentalor.stock.utils.ResourceUtils
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.SingleManager

class FundPwdLoginActivity  : BaseBindActivity<ActivityFundPwdLoginBinding>() {


    override fun initBaseView() {
        super.initBaseView()
        if (SingleManager.getUserInfo().authMode == "user") {
            mViewBinding.subModeLayout.setTitle(
                ResourceUtils.getString(R.string.user_id_login)
            )
        }
        mViewBinding.subModeLayout.leftView.setOnClickListener {
            // Callers waiting for this screen's result receive RESULT_CANCELED when the user backs
            // out this way.
            setResult(RESULT_CANCELED)
            finish()
        }
    }

}
