/*
 * Drives the fund-password login form, whose behaviour follows the stored user's authMode: "user"
 * binds a user ID with the password, while "client" performs a trade login. Text changes in both
 * inputs call updateLoginButton, which enables the submit control only while both hold text. On
 * submit, the password is encrypted with CryptoUtil and the matching UserLoader request is sent.
 * Success shows a toast and runs refreshUserInfo, which saves fresh user data, posts a
 * UserChangeEvent and closes a hosting FundPwdLoginActivity. Server failures go through
 * showErrorTip, whose callback opens the shared customer-service dialog.
 */
package com.fentalor.stock.module.user.fund

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.databinding.FragmentFundPwdLoginBinding
import com.fentalor.stock.enter.MainActivity
import com.fentalor.stock.utils.AppConfigManager
import com.fentalor.stock.utils.CryptoUtil
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserManager
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader

class FundPwdLoginFragment : BaseBindFragment<FragmentFundPwdLoginBinding>() {
    private val userLoader by lazy {
        UserLoader()
    }

    override fun initBaseView(view: View) {
        super.initBaseView(view)

        // This is the same host check isImmersiveStatusBar uses, so the subscribe text appears
        // only when embedded in MainActivity.
        if (context !is MainActivity) {
            mViewBinding.subscribeNowText.visibility = View.GONE
        }

        // The fund_code_pattern format string receives the organization's centerNo as its only
        // argument.
        val centerNo = AppConfigManager.getOrganizationInfo().centerNo
        mViewBinding.internationalRadio.text =
            String.format(getString(R.string.fund_code_pattern), centerNo)

        // The submit control starts disabled until updateLoginButton sees both fields filled.
        mViewBinding.subModeLayout.setEnabled(false)

        mViewBinding.banner.setAfterTextChangeListener {
            updateLoginButton()
        }
        mViewBinding.modeRadioGroup.setAfterTextChangeListener {
            updateLoginButton()
        }
        mViewBinding.publicModeLayout.setOnClickListener {
            confirmDialog.show()
        }
        mViewBinding.publicRadio.setOnClickListener {
            showResetPasswordDialog()
        }
        mViewBinding.internationalSubView.setOnClickListener {
            confirmDialog.show()
        }
        // A known loginUserId is pre-filled and locked (disabled, clear icon hidden, dimmed
        // colour), so only the password is typed. A null or empty ID leaves the field editable
        // with the user-ID hint.
        if (SingleManager.getUserInfo().authMode == "user") {
            mViewBinding.banner.apply {
                setHintText(R.string.user_id_pwd_login_hint)
                SingleManager.getUserInfo().loginUserId.let {
                    if (!it.isNullOrEmpty()) {
                        editText.setText(SingleManager.getUserInfo().loginUserId)
                        editText.isEnabled = false
                        goneClearIv()
                        editText.setTextColor(ResourceUtils.getColor(R.color.dark_third_text_color))
                    }
                }
            }

        } else if (SingleManager.getUserInfo().authMode == "client") {

            // Client mode locks the field the same way, but with fundAccount instead of
            // loginUserId.
            mViewBinding.banner.apply {
                setHintText(R.string.fun_pwd_login_account_hint)
                SingleManager.getUserInfo().fundAccount.let {
                    if (!it.isNullOrEmpty()) {
                        editText.setText(SingleManager.getUserInfo().fundAccount)
                        editText.isEnabled = false
                        goneClearIv()
                        editText.setTextColor(ResourceUtils.getColor(R.color.dark_third_text_color))
                    }
                }
            }
        }

        // Both inputs are read at click time. If authMode is neither "user" nor "client", the
        // click sends nothing.
        mViewBinding.subModeLayout.setOnClickListener {
            val account = mViewBinding.banner.inputString
            val password = mViewBinding.modeRadioGroup.inputString

                // User ID mode binds the user ID; client mode performs a trade login
                if (SingleManager.getUserInfo().authMode == "user") {
                    val encrypt = CryptoUtil.encrypt(password)
                    bindUserIdWithPassword(
                        account!!,
                        encrypt
                    )
                } else if (SingleManager.getUserInfo().authMode == "client") {
                    // Only the encrypted password is sent here; the typed account is not passed to
                    // tradeLogin.
                    val encrypt = CryptoUtil.encrypt(password)
                    requestTradeLogin(encrypt)
                }

        }
    }

    override fun isImmersiveStatusBar(): Boolean {
        return context is MainActivity
    }

    /**
     * Built on first access and then reused, so every later show() opens the same dialog instance.
     */
    private val confirmDialog: YXDialog by lazy {
        Tip.showCustomerServiceDialog(activity)
    }


    /**
     * TextUtils.isEmpty treats null and "" alike, so either case keeps the control disabled.
     */
    private fun updateLoginButton() {
        val account = mViewBinding.banner.inputString
        val password = mViewBinding.modeRadioGroup.inputString

        mViewBinding.subModeLayout.setEnabled(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password))
    }

    private fun refreshUserInfo() {
        userLoader.userInfoAggregation
            .compose(WithLoading(activity))
            .compose(bindToLifecycle())
            .subscribe({
                if (it.isSuccess) {
                    // User data is saved before the event is posted, so listeners reading
                    // SingleManager.getUserInfo() see the refreshed values.
                    SingleManager.getUserInfo().saveUserInfo(it.data)
                    SingleManager.getRxBus().post(UserManager.UserChangeEvent(false, SingleManager.getUserInfo()))

                    // Only a dedicated FundPwdLoginActivity host is finished; when embedded in
                    // MainActivity, the fragment stays on screen.
                    if (activity is FundPwdLoginActivity) {
                        activity?.finish()
                    }
                } else {
                    showErrorTip(it.msg)
                }
            }, { Tip.showErrorToastRes(R.string.network_error_try_again) })
    }


    private fun showResetPasswordDialog() {
        val dialog = Tip.showConfirmCancelDialog(
            requireActivity(),
            getString(R.string.reset_fund_password_title),
            getString(R.string.reset_fund_password_message),
            ::sendResetEmail,
            ::doNothing
        )
        // The title is centred after the dialog is created, and the safe call skips this if the
        // layout has no tv_title view.
        val title = dialog.findViewById<TextView>(R.id.tv_title)
        title?.setGravity(Gravity.CENTER_HORIZONTAL)
    }

    private fun bindUserIdWithPassword(account: String, password: String) {
        userLoader.bindUserId(account, password)
            .compose(WithLoading(mActivity))
            .compose(bindToLifecycle())
            .subscribe({

                if (it.isSuccess) {
                    Tip.showErrorToastRes(R.string.login_success)
                    refreshUserInfo()
                } else {
                    showErrorTip(it.msg)
                }

            }, { Tip.showErrorToastRes(R.string.network_error_try_again) })
    }


    private fun showErrorTip(msg: String) {
        Tip.showFunPwdTip(activity, msg) {
            confirmDialog.show()
        }
    }

    private fun requestTradeLogin(encrypt: String) {
        userLoader.tradeLogin(encrypt)
            .compose(WithLoading(activity))
            .compose(bindToLifecycle())
            .subscribe({
                if (it.isSuccess) {
                    // The encrypted password and the trade-login mark are stored before
                    // refreshUserInfo runs, so the later UserChangeEvent reflects a logged-in
                    // trade state.
                    SecureManager.run {
                        encryptedPassword = encrypt
                        markTradeLoggedIn()
                    }
                    SingleManager.getUserInfo().isTradeLogin = true

                    Tip.showErrorToastRes(R.string.login_success)
                    refreshUserInfo()
                } else {
                    showErrorTip(it.msg)
                }
            }, { Tip.showErrorToastRes(R.string.network_error_try_again) })
    }

    /**
     * Unlike the login requests, this one adds no WithLoading, and its error callback is empty, so
     * a network failure shows nothing.
     */
    private fun sendResetEmail() {
        userLoader.resetFundPasswordByEmail()
            .compose(bindToLifecycle())
            .subscribe({
                if (it.isSuccess) {
                    Tip.showErrorToast(getString(R.string.email_sent_tip))
                } else {
                    Tip.showErrorToast(it.msg)
                }
            }, {})
    }

    /**
     * Passed as the cancel action of the reset-password dialog, so cancelling sends no reset
     * email.
     */
    private fun doNothing() {

    }

}
