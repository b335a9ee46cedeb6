/*
 * Shows a full-width drop-down list of fund accounts and reports the row the user taps. The caller
 * sets a listener and then passes the accounts and the current selection through setAccounts.
 * setAccounts stores the selection before pushing the list into the SlimAdapter, so each bound row
 * can mark itself when it equals that selection. Row binding picks an icon, a type label and a
 * title from the account's crypto, future, option and margin flags. A row tap, an outside touch or
 * a tap on the empty content area dismisses the popup, and only a row tap also calls the listener,
 * after the popup has closed.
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
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.LayoutAccountPopRecyclerViewBinding
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.Organization
import com.yx.basic.model.http.api.user.response.LoginResponse
import com.yx.basic.utils.UIUtil

class AccountSwitchPopup(private val context: Context) : PopupWindow(context) {

    /**
     * Receives the adapter position read when the row is tapped, together with the account bound
     * to that row.
     */
    interface AccountSwitchListener {
        fun onSelect(position: Int, account: LoginResponse.FundAccount)
    }

    /**
     * Compared by equality with each row's account in bindItem to decide the check mark; null
     * marks no row.
     */
    private var selectedAccount: LoginResponse.FundAccount? = null
    private var listener: AccountSwitchListener? = null
    private var dimBackground = false
    /**
     * Inflated without a parent; its root becomes the popup's content view in init, and its
     * recyclerView hosts the adapter.
     */
    private val binding = LayoutAccountPopRecyclerViewBinding.inflate(LayoutInflater.from(context), null, false)

    init {
        binding.root.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        setupAdapter()

        contentView = binding.root
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        isFocusable = true

        // Touches beyond the window arrive as ACTION_OUTSIDE because isOutsideTouchable is set;
        // onTouch consumes those and dismisses, and other events pass on untouched.
        setTouchInterceptor { view, event -> onTouch(view, event) }
        // The content view fills the window, so a tap on its area that is not covered by a row
        // lands here and closes the popup.
        contentView.setOnClickListener { view -> onOutsideClick(view) }
    }

    private fun setupAdapter() {
        SlimAdapter.create()
            .register(R.layout.item_asset_account_switch, LoginResponse.FundAccount::class.java) { data, injector ->
                bindItem(data, injector)
            }
            .attachTo(binding.recyclerView)
    }

    /**
     * Future and option accounts get their own labels only when either Organization app type
     * equals 26. Otherwise isMargin alone chooses between margin and cash, so a crypto account
     * also gets one of those two labels.
     */
    private fun getAccountTypeLabel(account: LoginResponse.FundAccount): String {
        if (Organization.FUCHANG.getAppType() == 26 || Organization.FUCHANG_HS.getAppType() == 26) {
            if (account.isFuture) return ResourceUtils.getString(R.string.future_account_label)
            if (account.isOption) return ResourceUtils.getString(R.string.option_account_label)
        }
        return ResourceUtils.getString(
            if (account.isMargin) R.string.margin_account_label
            else R.string.cash_account_label
        )

    }

    /**
     * The checks run in order: future, option, crypto, then margin versus cash. For example, a
     * crypto account that is also flagged margin shows the virtual asset title. Outside the app
     * type 26 case the future and option flags are ignored.
     */
    private fun getAccountTitle(account: LoginResponse.FundAccount): String {
        return if (Organization.FUCHANG.getAppType() == 26 || Organization.FUCHANG_HS.getAppType() == 26) {
            if (account.isFuture) return ResourceUtils.getString(R.string.future_account_text)
            if (account.isOption) return ResourceUtils.getString(R.string.option_account_text)
            if (account.isCrypto) {
                ResourceUtils.getString(R.string.virtual_asset_account)
            } else {
                ResourceUtils.getString(if (account.isMargin) R.string.account_type_margin else R.string.account_type_cash)
            }
        } else {
            if (account.isCrypto) {
                ResourceUtils.getString(R.string.virtual_asset_account)
            } else {
                ResourceUtils.getString(if (account.isMargin) R.string.account_type_margin else R.string.account_type_cash)
            }
        }
    }

    private fun onAccountItemClicked(injector: IViewInjector, data: LoginResponse.FundAccount, view: View) {
        // Dismissing first means the listener runs with the popup already closed.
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

    private fun bindItem(data: LoginResponse.FundAccount, injector: IViewInjector) {
        val isCrypto = data.isCrypto
        
        // 控制显示哪个图标
        injector.visibility(R.id.cryptos_account_type_iv, if (isCrypto) View.VISIBLE else View.GONE)
        // Crypto accounts show the separate crypto icon and hide account_type_iv, while every
        // other account shows account_type_iv, which is a TextView carrying the type label.
        injector.visibility(R.id.account_type_iv, if (isCrypto) View.GONE else View.VISIBLE)
        
        // 设置TextView的文本
        injector.findViewById<TextView?>(R.id.account_type_iv)?.text = getAccountTypeLabel(data)
        
        injector.findViewById<TextView?>(R.id.title_tv)?.text = getAccountTitle(data)
        // The account number is wrapped in parentheses; for example, an account value of 1234
        // shows as (1234).
        injector.findViewById<TextView?>(R.id.fund_account_tv)?.text = "(${data.fundAccount})"

        // selectedAccount only changes in setAccounts, which also reloads the rows, so the check
        // mark and the selection stay in step.
        injector.findViewById<View>(R.id.image_select).visibility =
            if (data == selectedAccount) View.VISIBLE else View.GONE

        // The position handed to the listener is read from the injector when the row is clicked,
        // not when it is bound.
        injector.itemView().setOnClickListener { view ->
            onAccountItemClicked(injector, data, view)
        }
    }

    fun setListener(listener: AccountSwitchListener?) {
        this.listener = listener
    }

    /**
     * The selection is stored first so the rows rebound by updateData compare against it; the
     * nullable cast makes this a no-op if no adapter is attached.
     */
    fun setAccounts(accounts: List<LoginResponse.FundAccount>, selected: LoginResponse.FundAccount?) {
        selectedAccount = selected
        (binding.recyclerView.adapter as SlimAdapter?)?.updateData(accounts)
    }

    override fun dismiss() {
        if (dimBackground) {
            UIUtil.setBackgroundAlpha(contentView.context as Activity, 1f)
        }
        super.dismiss()
    }

    override fun showAsDropDown(anchor: View?) {
        // From API 24 on, the height is cut to the space between the anchor's bottom edge and the
        // navigation bar. For example, screen height 2000, navigation bar 120 and anchor bottom
        // 400 give 1480. Earlier versions keep MATCH_PARENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val rect = Rect()
            // With a null anchor the rect stays at zero, so the height becomes the whole screen
            // minus the navigation bar.
            anchor?.getGlobalVisibleRect(rect)
            // The navigation bar height is only subtracted when the context is an Activity.
            val navigationBarHeight = if (context is Activity) {
                UIUtil.getNavigationBarHeight(context)
            } else {
                0
            }
            // The new height stays on the popup, so each later show recomputes it from the anchor
            // at that time.
            height = UIUtil.getWindowScreenHeight(context) - navigationBarHeight - rect.bottom
        }
        super.showAsDropDown(anchor)
    }
}
