/*
 * Shows a full-width drop-down list of asset accounts, each row with an icon, a name and a check
 * mark, and reports the row the user taps. init inflates the layout, attaches a SlimAdapter to its
 * RecyclerView and sets the popup to fill the screen with outside touches enabled. setAccounts
 * stores the selected account before loading the list, so row binding can compare each account
 * with it by equality. Any row tap, outside touch or tap on the empty content area dismisses the
 * popup, and a row tap then calls the listener with the row's position and account.
 */
package com.fentalor.stock.module.trade.views

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.utils.UIUtil

class AssetAccountPopup(private val context: Context) : PopupWindow(context) {

    /**
     * Set in init from the inflated layout. setAccounts casts its adapter to SlimAdapter without a
     * null check, so the adapter attached in init must stay in place.
     */
    private lateinit var recyclerView: RecyclerView

    /**
     * Null means no row shows the check mark.
     */
    private var selectedAccount: AssetAccount? = null

    private var listener: AccountSelectListener? = null

    private var dimBackground = false

    interface AccountSelectListener {
        fun onSelect(position: Int, account: AssetAccount)
    }

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_assets_pop_recycler_view, null)
        rootView.apply {
            // The !! throws during construction if the layout has no recycler_view.
            recyclerView = findViewById<RecyclerView>(R.id.recycler_view)!!
            recyclerView.layoutManager = LinearLayoutManager(context)
            SlimAdapter.create()
                .register(R.layout.item_asset_account, AssetAccount::class.java) { data: AssetAccount, injector: IViewInjector ->
                    bindItem(data, injector)
                }
                .attachTo(recyclerView)
        }
        rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        contentView = rootView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With outside touch enabled, touches beyond the window reach onTouch as ACTION_OUTSIDE,
        // where they dismiss the popup.
        isOutsideTouchable = true
        isFocusable = true

        setTouchInterceptor { view, event -> onTouch(view, event) }
        // The content view fills the window, so taps on it outside the rows dismiss the popup.
        contentView.setOnClickListener { view -> onOutsideClick(view) }
    }

    private fun onAccountItemClicked(injector: IViewInjector, data: AssetAccount, view: View) {
        // The popup is dismissed before the listener runs, so the callback sees it closed.
        dismiss()
        listener?.onSelect(injector.getItemPosition(), data)
    }

    private fun onTouch(view: View?, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_OUTSIDE) {
            dismiss()
            return true
        }
        return false
    }

    private fun onOutsideClick(view: View?) {
        dismiss()
    }

    private fun bindItem(data: AssetAccount, injector: IViewInjector) {
        // The icon and name views are cast directly, so the row layout must contain an ImageView
        // and a TextView with these ids or binding throws.
        injector.apply {
            (findViewById(R.id.icon_account) as ImageView).setImageResource(data.iconRes)
            (findViewById(R.id.text_account_name) as TextView).text = data.accountName

            // Equality against the stored selection decides the check mark, and only setAccounts
            // changes that selection.
            findViewById<View>(R.id.image_select).visibility = if (data == selectedAccount) View.VISIBLE else View.GONE

            // The position passed on is read from the injector at click time.
            itemView().setOnClickListener { view ->
                onAccountItemClicked(this, data, view)
            }
        }
    }

    fun setListener(listener: AccountSelectListener?) {
        this.listener = listener
    }

    fun setAccounts(accounts: List<AssetAccount>, selected: AssetAccount?) {
        // The selection is stored before updateData so rebound rows compare against the new one.
        selectedAccount = selected
        (recyclerView.adapter as SlimAdapter).updateData(accounts)
    }

    override fun dismiss() {
        if (dimBackground) {
            UIUtil.setBackgroundAlpha(contentView.context as Activity, 1f)
        }
        super.dismiss()
    }

    override fun showAsDropDown(view: View?) {
        // From API 24 on, the height becomes screen height minus navigation bar minus the anchor's
        // visible bottom, for example 2000 - 120 - 400 = 1480. A null anchor leaves the rect at
        // zero, and earlier versions keep MATCH_PARENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val rect = Rect()
            view?.getGlobalVisibleRect(rect)
            val navigationBarHeight =
                if (context is Activity) {
                    UIUtil.getNavigationBarHeight(context)
                } else {
                    0
                }
            height = UIUtil.getWindowScreenHeight(context) - navigationBarHeight - rect.bottom
        }
        super.showAsDropDown(view)
    }

}
