/*
 * Shows a coin's title built from the market and code extras that startActivity puts in the
 * intent; getLayoutId and initBaseView are the BaseActivity hooks it fills.
 */
package com.fentalor.stock.cryptos

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.fentalor.stock.R
import com.yx.basic.base.BaseActivity

/**
 * The detail of a crypto coin: its code and market.
 */
class CryptoDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_crypto_detail

    override fun initBaseView() {
        // Example: market "us" and code "BTC" give "BTC.US"; a missing extra is printed as "null"
        // by the string template.
        findViewById<TextView>(R.id.crypto_title).text =
            "${intent.getStringExtra("KEY_CODE")}.${intent.getStringExtra("KEY_MARKET")?.uppercase()}"
    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context, market: String, code: String) {
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application, start
            // this screen.
            context.startActivity(
                Intent(context, CryptoDetailActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("KEY_MARKET", market)
                    .putExtra("KEY_CODE", code)
            )
        }
    }
}
