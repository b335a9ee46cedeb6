/*
 * Shows one row in the option-list layout that opens CaptchaActivity with service type 8. This
 * page finishes only when that screen returns RESULT_OK, and it sets no result of its own. launch
 * starts the page without expecting a result back.
 */
package com.fentalor.stock.module.user

import android.app.Activity
import android.content.Intent
import android.widget.LinearLayout
import com.fentalor.stock.R
import com.fentalor.stock.views.CommonNextItemView
import com.fentalor.stock.views.TitleBar
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.OnActivityResultListener

/**
 * The token app bound to the account: unbinding it takes an SMS code (CaptchaActivity, type 8).
 */
class TokenAppConnectActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_option_list

    override fun initBaseView() {
        super.initBaseView()
        // !! makes a missing title bar throw at once instead of passing on a null.
        findViewById<TitleBar>(R.id.title_bar)!!.setTitle(getString(R.string.token_app))
        val item = CommonNextItemView(this, null)
        item.setTitle(getString(R.string.unbind_token_app))
        item.setOnClickListener {
            val intent = Intent(this, CaptchaActivity::class.java).putExtra(CaptchaActivity.KEY_SERVICE_TYPE, 8)
            // A cancelled code screen leaves this page open on the unbind row, so the user can try
            // again.
            startActivityForResult(intent, OnActivityResultListener<TokenAppConnectActivity> { activity, _, resultCode, _ ->
                if (resultCode == RESULT_OK) {
                    activity.finish()
                }
            })
        }
        findViewById<LinearLayout>(R.id.option_container)!!.addView(item)
    }

    companion object {
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, TokenAppConnectActivity::class.java))
        }
    }
}
