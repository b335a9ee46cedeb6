/*
 * Hosts the intraday stock screen. onCreate reads the market and search-mode extras and passes
 * them to one OptIntradayStockFragment placed in the container view. createIntent never sets the
 * search flag, so it reads back as false, while createSearchIntent sets it to true.
 */
package com.fentalor.stock.module.quote.optional

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fentalor.stock.R
import com.yx.basic.base.BaseActivity

/**
 * 即日有规模股票 Activity
 */
class OptIntradayStockActivity : BaseActivity() {
    
    /**
     * The factory methods and onCreate share these keys. Renaming the key on only one side makes
     * the extra read back as null or false.
     */
    companion object {
        private const val ARG_MARKET = "argMarket"
        private const val ARGS_IS_SEARCH = "ARGS_IS_SEARCH"
        
        /**
         * 创建即日有规模股票页面 Intent
         * @param context 上下文
         * @param market 市场代码
         */
        @JvmStatic
        fun createIntent(context: Context, market: String?): Intent {
            return Intent(context, OptIntradayStockActivity::class.java).apply {
                putExtra(ARG_MARKET, market)
            }
        }
        
        /**
         * 创建带搜索功能的即日有规模股票页面 Intent
         * @param context 上下文
         * @param market 市场代码
         */
        fun createSearchIntent(context: Context, market: String?): Intent {
            return Intent(context, OptIntradayStockActivity::class.java).apply {
                putExtra(ARG_MARKET, market)
                putExtra(ARGS_IS_SEARCH, true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_opt_intraday_stock)
        val market = intent.getStringExtra(ARG_MARKET)
        val isSearch = intent.getBooleanExtra(ARGS_IS_SEARCH, false)
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, OptIntradayStockFragment.newInstance(market, isSearch))
            .commitAllowingStateLoss()
    }
}
