/*
 * A static info screen: the option-list layout with its title bar set and one padded text
 * explaining the security code. launch is its entry point and needs only an activity.
 */
package com.fentalor.stock.module.user

import android.app.Activity
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.views.TitleBar
import com.yx.basic.base.BaseActivity

/**
 * The security code of the broker's token: where it is found for a trade login.
 */
class FlowSecurityCodeActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_option_list

    override fun initBaseView() {
        super.initBaseView()
        // The !! makes a layout without this view fail at once when the screen opens.
        findViewById<TitleBar>(R.id.title_bar)!!.setTitle(getString(R.string.security_code))
        val text = TextView(this)
        // 48 raw pixels per side, as on the other info screens.
        text.setPadding(48, 48, 48, 48)
        text.setText(R.string.security_code_info)
        findViewById<LinearLayout>(R.id.option_container)!!.addView(text)
    }

    companion object {
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, FlowSecurityCodeActivity::class.java))
        }
    }
}
