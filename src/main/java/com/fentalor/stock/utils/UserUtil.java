/*
 * Static helpers connecting the account screens to the shared session state. They run user,
 * captcha, quote, coupon and strategy requests through UserLoader observables, write results into
 * SingleManager's UserInfo, SecureManager and preferences, and build the trade-password,
 * client-selection and advert dialogs. Trade-password flows collect input in a dialog, send the
 * CryptoUtil-encrypted password, and on success mark trade login in both SecureManager and
 * UserInfo before reporting through TradeLoginCallback; close and failure paths report onFailed.
 * Biometric login replays the encrypted password saved after a successful password entry and falls
 * back to the password dialog when biometrics are unavailable or rejected. The login-response path
 * reconciles local and account settings, may ask the user to pick among several clients, then runs
 * the success action. The only class state is the flag that stops overlapping BMP quote token
 * requests.
 */
package com.fentalor.stock.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callback.Action;
import callback.LoginResultCallback;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.user.TradePwdIdentifyActivity;
import com.fentalor.stock.module.user.login.LoginParams;
import com.fentalor.stock.module.user.login.LoginParamsStore;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.DialogAuthInputView;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.NotificationBar;
import com.fentalor.stock.views.dialog.YXDialog;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.bean.KeyValue;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.strategy.StrategyLoader;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.bean.MessageStrategy;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.GuestRequestBody;
import com.yx.basic.model.http.api.user.request.SetTradePwdRequestBody;
import com.yx.basic.model.http.api.user.request.SwitchClientIdReq;
import com.yx.basic.model.http.api.user.request.UserConfigRequest;
import com.yx.basic.model.http.api.user.response.AdvertisingPopResponse;
import com.yx.basic.model.http.api.user.response.BMPTokenResp;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.api.user.response.GuestLoginResponse;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.PublicIPResponse;
import com.yx.basic.model.http.api.user.response.QuoteCouponResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;

import env.EnvSwitchHelper;
import kotlin.Unit;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import observer.ResponseObserver;
import push.PushInfo;
import route.RouteNavigator;
import feature.FeatureSwitch;
import com.trello.rxlifecycle4.LifecycleTransformer;

public abstract class UserUtil {
    /**
     * Gate for queryBmpQuoteToken: true means no token request is in flight. It is set to false
     * just before a request starts and set back to true in doFinally, so it resets on success, on
     * failure and on disposal.
     */
    private static boolean bmpQuotePending = true;

    /**
     * The returned raw Observable does nothing until subscribed. It emits false after a successful
     * token refresh, and true when the server answers code 300101 and local user info has been
     * cleared. It fails when the user is not logged in or when the refresh returns any other
     * failure code.
     */
    public static Observable loginByToken() {
        return Observable.create(emitter -> {
            UserInfo userMgr = SingleManager.getUserInfo();
            // Failing here keeps refreshToken from being called at all for a logged-out user,
            // because flatMap never receives a value.
            if (!userMgr.isLogin()) {
                emitter.onError(new RuntimeException("用户未登录"));
            } else {
                emitter.onNext(userMgr.isLogin());
            }
        }).flatMap(it -> new UserLoader().refreshToken()).map(it -> {
            if (it.isSuccess()) {
                UserInfo userMgr = SingleManager.getUserInfo();
                String token = ((LoginResponse)it.getData()).getToken();
                long expiration = ((LoginResponse)it.getData()).getExpiration();

                // The new token and expiration are both stored before notifyChange, so listeners
                // see a consistent pair. The profile is then refreshed asynchronously, and that
                // refresh only proceeds while isLogin() is still true.
                userMgr.setToken(token);
                userMgr.setExpiration(expiration);
                userMgr.notifyChange();
                refreshUserInfoIfLogin();
                return false;
            } else if (it.getCode() == 300101) {
                // 用户未登录
                SingleManager.getUserInfo().clearUserInfo();
            } else {
                // Any failure code other than 300101 becomes an error carrying the server message.
                // Code 300101 instead clears local user info and falls through to return true
                // instead of erroring.
                throw new RuntimeException(it.getMsg());
            }
            return true;
        });
    }

    /**
     * True with two or more available fund accounts, or with the ORDER_DAYMARGIN_HK feature on
     * even when only one account exists. For example, one account plus the feature gives true; one
     * account without it gives false.
     */
    public static boolean hasMultipleFundAccounts() {
        return SingleManager.getUserInfo().getAvailableFundAccountList().size() > 1
                || SingleManager.getFeatureStrategy().isSupportFeature(Feature.ORDER_DAYMARGIN_HK);
    }

    /**
     * 配合{@link #getAccountTypeByNumber(String)}使用，账户类型字符串：现金、融资
     */
    public static String getAccountTypeLabel(LoginResponse.FundAccount fd) {

        // The checks run in a fixed priority: business type "302", then "600", then "700", then
        // margin, then crypto, and finally cash. An account holding both "302" and margin gets the
        // account_type_us_option string, because the first match returns.
        if (fd.containBusinessType("302")) {
            return ResourceUtils.getString(R.string.account_type_us_option);
        }

        if (fd.containBusinessType("600")) {
            // For business type "600", the us_account string is placed into the
            // fund_allot_short_sell pattern rather than returned as a plain resource string.
            return ResourceUtils.formatString(R.string.fund_allot_short_sell, ResourceUtils.getString(R.string.us_account));
        }

        if (fd.containBusinessType("700")) {
            // 日内融资
            return ResourceUtils.getString(R.string.account_type_daily_margin);
        }

        if (fd.isMargin()) {
            return ResourceUtils.getString(R.string.account_type_margin);
        }

        if (fd.isCrypto()) {
            return ResourceUtils.getString(R.string.virtual_asset_account);
        }

        return ResourceUtils.getString(R.string.account_type_cash);
    }

    /**
     * Linear search of the account status list. A null list or no matching account number returns
     * the empty string. Objects.equals lets a null number match an entry whose account number is
     * also null.
     */
    public static String getAccountTypeByNumber(String number) {
        List<LoginResponse.FundAccount> list = SingleManager.getUserInfo().getAccountStatusInfoList();
        if (list != null) {
            for (LoginResponse.FundAccount fd: list) {
                if (Objects.equals(fd.getFundAccount(), number)) {
                    return getAccountTypeLabel(fd);
                }
            }
        }
        return "";
    }

    public static String getCurrentAccountLabel() {
        // The current fund account number from UserInfo is resolved through the same lookup, so an
        // unknown number yields "".
        String accountNo = SingleManager.getUserInfo().getFundAccount();
        return getAccountTypeByNumber(accountNo);
    }

    /**
     * 配合{@link #getAccountLabel}使用，账户简称：现、融
     */
    public static String getAccountLabelByNumber(String number) {
        // Same lookup as getAccountTypeByNumber, but it returns the short label from
        // getAccountLabel; a null list or no match gives "".
        List<LoginResponse.FundAccount> list = SingleManager.getUserInfo().getAccountStatusInfoList();
        if (list != null) {
            for (LoginResponse.FundAccount fd: list) {
                if (Objects.equals(fd.getFundAccount(), number)) {
                    return getAccountLabel(fd);
                }
            }
        }
        return "";
    }

    /**
     * Priority order matches getAccountTypeLabel except in the daily-margin step: here that step
     * uses isDailyMargin() rather than business type "700". Crypto accounts return the literal "B"
     * instead of a string resource.
     */
    public static String getAccountLabel(LoginResponse.FundAccount fd) {
        if (fd.containBusinessType("302")) {
            return ResourceUtils.getString(R.string.option_account_label); // 期权
        }

        if (fd.containBusinessType("600")) {
            return ResourceUtils.getString(R.string.stock_label_short_self);
        }

        if (fd.isDailyMargin()) {
            return ResourceUtils.getString(R.string.daily_margin_account_label); // 日内融资
        }

        if (fd.isMargin()) {
            return ResourceUtils.getString(R.string.margin_account_label); // 融
        }

        if (fd.isCrypto()){
            return "B"; // 虚拟资产账户
        }

        return ResourceUtils.getString(R.string.cash_account_label); // 现
    }
    public static String getCurrentFundAccountLabel() {
        String accountNo = SingleManager.getUserInfo().getFundAccount();
        return getAccountLabelByNumber(accountNo);
    }

    /**
     * Unlike hasMultipleFundAccounts, both conditions are required: more than one available crypto
     * account AND the VA_SWITCH_ACCOUNT switch enabled.
     */
    public static boolean hasMultipleCryptoAccounts() {
        return SingleManager.getUserInfo().getAvailableCryptosFundAccountList().size() > 1
                && FeatureSwitch.isEnabled(Feature.VA_SWITCH_ACCOUNT);
    }

    public static String getHistoryAreaCode() {
        // The test compares the constant 26 with the app type of the FUCE, BETA and YUANYU
        // organization constants, not with Global.getAppType(). The result depends only on those
        // constants, not on the running app.
        boolean useMainlandAreaCode = 26 == Organization.FUCE.getAppType() || 26 == Organization.BETA.getAppType()
                || 26 == Organization.YUANYU.getAppType();
        // The stored area code wins when present. Only the fallback changes: "86" when the check
        // above is true, otherwise "852".
        return useMainlandAreaCode
                ? SettingsPrefs.getPrefs().getString("key_user_history_area_code", "86")
                : SettingsPrefs.getPrefs().getString("key_user_history_area_code", "852");
    }

    /**
     * Logs out without a loading indicator and without a completion action.
     */
    public static void logoutSilently() {
        logoutUser(false, null);
    }

    public static void logoutUser(boolean shouldShowloading, Action onComplete) {
        // Local user info is cleared before the server request is even built, so the app is logged
        // out locally whether or not the request later succeeds.
        SingleManager.getUserInfo().clearUserInfo();
        Observable<BaseResponse<Void>> upObserver = new UserLoader().logout();
        Activity topActivity = BaseApplication.getTopActivity();
        // The loading wrapper is applied only when asked for and the top activity exists and is
        // neither destroyed nor finishing, so no indicator is attached to a dead window.
        if (shouldShowloading && topActivity != null && !topActivity.isDestroyed() && !topActivity.isFinishing()) {
            upObserver = upObserver.compose(new WithLoading<BaseResponse<Void>>(BaseApplication.getTopActivity()));
        }
        // onComplete runs on either a response or an error, so callers get control back even if
        // the logout request fails. A null onComplete is skipped.
        upObserver.subscribe(new NextObserver<BaseResponse<Void>>() {
            public void onNext(BaseResponse<Void> voidBaseResponse) {
                if (onComplete != null) {
                    onComplete.invoke();
                }
            }

            public void onError(Throwable e) {
                if (onComplete != null) {
                    onComplete.invoke();
                }
            }
        });
    }

    /**
     * Sends a trade logout only for a logged-in user with an opened account. The response is
     * ignored and nothing local is changed here.
     */
    public static void tradeLogout2() {
        UserInfo userInfo = SingleManager.getUserInfo();
        if (userInfo.isOpenedAccount() && userInfo.isLogin()) {
            new UserLoader().tradeLogout().subscribe(new NextObserver<BaseResponse<Void>>() {
                @Override
                public void onNext(BaseResponse<Void> voidBaseResponse) {

                }
            });
        }
    }

    /**
     * 安全退出
     */
    public static void logoutWithLoginPage(Context loginPage) {
        // Does nothing when already logged out. The server logout is fire-and-forget with empty
        // success and error handlers, and local info is cleared right away without waiting for it.
        if (SingleManager.getUserInfo().isLogin()) {
            new UserLoader().logout().subscribe(it -> {
            }, it -> {
            });
            SingleManager.getUserInfo().clearUserInfo();
            if (loginPage != null) {
                // A null context skips navigation, so callers can log out without opening the
                // login screen.
                LoginActivity.start(loginPage);
            }
        }
    }

    /**
     * 是否认证通过有权限的
     */
    public static boolean isAccountAuthorized() {
        // Authorization requires login first, then a bound fund account; either missing gives
        // false before the auth flags are read.
        UserInfo userInfo = SingleManager.getUserInfo();
        if (!userInfo.isLogin()) {
            return false;
        }
        if (!userInfo.isHasBindFundAccount()) {
            //没有交易账号
            return false;
        }
        // With the SETTING_2FA feature, only the auth status counts. Without it, an auth mode of
        // "client" (case-insensitive) also passes even when the auth status is false.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA)) {
            //是否认证通过
            return userInfo.isAuthStatus();
        } else {
            return userInfo.isAuthStatus() || "client".equalsIgnoreCase(userInfo.getAuthMode());
        }
    }

    /**
     * Both wrappers request the non-2FA setup path; this one also asks for identity verification,
     * which may open TradePwdIdentifyActivity instead of showing a dialog.
     */
    public static YXDialog showSetTradePwdWithCheck(Activity activity, TradeLoginCallback callback) {
        return showTradePwdSetup(activity, false, true, callback);
    }
    public static YXDialog showSetTradePwdDialog(Activity activity, TradeLoginCallback callback) {
        return showTradePwdSetup(activity, false, false, callback);
    }

    /**
     * Returns null when the dialog cannot be created. Otherwise it returns the dialog configured
     * but not shown; the caller decides when to show it.
     */
    public static YXDialog showSetTradePwd2FADialog(Activity activity, TradeLoginCallback callback) {
        UserLoader userLoader = new UserLoader();
        YXDialog dialog = Tip.createCustomDialog(activity, R.layout.dialog_set_trade_pwd_2fa, false);
        if (dialog == null) {
            return null;
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is the screen width minus 15 dp on each side. For example, on a 1080 px screen at
        // density 3, that is 1080 − 2 × 45 = 990 px.
        lp.width = UIUtil.getWindowScreenWidth(activity) - 2 * UIUtil.dip2px(15f);
        dialog.getWindow().setAttributes(lp);

        TextView title_tv = (TextView) dialog.findViewById(R.id.title_tv);
        TextView tip_tv = (TextView) dialog.findViewById(R.id.tip_tv);
        ImageView close_iv = (ImageView) dialog.findViewById(R.id.close_iv);
        title_tv.setText(R.string.input_trade_password);
        tip_tv.setVisibility(View.GONE);
        // Closing reports onFailed(-1, "") to the callback before dismissing, so the caller always
        // learns the dialog ended without a password.
        close_iv.setOnClickListener(view -> onCloseClickSetPwd(callback, dialog, view));
        GridPasswordView grid_password_view = (GridPasswordView) dialog.findViewById(R.id.grid_password_view);
        grid_password_view.setFocusBg(R.drawable.dialog_password_focus_bg);
        grid_password_view.setNormalBg(R.drawable.dialog_password_normal_bg);
        // Entered digits are handled by UserUtil$SetTradePwdListener, which receives the dialog,
        // loader, activity and callback so it can submit and close on its own.
        grid_password_view.setOnPasswordChangedListener(new UserUtil$SetTradePwdListener(dialog, userLoader, activity, callback));
        // Focus is requested 100 ms later, after the dialog window exists, so the soft keyboard
        // can open for the password grid.
        grid_password_view.postDelayed(grid_password_view::forceInputViewGetFocus, 100);
        return dialog;
    }

    /**
     * 账号密码框确定
     */
    static void submitTradePassword(Activity activity, String psw, boolean isTwoFactorEnabled, TradeLoginCallback callback) {
        // Kept as a named entry point for the two-step setup listener. The flag decides whether
        // the follow-up request is getTradeToken with onTradeSuccess, or tradeLogin2FA with
        // onSuccess.
        setTradePwd2FA(activity, psw, isTwoFactorEnabled, callback);
    }

    public static YXDialog showTradePwdLogin(Activity activity, TradeLoginCallback callback) {
        // The activity is cast to FragmentActivity, so passing a plain Activity fails here with a
        // ClassCastException. The false flag selects the tradeLogin request rather than a
        // password-only verification.
        return showTradePwdLoginOrTwoFactor((FragmentActivity) activity, false, callback);
    }

    public static YXDialog showFundAllocatePwdDialog(FragmentActivity activity, String fundAccountNo, TradeLoginCallback callback) {
        // With SETTING_2FA the grid-style 2FA dialog is used, and fundAccountNo is not passed to
        // it. Otherwise a bottom-sheet password dialog names the account.
        boolean shouldUseNew2FA = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA);
        if (shouldUseNew2FA) {
            return showTwoFactorTradePwdDialog(activity, true, callback);
        } else {
            UserLoader userLoader = new UserLoader();
            YXDialog dialog = Tip.createCustomDialog(activity, R.layout.dialog_fund_allocate_trade_password_input, false);
            // A null account number returns null even though the dialog was already created, so
            // callers must treat null as "nothing to show".
            if (dialog == null || fundAccountNo == null) {
                return null;
            }
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.windowAnimations = R.style.bottom_dialog_anim_style;
            lp.dimAmount = 0.3f;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setGravity(Gravity.BOTTOM);

            TextView title_tv = (TextView) dialog.findViewById(R.id.title_tv);
            View close_view = dialog.findViewById(R.id.iv_close);
            View confirm_tv = dialog.findViewById(R.id.submit_btn);
            TextView inputTipsTv = dialog.findViewById(R.id.tv_input_tip);
            DialogAuthInputView input_view = dialog.findViewById(R.id.password_et);
            inputTipsTv.setText(ResourceUtils.formatString(R.string.fund_allocate_trade_psw_input_pattern, fundAccountNo));
            // The account number inside the formatted tip is highlighted in the primary color so
            // the user can see which account the password is for.
            ClickUtil.highlight(inputTipsTv, fundAccountNo, ResourceUtils.getColor(R.color.colorPrimary), false, null);
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA)) {
                title_tv.setText(R.string.input_trade_password);
                input_view.setHintText(R.string.input_trade_password);
            } else {
                title_tv.setText(R.string.please_enter_the_securities_account_password);
                input_view.setHintText(R.string.please_enter_the_securities_account_password);
            }
            close_view.setOnClickListener(view -> onCloseSetupClick(callback, dialog, view));
            // Confirm sends the typed password to the account-specific verification; empty input
            // is ignored and the dialog stays open.
            confirm_tv.setOnClickListener(view -> verifyFundAccountPwd(input_view, dialog, activity, userLoader, fundAccountNo, callback, view));
            input_view.postDelayed(input_view::forceInputViewGetFocus, 100);
            return dialog;
        }
    }
    /**
     * 登陆时验证指纹或面容
     */
    public static void checkBiometricBeforeLogin(FragmentActivity activity, TradeLoginCallback callback) {
        // Biometrics are tried only when either face/fingerprint or 2FA is supported, biometrics
        // are enabled, and SecureManager reports them ready. Every other combination goes straight
        // to the password dialog.
        if (SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.ORDER_FACEFINGERPRINT, Feature.SETTING_2FA)) {
            SecureManager secureManager = SecureManager.INSTANCE;
            if (secureManager.isBiometricEnabled()) {
                if (secureManager.isBiometricReady()) {
                    checkBiometricAndShow(activity, callback);
                } else {
                    showTradePwdLogin(activity, callback);
                }
            } else {
                showTradePwdLogin(activity, callback);
            }
        } else {
            showTradePwdLogin(activity, callback);
        }
    }

    public static boolean isFaceFingerprintEnabled() {
        // Stricter than the gate in checkBiometricBeforeLogin: both features must be supported
        // (And rather than Or), and biometrics must be enabled.
        return SingleManager.getFeatureStrategy().isSupportFeaturesAnd(Feature.ORDER_FACEFINGERPRINT, Feature.SETTING_2FA)
                && SecureManager.INSTANCE.isBiometricEnabled();
    }

    private static void checkBiometricAndShow(FragmentActivity activity, TradeLoginCallback callback) {
        // When the system biometric service is unavailable, the user confirms a message and is
        // then sent to the password dialog.
        if (SecureManager.INSTANCE.isSystemBiometricUnavailable()) {
            Tip.showMessageConfirm(activity, ResourceUtils.getString(R.string.fail_to_get_system_touch_or_face),
                    () -> showLoginAfterFail(activity, callback));
        } else {
            // On a successful scan the stored encrypted password is replayed through
            // trade2FALogin. Errors go to handleBiometricError with the code and message cast from
            // the callback's untyped arguments.
            SecureManager.authenticate(activity, 1, 1, () -> tradeLoginWithBiometric(activity, callback),
                    (code, msg) -> onBiometricAuthError(activity, callback, (Integer) code, (String) msg));
        }
    }

    private static Unit tradeLoginWithBiometric(FragmentActivity activity, TradeLoginCallback callback) {
        // The password here is the value SecureManager saved, already encrypted by CryptoUtil in
        // the set-password paths, so it is passed on without encrypting again.
        trade2FALogin(activity, SecureManager.INSTANCE.getEncryptedPassword(),
                (success, code, msg) -> onBiometricLoginResult(callback, activity, (Boolean) success, (Integer) code,
                        (String) msg));
        // The returned Unit only satisfies the callback type; callers here get null.
        return null;
    }

    /**
     * Public forwarder to handleBiometricError so the error lambda has a typed target; it returns
     * whatever that handler returns.
     */
    public static Unit onBiometricAuthError(FragmentActivity activity, TradeLoginCallback callback, Integer code, String msg) {
        return handleBiometricError(activity, callback, code, msg);
    }

    /**
     * Public forwarder to handleBiometricResult with the callback's untyped success, code and
     * message already cast.
     */
    public static Unit onBiometricLoginResult(TradeLoginCallback callback, FragmentActivity activity, Boolean success,
            Integer code, String msg) {
        return handleBiometricResult(callback, activity, success, code, msg);
    }

    /**
     * 游客登录
     */
    public static void autoGuestLogin() {
        // Guest login runs only while no guest id is stored (getXUid() is 0), so repeated calls
        // after one success send nothing.
        if (SingleManager.getUserInfo().getXUid() == 0) {
            new UserLoader().guestLogin(new GuestRequestBody())
                    .filter(it -> {
                        // Failed or empty responses are logged and then filtered out, so onNext
                        // only sees successful responses with data and nothing else reacts to
                        // failures.
                        if (!it.isSuccess() || it.getData() == null) {
                            YXLog.e("UserUtil", "游客登陆失败，code=" + it.getCode()+ "  msg=" + it.getMsg() );
                        }
                        return it.isSuccess() && it.getData() != null;
                    })
                    .subscribe(new ResponseObserver<BaseResponse<GuestLoginResponse>>() {
                        @Override
                        public void onNext(BaseResponse<GuestLoginResponse> t) {
                            long uuid = t.getData().getUuid();
                            // The guest uuid is always persisted. It is copied into the live
                            // UserInfo only while that user is a visitor, so a real login that
                            // finished first keeps its own uuid.
                            SharedPrefsUtils.getTools().saveLong("key_user_x_uid", uuid);
                            UserInfo userInfo = SingleManager.getUserInfo();
                            if (userInfo.isVisitor()) {
                                userInfo.setUuid(uuid);
                            }
                            // Push registration is refreshed after the uuid changes so push info
                            // picks up the new guest id.
                            PushInfo.getInstance().refresh();
                            YXLog.d("UserUtil", "游客登陆成功, uuid=" + uuid);
                        }
                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        }
    }

    public static void refreshUserInfoIfLogin() {
        UserInfo userInfo = SingleManager.getUserInfo();
        // Skips the request for logged-out users. The captured UserInfo instance is the one
        // updated on success, and failures are silently ignored.
        if (!userInfo.isLogin()) {
            return;
        }
        new UserLoader().getUserInfoAggregation().subscribe(new ResponseObserver<BaseResponse<UserInfoResponse>>() {
            @Override
            public void onNext(BaseResponse<UserInfoResponse> t) {
                if (t.isSuccess()) {
                    userInfo.saveUserInfo(t.getData());
                }
            }
        });
    }

    public static void refreshUserInfoWithCallback(BaseActivity activity, UserInfoCallback callback) {
        // Loading is shown while the request runs, and the subscription is bound to the activity
        // lifecycle so a closed screen stops receiving the result.
        new UserLoader().getUserInfoAggregation()
                .compose(new WithLoading<>(activity))
                .compose(activity.bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<UserInfoResponse>>() {
            @Override
            public void onNext(BaseResponse<UserInfoResponse> t) {
                if (t.isSuccess()) {
                    SingleManager.getUserInfo().saveUserInfo(t.getData());
                    if (callback != null) {
                        callback.onSucceeded();
                    }
                } else {
                    if (callback != null) {
                        // A response that arrived but failed passes the server code and message. A
                        // transport error below is reported as code 500 with the exception message
                        // instead.
                        callback.onFailed(t.getCode(), t.getMsg());
                    }
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (callback != null) {
                    callback.onFailed(500, e.getMessage());
                }
            }
        });
    }

    public static void refreshUserInfoAndQuote(Activity activity, boolean showLoading, LifecycleTransformer transformer,
            Consumer consumer) {
        // Loading is opened here and closed in both onNext and onError, so every terminal path
        // hides it when showLoading is true.
        if (showLoading) {
            Tip.showLoading(activity);
        }
        // Two requests in sequence: the aggregated user info, then a quote-permission reset (see
        // refreshQuoteAuth). A failed user-info response becomes an error, so the reset is skipped
        // and the consumer receives a Throwable.
        new UserLoader().getUserInfoAggregation(showLoading).flatMap(response -> refreshQuoteAuth(response))
                .compose(transformer)
                .subscribe(new ResponseObserver<QuoteHttpResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (showLoading) {
                            Tip.hideLoading();
                        }
                        if (consumer != null) {
                            // The consumer is untyped: it receives either the Throwable or the
                            // QuoteHttpResponse, so callers must check which type they got.
                            consumer.accept(e);
                        }
                    }

                    @Override
                    public void onNext(QuoteHttpResponse response) {
                        if (showLoading) {
                            Tip.hideLoading();
                        }
                        if (consumer != null) {
                            consumer.accept(response);
                        }
                    }
                });
    }

    /**
     * 发送短信验证码
     */
    public static void sendPhoneCaptcha(String areaCode, String number, int type, CountDownTimer countDownTimer, BaseActivity activity,
        View btn, boolean isHK) {
        // Empty ticket and random string select the plain getCaptcha request rather than the
        // ticket-verified one.
        sendPhoneCaptchaWithTicket(areaCode, number, type, countDownTimer, activity, btn, isHK, "", "");
    }

    /**
     * 带ticket发送短信验证码
     *
     */
    public static void sendPhoneCaptchaWithTicket(String areaCode, String number, int type, CountDownTimer countDownTimer, BaseActivity activity,
                                         View btn, boolean isHK, String ticket, String randStr) {
        UserLoader userLoader = new UserLoader();
        CaptchaRequestBody body = new CaptchaRequestBody();
        body.setAreaCode(areaCode);
        body.setType(type);
        // Only the phone number is encrypted; area code, type and user type are sent as given.
        // userType is 1 for isHK and 0 otherwise.
        body.setPhoneNumber(CryptoUtil.encrypt(number));
        body.setUserType(isHK ? 1 : 0);
        Observable<BaseResponse<CaptchaResponse>> observable;
        // A non-empty ticket switches to getCaptchaWithTicket and also sends randStr; a null or
        // empty ticket ignores randStr entirely.
        if (ticket != null && !ticket.isEmpty()) {
            body.setTicket(ticket);
            body.setRandStr(randStr);
            observable = userLoader.getCaptchaWithTicket(body);
        } else {
            observable = userLoader.getCaptcha(body);
        }
        // Lifecycle binding comes before the loading wrapper, so a destroyed activity ends the
        // chain. The countdown and button handling below only run while the screen is alive.
        observable.compose(activity.bindToLifecycle())
                .compose(new WithLoading<>(activity))
                .subscribe(new ResponseObserver<BaseResponse<CaptchaResponse>>() {
                    @Override
                    public void onNext(BaseResponse<CaptchaResponse> t) {
                        if (t.isSuccess()) {
                            if (countDownTimer != null) {
                                countDownTimer.start();
                            }
                            CaptchaResponse captcha = t.getData();
                            // 非生产环境才能填入验证码
                            if (!Global.isReleaseBuildMode() && captcha != null && !TextUtils.isEmpty(captcha.getCaptcha())
                            && SettingsPrefs.getPrefs().getBoolean("key_fill_captcha", true)) {
                                SingleManager.getRxBus().post(captcha);
                            }
                        } else {
                            // Code 300302 still starts the countdown and leaves the button as it
                            // is. Any other failure code shows the message and re-enables the
                            // button so the user can request again.
                            if (t.getCode() == 300302) {
                                if (countDownTimer != null) {
                                    countDownTimer.start();
                                }
                                Tip.showShortToast(t.getMsg());
                            } else {
                                Tip.showShortToast(t.getMsg());
                                if (btn != null) {
                                    btn.setEnabled(true);
                                }
                            }


                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On a transport error the button is re-enabled; the countdown is not
                        // started.
                        if (btn != null) {
                            btn.setEnabled(true);
                        }
                    }
                });
    }


    /**
     * 发送邮箱验证码
     */
    public static void sendEmailCaptcha(String email, int type, CountDownTimer countDownTimer, BaseActivity activity,
                                        View btn) {
        // Same response handling as the phone path, but the email is sent unencrypted and there is
        // no area code, user type or ticket.
        UserLoader userLoader = new UserLoader();
        CaptchaRequestBody body = new CaptchaRequestBody();
        body.setType(type);
        body.setEmail(email);
        userLoader.getEmailCaptcha(body)
                .compose(activity.bindToLifecycle())
                .compose(new WithLoading<>(activity))
                .subscribe(new ResponseObserver<BaseResponse<CaptchaResponse>>() {
                    @Override
                    public void onNext(BaseResponse<CaptchaResponse> t) {
                        if (t.isSuccess()) {
                            if (countDownTimer != null) {
                                countDownTimer.start();
                            }
                            CaptchaResponse captcha = t.getData();
                            // 非生产环境才能填入验证码
                            if (!Global.isReleaseBuildMode() && captcha != null && !TextUtils.isEmpty(captcha.getCaptcha())
                                    && SettingsPrefs.getPrefs().getBoolean("key_fill_captcha", true)) {
                                SingleManager.getRxBus().post(captcha);
                            }
                        } else {
                            if (t.getCode() == 300302) {
                                if (countDownTimer != null) {
                                    countDownTimer.start();
                                }
                                Tip.showShortToast(t.getMsg());
                            } else {
                                Tip.showShortToast(t.getMsg());
                                if (btn != null) {
                                    btn.setEnabled(true);
                                }
                            }


                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (btn != null) {
                            btn.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * 根据clientId发送邮箱验证码
     */
    public static void sendSelectedEmailCaptcha(String clientId, String email, int type, CountDownTimer countDownTimer, BaseActivity activity,
                                        View btn) {
        UserLoader userLoader = new UserLoader();
        CaptchaRequestBody body = new CaptchaRequestBody();
        // Like sendEmailCaptcha, but the request also carries the chosen clientId and goes to the
        // selected-email endpoint.
        body.setClientId(clientId);
        body.setType(type);
        body.setEmail(email);
        userLoader.getSelectedEmailCaptcha(body)
                .compose(activity.bindToLifecycle())
                .compose(new WithLoading<>(activity))
                .subscribe(new ResponseObserver<BaseResponse<CaptchaResponse>>() {
                    @Override
                    public void onNext(BaseResponse<CaptchaResponse> t) {
                        if (t.isSuccess()) {
                            if (countDownTimer != null) {
                                countDownTimer.start();
                            }
                            CaptchaResponse captcha = t.getData();
                            // 非生产环境才能填入验证码
                            if (!Global.isReleaseBuildMode() && captcha != null && !TextUtils.isEmpty(captcha.getCaptcha())
                                    && SettingsPrefs.getPrefs().getBoolean("key_fill_captcha", true)) {
                                SingleManager.getRxBus().post(captcha);
                            }
                        } else {
                            if (t.getCode() == 300302) {
                                if (countDownTimer != null) {
                                    countDownTimer.start();
                                }
                                Tip.showShortToast(t.getMsg());
                            } else {
                                Tip.showShortToast(t.getMsg());
                                if (btn != null) {
                                    btn.setEnabled(true);
                                }
                            }


                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (btn != null) {
                            btn.setEnabled(true);
                        }
                    }
                });
    }

    public static void sendCaptchaWithToken(int type, CountDownTimer countDownTimer, BaseActivity activity,
                                           View btn) {
        UserLoader userLoader = new UserLoader();
        // No phone or email is sent: getCaptchaWithToken takes only the type, and the handling
        // below matches the other captcha senders.
        userLoader.getCaptchaWithToken(type)
                .compose(activity.bindToLifecycle())
                .compose(new WithLoading<>(activity))
                .subscribe(new ResponseObserver<BaseResponse<CaptchaResponse>>() {
                    @Override
                    public void onNext(BaseResponse<CaptchaResponse> t) {
                        if (t.isSuccess()) {
                            if (countDownTimer != null) {
                                countDownTimer.start();
                            }
                            CaptchaResponse captcha = t.getData();
                            // 非生产环境才能填入验证码
                            if (!Global.isReleaseBuildMode() && captcha != null && !TextUtils.isEmpty(captcha.getCaptcha())
                                    && SettingsPrefs.getPrefs().getBoolean("key_fill_captcha", true)) {
                                SingleManager.getRxBus().post(captcha);
                            }
                        } else {
                            if (t.getCode() == 300302) {
                                if (countDownTimer != null) {
                                    countDownTimer.start();
                                }
                                Tip.showShortToast(t.getMsg());
                            } else {
                                Tip.showShortToast(t.getMsg());
                                if (btn != null) {
                                    btn.setEnabled(true);
                                }
                            }


                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (btn != null) {
                            btn.setEnabled(true);
                        }
                    }
                });
    }

    public static boolean openAccountWeb(Context context) {
        // Returns false without navigating unless UserInfo says to jump to account opening.
        // Otherwise it opens the web page with openAccount=1 and an empty title, and returns true.
        if (!SingleManager.getUserInfo().isJumpOpenAccount()) {
            return false;
        }
        String title = "";
        CommonWebViewActivity.start(context, title, HttpDomainPath.buildWebUrl("/webapp/open-account-hk/apply.html#/", KeyValue.create("openAccount", "1")));
        return true;
    }

    /**
     * 2FA交易密码
     */
    private static void setTradePwd2FA(Activity activity, String tradePwd, boolean is2FASuccess, TradeLoginCallback callback) {
        UserLoader userLoader = new UserLoader();
        SetTradePwdRequestBody body = new SetTradePwdRequestBody();
        // The plain password is kept for the follow-up request, and each stage encrypts it again
        // with CryptoUtil. Only the encrypted form leaves this method.
        body.setAppTraderPwd(CryptoUtil.encrypt(tradePwd));
        Observable<BaseResponse<Void>> observer = userLoader.setTradePwd2FA(body)
                .compose(new WithLoading<BaseResponse<Void>>(activity));
        // The flag picks the follow-up after the password is set: getTradeToken with
        // onTradeSuccess, or tradeLogin2FA with onSuccess.
        if (is2FASuccess) {
            // 2FA登陆模式使用 onTradeSuccess
            setTradePwdWithCallback(observer, tradePwd, callback);
        } else {
            setTradePwdNoCallback(observer, tradePwd, callback);

        }
    }

    private static void setTradePwdWithCallback(Observable<BaseResponse<Void>> observer, String pwd, TradeLoginCallback callback) {
        // Two chained requests: set the password, then fetch a trade token with it. The loading
        // wrapper was added to the first stage only.
        observer.flatMap(it -> {
            if (it.isSuccess()) {
                SingleManager.getUserInfo().setTradePassword(true);
                return new UserLoader().getTradeToken(CryptoUtil.encrypt(pwd));
            } else {
                if (callback != null) {
                    callback.onFailed(it.getCode(), it.getMsg());
                }
                // The toast shows when there is no callback, or when the callback's
                // shouldShowFailTip() returns true; the default implementation returns false.
                if (callback == null || callback.shouldShowFailTip()) {
                    Tip.showShortToast(it.getMsg());
                }
                // On a failed set request the callback and optional toast have already run;
                // Observable.never() then emits nothing and never terminates, so the second stage
                // and onNext are skipped.
                return Observable.never();
            }
        }).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse tradePwdBaseResponse) {
                super.onNext(tradePwdBaseResponse);
                if (tradePwdBaseResponse.isSuccess()) {
                    // After the token request succeeds, the encrypted password is saved for later
                    // biometric login and the trade-login flags are set in both SecureManager and
                    // UserInfo before the callback runs.
                    SecureManager.INSTANCE.setEncryptedPassword(CryptoUtil.encrypt(pwd));
                    SecureManager.INSTANCE.markTradeLoggedIn();
                    SingleManager.getUserInfo().setTradeLogin(true);
                    if (callback != null) {
                        callback.onTradeSuccess(tradePwdBaseResponse);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(
                                tradePwdBaseResponse.getCode(),
                                tradePwdBaseResponse.getMsg());
                    }
                }
            }

            // Errors here only reach the base observer's handling; the callback is not notified,
            // unlike in setTradePwdNoCallback.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    private static void setTradePwdNoCallback(Observable<BaseResponse<Void>> observer, String pwd, TradeLoginCallback callback) {
        // Same first stage as setTradePwdWithCallback, but the second request is tradeLogin2FA and
        // success is reported through onSuccess with no response.
        observer.flatMap(it -> {
            if (it.isSuccess()) {
                SingleManager.getUserInfo().setTradePassword(true);
                return new UserLoader().tradeLogin2FA(CryptoUtil.encrypt(pwd));
            } else {
                if (callback != null) {
                    callback.onFailed(it.getCode(), it.getMsg());
                }
                if (callback == null || callback.shouldShowFailTip()) {
                    Tip.showShortToast(it.getMsg());
                }
                return Observable.never();
            }
        }).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse tradePwdBaseResponse) {
                if (tradePwdBaseResponse.isSuccess()) {
                    SecureManager.INSTANCE.setEncryptedPassword(CryptoUtil.encrypt(pwd));
                    SecureManager.INSTANCE.markTradeLoggedIn();
                    SingleManager.getUserInfo().setTradeLogin(true);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(
                                tradePwdBaseResponse.getCode(),
                                tradePwdBaseResponse.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Transport errors are reported as code -1 with the exception message.
                if (callback != null) {
                    callback.onFailed(-1, e.getMessage());
                }
            }
        });
    }

    public static boolean isTradeAccountReady() {
        UserInfo userInfo = SingleManager.getUserInfo();
        // True only for a logged-in user with a bound fund account for whom isAccountAuthorized()
        // returns false.
        if (!userInfo.isLogin()) {
            return false;
        }
        if (!userInfo.isHasBindFundAccount()) {
            return false;
        }
        return !isAccountAuthorized();
    }

    public static void checkQuoteCoupon(String symbol, Activity _activity, boolean showLoading, Consumer<Boolean> consumer) {
        // An empty symbol answers false at once without a request. The consumer is not
        // null-checked on this path, although it is in the observer below.
        if (TextUtils.isEmpty(symbol)) {
            consumer.accept(false);
            return;
        }
        Activity activity = _activity;
        if (activity == null) {
            // Without a given activity, the top activity is used so the loading indicator has a
            // window. If neither exists, the request runs without loading.
            activity = BaseApplication.getTopActivity();
        }
        Observable<BaseResponse<QuoteCouponResponse>> observable = new UserLoader().getUnusedQuoteCoupon(CurrencyUtils.formatSymbol(symbol));
        if (activity != null && showLoading) {
            observable = observable
                    .compose(new WithLoading<>(activity));
        }
        observable.subscribe(new NextObserver<BaseResponse<QuoteCouponResponse>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (consumer != null) {
                    consumer.accept(false);
                }
            }

            @Override
            public void onNext(BaseResponse<QuoteCouponResponse> quoteCouponResponse) {
                super.onNext(quoteCouponResponse);
                // True only for a successful response whose data reports an unused coupon;
                // failures, missing data and errors all answer false.
                if (quoteCouponResponse.isSuccess() && quoteCouponResponse.getData() != null
                        && quoteCouponResponse.getData().hasQuoteCoupon()) {
                    if (consumer != null) {
                        consumer.accept(true);
                    }
                } else {
                    if (consumer != null) {
                        consumer.accept(false);
                    }
                }
            }
        });
    }

    /**
     * Filter predicate for queryPublicIp; it keeps only successful responses that carry data.
     */
    private static boolean hasValidData(BaseResponse<PublicIPResponse> it) {
        return it.isSuccess() && it.getData() != null;
    }

    public static void queryPublicIp() {
        // Public IP is queried only for the FUCHANG and FUCHANG_HS app types; others return at
        // once.
        if (Global.getAppType() != Organization.FUCHANG.getAppType() && Global.getAppType() != Organization.FUCHANG_HS.getAppType()) {
            return;
        }
        new UserLoader().queryPublicIP().
                filter(it -> hasValidData(it)).
                subscribe(new ResponseObserver<BaseResponse<PublicIPResponse>>() {
            @Override
            public void onNext(BaseResponse<PublicIPResponse> t) {
                super.onNext(t);
                // An empty IP is not saved, so an earlier stored value is kept.
                if (!TextUtils.isEmpty(t.getData().getIp())) {
                    SharedPrefsUtils.getTools().saveString("key_public_network_ip", t.getData().getIp());
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    public static boolean shouldShowOpenAccountPop() {
        // The popup is considered only for logged-in users who are neither pro users nor have an
        // opened account. The per-uuid preference records state: 0 unseen, 1 marked, -1 finished,
        // otherwise the time of the first popup.
        if (SingleManager.getUserInfo().isLogin() && !SingleManager.getUserInfo().isProUser()
                && !SingleManager.getUserInfo().isOpenedAccount()) {
            long time = SettingsPrefs.getPrefs().getLong("key_open_account_pop_" + SingleManager.getUserInfo().getUuid(), 0L);
            if (time == -1L) {
                // 不需要弹
                return false;
            }
            if (time == 0L) {
                // 首次只做标记，下次进来再弹
                SettingsPrefs.getPrefs().saveLong("key_open_account_pop_" + SingleManager.getUserInfo().getUuid(), 1L);
                return false;
            }
            Runnable runnable = () -> showOpenAccountGuide();
            if (time == 1L) {
                SettingsPrefs.getPrefs().saveLong("key_open_account_pop_" + SingleManager.getUserInfo().getUuid(),
                        System.currentTimeMillis());
                SingleManager.getHandlerTools().postDelayToUi(runnable, 2000L);
                return true;
            }
            // 距第一次弹出超过 3 天时再弹一次，之后不再弹
            if ((System.currentTimeMillis() - time) / 86400000L > 3L) {
                SettingsPrefs.getPrefs().saveLong("key_open_account_pop_" + SingleManager.getUserInfo().getUuid(), -1L);
                SingleManager.getHandlerTools().postDelayToUi(runnable, 2000L);
                return true;
            }
        }
        return false;
    }

    /**
     * The guide image is shown on the current top activity; tapping it routes to the main trade
     * tab.
     */
    private static void showOpenAccountGuide() {
        Tip.showPopImageSimple(BaseApplication.getTopActivity(), R.drawable.bg_open_account_guide, UserUtil::gotoTradeMain);
    }

    private static void gotoTradeMain() {
        RouteNavigator.navigate(BaseApplication.getTopActivity(), "fentaLor-goto://main_trade");
    }

    public static void queryBmpQuoteToken() {
        // A token is fetched only when the BMP_QUOTE_HK feature is on, the user is logged out, no
        // quota info is stored yet, and no earlier request is still pending.
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.BMP_QUOTE_HK)) {
            return;
        }
        if (SingleManager.getUserInfo().isLogin()) {
            return;
        }
        if (!TextUtils.isEmpty(SingleManager.getUserInfo().getUserQuotaInfo())) {
            return;
        }
        // 正在请求时不重复调用
        if (!bmpQuotePending) {
            return;
        }
        bmpQuotePending = false;
        new UserLoader().queryBMPQuoteToken()
                .filter(BaseResponse::isSuccess)
                .doFinally(() -> bmpQuotePending = true)
                .subscribe(new ResponseObserver<BaseResponse<BMPTokenResp>>() {
            @Override
            public void onNext(BaseResponse<BMPTokenResp> t) {
                // Login state is checked again because a login may have finished while the request
                // was in flight; quota info from the response is then not stored for a logged-in
                // user.
                if (!SingleManager.getUserInfo().isLogin()) {
                    SingleManager.getUserInfo().setUserQuotaInfo(t.getData().getUserQuotaInfo());
                }
            }
        });
    }

    public static YXDialog showAdvertisingDialog(Activity activity, AdvertisingPopResponse response) {
        // A null or empty advert list returns null and shows nothing.
        if (response.getList() == null || response.getList().isEmpty()) {
            return null;
        }

        // The dialog is created cancelable, and its window is widened to full width with no
        // horizontal margin when a window exists.
        YXDialog dialog = Tip.createCustomDialog(activity, R.layout.dialog_advertising, true);
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.horizontalMargin = 0f;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(params);
        }

        ImageView ivAdvert = dialog.findViewById(R.id.iv_advert);
        View ivClose = dialog.findViewById(R.id.iv_advert_close);

        // Only the first advert in the list is displayed; later entries are ignored.
        AdvertisingPopResponse.Data data = (AdvertisingPopResponse.Data) response.getList().get(0);
        ImageLoader.load(activity, data.getImageUrl(), R.drawable.icon_advert_place_holder, ivAdvert);

        ivClose.setOnClickListener(v -> dialog.dismiss());
        // Tapping the image passes the advert's jump type and URL to
        // MarketUtils.handleBannerWithLogin, then dismisses.
        ivAdvert.setOnClickListener(v -> {
            MarketUtils.handleBannerWithLogin(activity, data.getJumpType(), data.getJumpUrl());
            dialog.dismiss();
        });

        // Unlike the password dialogs, this one is shown here before being returned.
        dialog.show();
        return dialog;
    }

    public static void subscribeMergedStrategy(String idStr) {
        // Empty ids and the single id "0" are skipped without a request. A failed response only
        // logs its message.
        if (TextUtils.isEmpty(idStr) || "0".equals(idStr)) {
            return;
        }
        new StrategyLoader().mergeSubscribeStrategy(idStr)
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse bean) {
                        super.onNext(bean);
                        if (!bean.isSuccess()) {
                            YXLog.e("UserUtil",bean.getMsg());
                        }
                    }
                });
    }


    // ============ 回调接口 ============

    /**
     * 交易密码弹窗回调
     */
    /**
     * The trade password callback under the names the account screens use; its methods pair with
     * TradeLoginCallback's in order.
     */
    public interface UserLoginCallBack extends TradeLoginCallback {
        /**
         * Receives the response that TradeLoginCallback.onTradeSuccess delivers.
         */
        void onResponse(BaseResponse response);

        /**
         * Receives the dialog passed to onBioUnlock when the biometric-unlock link is tapped.
         */
        void onDialogShow(YXDialog dialog);

        /**
         * Its value is what isBioUnlockEnabled returns by default, so it decides whether the 2FA
         * dialog shows the biometric-unlock link.
         */
        boolean isShowLoading();

        /**
         * Its value becomes isForgetPasswordShown, so it controls the forget-password link in the
         * 2FA dialog.
         */
        boolean isShowErrorTip();

        /**
         * Its value becomes shouldShowFailTip, so it decides whether a failed password-set request
         * also shows a toast.
         */
        boolean isCancelable();

        @Override
        default void onTradeSuccess(BaseResponse responseBody) {
            onResponse(responseBody);
        }

        @Override
        default void onBioUnlock(YXDialog dialog) {
            onDialogShow(dialog);
        }

        @Override
        default boolean isBioUnlockEnabled() {
            return isShowLoading();
        }

        @Override
        default boolean isForgetPasswordShown() {
            return isShowErrorTip();
        }

        @Override
        default boolean shouldShowFailTip() {
            return isCancelable();
        }
    }

    /**
     * All members have defaults, so implementers override only what they need. onTradeSuccess is
     * called by the token path of password setup; onSuccess by the 2FA login and biometric paths.
     * Dialog closes report onFailed with code -1 and an empty message.
     */
    public interface TradeLoginCallback {
        default void onTradeSuccess(BaseResponse responseBody) {
        }

        default void onBioUnlock(YXDialog dialog) {
        }

        default void onFailed(int code, String msg) {
        }

        /**
         * false by default, so the 2FA dialog hides the biometric-unlock link unless overridden.
         */
        default boolean isBioUnlockEnabled() {
            return false;
        }

        default boolean isForgetPasswordShown() {
            return false;
        }

        /**
         * false by default, so a callback that does not override it suppresses the failure toast
         * in the password-set paths.
         */
        default boolean shouldShowFailTip() {
            return false;
        }

        default void onSuccess() {
        }
    }

    /**
     * UserInfo 刷新回调
     */
    public interface UserInfoCallback {
        /**
         * Called on a failed response or, with code 500, on a transport error.
         */
        void onFailed(int code, String msg);

        void onSucceeded();
    }

    /**
     * 多客户端选择回调
     */
    public interface ClientSelectCallback {
        /**
         * @param dialog         当前客户端选择弹窗
         * @param selectedClient 选中的客户端，未选中时为 null
         */
        void onClientSelected(YXDialog dialog, LoginResponse.Client selectedClient);
    }

    private static YXDialog showTwoFactorTradePwdDialog(final FragmentActivity activity, final boolean enableForgetPasswordOnly, final TradeLoginCallback tradeLoginCallback) {
        final UserLoader userLoader = new UserLoader();
        // Created non-cancelable, so it closes only through the close button or the listener.
        YXDialog dialog = Tip.createCustomDialog(activity, R.layout.dialog_trade_pwd_2fa_login, false);
        if (dialog == null) {
            return null;
        }
        View close_iv = dialog.findViewById(R.id.close_iv);
        // Close reports onFailed(-1, "") before dismissing, so callers waiting for a result always
        // hear back.
        close_iv.setOnClickListener(view -> onCloseClick(tradeLoginCallback, dialog, view));
        final GridPasswordView grid_password_view = (GridPasswordView) dialog.findViewById(R.id.grid_password_view);
        grid_password_view.setFocusBg(R.drawable.dialog_password_focus_bg);
        grid_password_view.setNormalBg(R.drawable.dialog_password_normal_bg);
        // 延迟获取焦点，弹出软键盘
        grid_password_view.postDelayed(() -> grid_password_view.forceInputViewGetFocus(), 100);
        // Finished input goes to UserUtil$TwoFactorLoginListener, which gets
        // enableForgetPasswordOnly; that flag does not affect link visibility here.
        grid_password_view.setOnPasswordChangedListener(
                new UserUtil$TwoFactorLoginListener(dialog, activity, enableForgetPasswordOnly, userLoader, tradeLoginCallback));

        View tvBioUnlock = dialog.findViewById(R.id.tvBioUnlock);
        // Visible only with a non-null callback that enables biometric unlock; a tap hands the
        // open dialog to onBioUnlock.
        tvBioUnlock.setVisibility(tradeLoginCallback != null && tradeLoginCallback.isBioUnlockEnabled() ? View.VISIBLE : View.GONE);
        tvBioUnlock.setOnClickListener(view -> onBioUnlockClick(tradeLoginCallback, dialog, view));

        final View tvForgetPassword = dialog.findViewById(R.id.tvForgetPassword);
        // Forget-password visibility comes from the callback alone; a tap opens the find-password
        // identity page without closing this dialog.
        boolean enabled = tradeLoginCallback != null && tradeLoginCallback.isForgetPasswordShown();
        tvForgetPassword.setVisibility(enabled ? View.VISIBLE : View.GONE);
        tvForgetPassword.setOnClickListener(view -> openFindPwdPage(activity, view));
        return dialog;
    }

    /**
     * 2FA状态登录
     */
    private static void trade2FALogin(Activity activity, String psw, LoginResultCallback callback) {
        // The password is sent exactly as given, so callers must pass an already-encrypted value.
        // Loading shows for the request's duration.
        new UserLoader().tradeLogin2FA(psw)
                .compose(new WithLoading<>(activity))
                .subscribe(res -> onTrade2FALoginResult(callback, res), e -> onTrade2FALoginError(callback, e));
    }

    private static void onTrade2FALoginResult(LoginResultCallback callback, BaseResponse res) {
        // Trade login is marked in SecureManager and UserInfo only on success, but the callback is
        // told the outcome in both cases.
        if (res.isSuccess()) {
            SecureManager.INSTANCE.markTradeLoggedIn();
            SingleManager.getUserInfo().setTradeLogin(true);
        }
        callback.onResult(res.isSuccess(), res.getCode(), res.getMsg());
    }

    private static void onTrade2FALoginError(LoginResultCallback callback, Throwable e) {
        // Transport errors are reported as failure code -1 with a localized network message; the
        // exception's own text is discarded.
        callback.onResult(Boolean.FALSE, -1, ResourceUtils.getString(R.string.network_error_try_again));
    }

    public static void logoutAndLoginAsGuest(BaseActivity activity,
                                             Tip.ConfirmCallback confirmCallback,
                                             boolean showLoading) {
        UserLoader userLoader = new UserLoader();
        // zip waits for both the logout and the guest login. If either fails, onError runs instead
        // of onNext, so one bad request hides the other's result.
        Observable
                .zip(
                        userLoader.logout(),
                        userLoader.guestLogin(new GuestRequestBody()),
                        Pair::new
                )
                .compose(new WithLoading<>(activity, showLoading ? ResourceUtils.getString(R.string.logouting) : null))
                .compose(activity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Pair<BaseResponse<Void>, BaseResponse<GuestLoginResponse>>>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Even on error the local user is cleared and the confirm callback runs,
                        // so the caller continues as if logged out.
                        SingleManager.getUserInfo().clearUserInfo();
                        if (confirmCallback != null) {
                            confirmCallback.onConfirm();
                        }
                    }

                    @Override
                    public void onNext(Pair<BaseResponse<Void>, BaseResponse<GuestLoginResponse>> pair) {
                        // Clearing comes before the guest uuid is applied, so the uuid written
                        // below is not wiped by the clear.
                        SingleManager.getUserInfo().clearUserInfo();
                        BaseResponse<GuestLoginResponse> guest = pair.second;
                        if (guest.isSuccess() && guest.getData() != null) {
                            long uuid = guest.getData().getUuid();
                            SharedPrefsUtils.getTools().saveLong("key_user_x_uid", uuid);
                            UserInfo userInfo = SingleManager.getUserInfo();
                            if (userInfo.isVisitor()) {
                                userInfo.setUuid(uuid);
                            }
                            PushInfo.getInstance().refresh();
                            YXLog.d("UserUtil", "游客登陆成功, uuid=" + uuid);
                        } else {
                            YXLog.e("UserUtil", "游客登陆失败，code=" + guest.getCode() + "  msg=" + guest.getMsg());
                        }
                        if (confirmCallback != null) {
                            confirmCallback.onConfirm();
                        }
                    }
                });
    }

    /**
     * Close handler shared by the 2FA login dialog; it notifies before dismissing.
     */
    private static void onCloseClick(TradeLoginCallback tradeLoginCallback, YXDialog dialog, View view) {
        if (tradeLoginCallback != null) {
            tradeLoginCallback.onFailed(-1, "");
        }
        dialog.dismiss();
    }

    private static void onBioUnlockClick(TradeLoginCallback tradeLoginCallback, YXDialog dialog, View view) {
        if (tradeLoginCallback != null) {
            tradeLoginCallback.onBioUnlock(dialog);
        }
    }

    private static void openFindPwdPage(FragmentActivity activity, View view) {
        TradePwdIdentifyActivity.startNotSetting(activity);
    }

    private static void showLoginAfterCancel(FragmentActivity activity, TradeLoginCallback tradeLoginCallback) {
        showTradePwdLogin(activity, tradeLoginCallback);
    }

    private static Unit handleBiometricResult(TradeLoginCallback tradeLoginCallback, FragmentActivity activity, Boolean success, Integer code, String msg) {
        // success is unboxed and the callback is used without a null check, so both must be
        // non-null here.
        if (success) {
            tradeLoginCallback.onSuccess();
        } else {
            // Any code outside 600003, 600007 and 50002 only shows the error text. Those three
            // codes turn off biometric and trade unlock and erase the stored password, so the next
            // attempt must use the password dialog.
            if (code != 600003 && code != 600007 && code != 50002) {
                Tip.showErrorToast(msg);
            } else {
                SecureManager secureManager = SecureManager.INSTANCE;
                secureManager.setBiometricEnabled(false);
                secureManager.setTradeUnlockEnabled(false);
                secureManager.setEncryptedPassword("");
                // After confirming the expired-unlock message, the user is sent to the password
                // dialog to log in manually.
                Tip.showMessageConfirm(activity, ResourceUtils.getString(R.string.biometric_unlocking_for_transactions_has_expired), () -> onFingerprintFallback(activity, tradeLoginCallback));
            }
        }
        return null;
    }

    private static Unit handleBiometricError(FragmentActivity activity, TradeLoginCallback tradeLoginCallback, Integer code, String msg) {
        // Code -12 turns off biometrics and, once confirmed, reopens the password dialog. Codes
        // -11, 5, 10 and 13 are ignored without a message. Any other code shows the message and
        // then the password dialog.
        if (code == -12) {
            SecureManager.INSTANCE.setBiometricEnabled(false);
            Tip.showSimpleConfirm(activity, ResourceUtils.getString(R.string.tips_title), ResourceUtils.getString(R.string.face_touch_id_have_change_tips_1), () -> showLoginAfterCancel(activity, tradeLoginCallback));
        } else if (code != -11 && code != 5 && code != 10 && code != 13) {
            Tip.showErrorToast(msg);
            showLoginAfterFail(activity, tradeLoginCallback);
        }
        return null;
    }

    private static void onFingerprintFallback(FragmentActivity activity, TradeLoginCallback tradeLoginCallback) {
        showTradePwdLogin(activity, tradeLoginCallback);
    }

    private static void onDialogCancelClick(TradeLoginCallback tradeLoginCallback, YXDialog dialog, View view) {
        if (tradeLoginCallback != null) {
            tradeLoginCallback.onFailed(-1, "");
        }
        dialog.dismiss();
    }

    private static void verifyFundAccountPwd(DialogAuthInputView view, YXDialog dialog, FragmentActivity activity, UserLoader userLoader, String fundAccountNo, TradeLoginCallback tradeLoginCallback, View view2) {
        // An empty password leaves the dialog open with no request. Otherwise the dialog closes
        // first, loading shows, and UserUtil$FundAccountVerifyObserver handles the account check
        // result.
        String password = view.getInputString();
        if (TextUtils.isEmpty(password)) {
            return;
        }
        dialog.dismiss();
        Tip.showLoading(activity);
        userLoader.verifyFundAccountWithPsw(fundAccountNo, CryptoUtil.encrypt(password))
                .subscribe(new UserUtil$FundAccountVerifyObserver(tradeLoginCallback));
    }

    private static void verifyTradePwd(DialogAuthInputView view, YXDialog dialog, FragmentActivity activity, boolean enableForgetPasswordOnly, UserLoader userLoader, TradeLoginCallback tradeLoginCallback, View view2) {
        String password = view.getInputString();
        if (TextUtils.isEmpty(password)) {
            return;
        }

        dialog.dismiss();
        Tip.showLoading(activity);
        String txt = CryptoUtil.encrypt(password);
        // The flag chooses a password-only check (verifyTradePassword) or a full trade login
        // (tradeLogin). Both get the encrypted text, while the observer also gets the plain
        // password.
        Observable<BaseResponse<Void>> upObserver = enableForgetPasswordOnly ? userLoader.verifyTradePassword(txt) : userLoader.tradeLogin(txt);
        upObserver.subscribe(new UserUtil$TradeLoginObserver(password, enableForgetPasswordOnly, tradeLoginCallback, activity));
    }

    /**
     * Close handler of the 2FA set-password dialog; it reports onFailed(-1, "") before dismissing.
     */
    private static void onCloseClickSetPwd(TradeLoginCallback callback, YXDialog dialog, View view) {
        if (callback != null) {
            callback.onFailed(-1, "");
        }
        dialog.dismiss();
    }

    public static void showTradeLoginFailure(Activity activity, BaseResponse baseResponse, TradeLoginCallback tradeLoginCallback) {
        // The callback is notified first, then a dialog shows the server message. With 2FA the
        // dialog offers find-password and contact buttons; without it, only contact.
        if (tradeLoginCallback != null) {
            tradeLoginCallback.onFailed(baseResponse.getCode(), baseResponse.getMsg());
        }
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA)) {
            Tip.showCenteredMessageDialog(activity, baseResponse.getMsg(), ResourceUtils.getString(R.string.find_password),
                    () -> openFindPwdFromActivity(activity),
                    ResourceUtils.getString(R.string.contact_broker), () -> showTipDialogBroker(activity));
            return;
        }
        Tip.showSimpleConfirm(activity, baseResponse.getMsg(), ResourceUtils.getString(R.string.contact_broker),
                () -> showTipDialog(activity));
    }

    public static void showTradePwdErrorDialog(Activity activity, BaseResponse response, TradeLoginCallback callback,
            Tip.CancelCallback cancelCallback) {
        boolean supportFeature = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA);
        // Retry maps to the caller's cancel callback. With none, the retry button gets a null
        // action.
        Tip.ConfirmCallback retryCallback = cancelCallback != null ? () -> cancelCallback.onCancel() : null;
        Dialog dialog;
        if (supportFeature) {
            // With 2FA, the second button opens find-password and reports the original failure to
            // the callback.
            dialog = Tip.showCenteredMessageDialog(activity, response.getMsg(),
                    ResourceUtils.getString(R.string.trade_pwd_input_again), retryCallback,
                    ResourceUtils.getString(R.string.find_password), () -> onFindPwdClick(activity, callback, response));
        } else {
            dialog = Tip.showSimpleConfirm(activity, response.getMsg(),
                    ResourceUtils.getString(R.string.trade_pwd_input_again), retryCallback);
        }
        if (dialog == null) {
            return;
        }
        // Cancelling the dialog (for example with back) reports the original failure code and
        // message to the callback.
        dialog.setOnCancelListener(dialogInterface -> onDialogCancel(callback, response, dialogInterface));
    }

    static void showTradeError(Activity activity, BaseResponse response, TradeLoginCallback callback) {
        // Package-level entry point for the failure dialog with a confirm button and a
        // contact-broker button.
        handleTradeError(activity, response, callback);
    }

    private static void showLoginAfterFail(FragmentActivity activity, TradeLoginCallback tradeLoginCallback) {
        showTradePwdLogin(activity, tradeLoginCallback);
    }

    private static void submitInputText(DialogAuthInputView view, YXDialog dialog, Function function, View view2) {
        // Empty input does nothing and the dialog stays open. Otherwise the dialog closes before
        // the function runs, and any exception it throws is rethrown unchecked.
        String afterInput = view.getInputString();
        if (TextUtils.isEmpty(afterInput)) {
            return;
        }
        dialog.dismiss();
        try {
            function.apply(afterInput);
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }

    private static void updateSubmitEnabled(View confirm_tv, Editable s) {
        // Submit is enabled by any non-empty text: for example "1" enables it and deleting back to
        // "" disables it.
        confirm_tv.setEnabled(s.length() > 0);
    }

    private static void dismissOnClick(YXDialog dialog, View view) {
        dialog.dismiss();
    }

    public static YXDialog showSwitchAccountPwdDialog(Activity activity, String account, Function function) {
        // The bottom-sheet dialog shows the account string as given. The typed text is passed to
        // the function only on submit with non-empty input.
        YXDialog dialog = Tip.createCustomDialog(activity, R.layout.dialog_switch_trade_account_password_input, false);
        if (dialog == null) {
            return null;
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.windowAnimations = R.style.bottom_dialog_anim_style;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        View closeView = dialog.findViewById(R.id.iv_close);
        View submitView = dialog.findViewById(R.id.submit_btn);
        TextView accountTv = (TextView) dialog.findViewById(R.id.tv_account);
        DialogAuthInputView inputView = (DialogAuthInputView) dialog.findViewById(R.id.password_et);
        inputView.setAfterTextChangeListener(editable -> updateSubmitEnabled(submitView, editable));
        accountTv.setText(account);
        closeView.setOnClickListener(view -> dismissOnClick(dialog, view));
        submitView.setOnClickListener(view -> submitInputText(inputView, dialog, function, view));
        // Focus is requested after 100 ms so the keyboard opens once the dialog window is
        // attached.
        inputView.postDelayed(() -> inputView.forceInputViewGetFocus(), 100L);
        return dialog;
    }

    private static void openFindPwdFromActivity(Activity activity) {
        TradePwdIdentifyActivity.startNotSetting(activity);
    }

    public static void showClientSelectDialog(Activity activity, List clientList, ClientSelectCallback clientSelectCallback) {
        // Fewer than two clients returns without a dialog or a callback, so showClient handles
        // that case itself before calling in.
        if (clientList == null || clientList.size() < 2) {
            return;
        }
        YXDialog dialog = YXDialog.newBuilder(activity)
                .layout(R.layout.bottom_client_dialog)
                .cancelable(false)
                .create();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.windowAnimations = R.style.bottom_dialog_anim_style;
            lp.dimAmount = 0.3f;
            window.setGravity(Gravity.BOTTOM);
        }
        View tvLogin = dialog.getView(R.id.login_btn);
        RecyclerView recyclerView = (RecyclerView) dialog.getView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        SlimAdapter adapter = SlimAdapter.create();
        adapter.register(R.layout.bottom_dialog_client_item, new SlimInjector<LoginResponse.Client>() {
                    // Single-select: every client is cleared before the tapped one is marked, so
                    // at most one stays selected. Login is enabled and the whole list is redrawn.
                    private static void setSelectedItem(List clientList, View tvLogin, LoginResponse.Client myHolder, SlimAdapter adapter, View view) {
                        for (LoginResponse.Client clientItem: ((List<LoginResponse.Client>) clientList)) {
                            clientItem.setSelect(false);
                        }
                        tvLogin.setEnabled(true);
                        myHolder.setSelect(true);
                        adapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onInject(LoginResponse.Client data, IViewInjector injector) {
                        injector.text(R.id.text_tv, data.getClientId());
                        injector.text(R.id.text_tv_desc, data.getClientName());
                        // The row's selected state mirrors the client's select flag, so rows
                        // redraw correctly after notifyDataSetChanged.
                        injector.itemView().setSelected(data.isSelect());

                        injector.itemView().setOnClickListener(view -> setSelectedItem(clientList, tvLogin, data, adapter, view));
                    }
                })
                .attachTo(recyclerView);
        adapter.updateData(clientList);
        tvLogin.setOnClickListener(view -> confirmClientSelection(clientList, clientSelectCallback, dialog, view));
        dialog.show();
    }

    private static void confirmClientSelection(List clientList, ClientSelectCallback clientSelectCallback, YXDialog dialog, View view) {
        LoginResponse.Client selectedClient = null;
        // The first selected client is passed on, or null if none is selected. The dialog is not
        // dismissed here; the callback owns that step.
        for (LoginResponse.Client client : ((List<LoginResponse.Client>) clientList)) {
            if (client.isSelect()) {
                selectedClient = client;
                break;
            }
        }
        if (clientSelectCallback != null) {
            clientSelectCallback.onClientSelected(dialog, selectedClient);
        }
    }

    public static YXDialog showTradePwdSetup(Activity activity, boolean isTwoFactorTrade, boolean shouldCheckIdentity, TradeLoginCallback callback) {
        // With identity checking asked for and the feature enabled, the identity screen opens
        // instead and null is returned, so no dialog and no callback follow from this call.
        if (shouldCheckIdentity
                && SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_PASSWORD_ID_VERIFICATION)) {
            TradePwdIdentifyActivity.launch(activity, true);
            return null;
        }
        YXDialog dialog = Tip.createCustomDialog(activity, R.layout.dialog_set_trade_pwd_2fa, false);
        if (dialog == null) {
            return null;
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.windowAnimations = R.style.bottom_dialog_anim_style;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        TextView title_tv = (TextView) dialog.findViewById(R.id.title_tv);
        ImageView close_iv = (ImageView) dialog.findViewById(R.id.close_iv);
        close_iv.setOnClickListener(view -> onCancelClick(dialog, callback, view));
        GridPasswordView grid_password_view = (GridPasswordView) dialog.findViewById(R.id.grid_password_view);
        grid_password_view.setFocusBg(R.drawable.dialog_password_focus_bg);
        grid_password_view.setNormalBg(R.drawable.dialog_password_normal_bg);
        // The listener keeps per-dialog state: firstStep and firstInput hold the first entry until
        // the confirmation entry arrives.
        grid_password_view.setOnPasswordChangedListener(new GridPasswordView.PasswordChangedListener() {
            private String firstInput;
            private boolean firstStep = true;

            @Override
            public void onInputFinish(String psw) {
                if (firstStep) {
                    // 第一次输入完成，进入确认密码
                    firstStep = false;
                    firstInput = psw;
                    title_tv.setText(R.string.confirm_trade_password);
                    grid_password_view.clearPassword();
                } else {
                    // A mismatch closes the dialog and offers a restart. The restart always goes
                    // through showSetTradePwdWithCheck, so it uses identity checking and the
                    // non-2FA flag whatever this call used.
                    if (!TextUtils.equals(firstInput, psw)) {
                        dialog.dismiss();
                        Tip.showCommitConfirm(activity, ResourceUtils.getString(R.string.twise_password_no_match), () -> restartSetTradePwd(activity, callback), ResourceUtils.getString(R.string.trade_pwd_input_again));
                        return;
                    }
                    dialog.dismiss();
                    // Matching entries (for example "A" typed twice) close the dialog and submit
                    // the first entry. isTwoFactorTrade decides which follow-up request
                    // setTradePwd2FA makes.
                    submitTradePassword(activity, firstInput, isTwoFactorTrade, callback);
                }
            }

            @Override
            public void onTextChanged(String s) {
                // 输入中
            }
        });
        // 延迟获取焦点，弹出软键盘
        grid_password_view.postDelayed(grid_password_view::forceInputViewGetFocus, 100);
        return dialog;
    }

    /**
     * Unlike the other close handlers, this one dismisses before calling onFailed(-1, "").
     */
    private static void onCancelClick(YXDialog dialog, TradeLoginCallback callback, View view) {
        dialog.dismiss();
        if (callback != null) {
            callback.onFailed(-1, "");
        }
    }

    private static void restartSetTradePwd(Activity activity, TradeLoginCallback callback) {
        // Restarts setup from the beginning, including identity verification when that feature is
        // enabled.
        showSetTradePwdWithCheck(activity, callback);
    }

    /**
     * These customer-service helpers all build the same dialog and show it immediately.
     */
    public static void showContactDialog(BaseActivity activity) {
        Tip.showCustomerServiceDialog(activity).show();
    }

    public static void showTipDialog(Activity activity) {
        Tip.showCustomerServiceDialog(activity).show();
    }

    private static void doNothing() {
    }

    private static void showTipDialogContact(Activity activity) {
        Tip.showCustomerServiceDialog(activity).show();
    }

    private static void showTipDialogBroker(Activity activity) {
        Tip.showCustomerServiceDialog(activity).show();
    }

    private static void onFindPwdClick(Activity activity, TradeLoginCallback callback, BaseResponse baseResponse) {
        TradePwdIdentifyActivity.startNotSetting(activity);
        if (callback != null) {
            callback.onFailed(baseResponse.getCode(), baseResponse.getMsg());
        }
    }

    private static void onDialogCancel(TradeLoginCallback callback, BaseResponse baseResponse, DialogInterface dialogInterface) {
        if (callback != null) {
            callback.onFailed(baseResponse.getCode(), baseResponse.getMsg());
        }
    }

    private static void onLoginSuccessAck(Action action, Boolean ack) {
        // A null or false acknowledgement is ignored, so neither the toast nor the success action
        // runs.
        if (ack != null && ack) {
            Tip.showShortToast(ResourceUtils.getString(R.string.login_success));
            action.invoke();
        }
    }

    private static Unit finishWithOk(BaseActivity activity) {
        // Marks the result as OK before finishing, so the activity that started this screen
        // receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        return null;
    }

    private static ObservableSource refreshQuoteAuth(BaseResponse it) {
        // A successful user-info response is saved, then the quote permission reset runs. The
        // kick-out flag is cleared only if the reset itself succeeds.
        if (it.isSuccess()) {
            SingleManager.getUserInfo().saveUserInfo(((UserInfoResponse) it.getData()));
            return QuoteModelHelper.getQuoteHttpLoader().resetQuoteAuth().doOnNext(reset -> {
                if (reset.isSuccess()) {
                    SingleManager.getUserInfo().clearPermissionKickOut();
                }
            });
        }
        // A failed user-info response ends the chain with an error, so the reset is never
        // requested.
        return Observable.error(new Exception("刷新用户权限失败"));
    }

    public static void showClientSelect(Activity activity, String clientId, List clientList, Consumer consumer) {
        // With fewer than two clients, nothing is shown and the consumer gets true at once.
        if (clientList == null || clientList.size() < 2) {
            consumer.accept(true);
        } else {
            showClientSelectDialog(activity, clientList, (dialog, client) -> switchClient(clientId, consumer, activity, dialog, client));
        }
    }

    private static void switchClient(String clientId, Consumer consumer, Activity activity, YXDialog dialog, LoginResponse.Client client) {
        // No selection does nothing and leaves the dialog open.
        if (client == null) {
            return;
        }

        // Picking the current client reports true without any request; clientId must be non-null
        // for this comparison.
        if (clientId.equals(client.getClientId())) {
            consumer.accept(true);
            return;
        }

        SwitchClientIdReq clientIdReq = new SwitchClientIdReq(client.getClientId(), client.getClientName());
        // A different client triggers a switch request with loading; UserUtil$SwitchClientObserver
        // receives the dialog and consumer to finish the flow.
        new UserLoader().switchClientId(clientIdReq)
                .compose(new WithLoading<>(activity))
                .subscribe(new UserUtil$SwitchClientObserver(dialog, consumer));
    }

    /**
     * Close handler of the fund-account password dialog; it notifies onFailed(-1, "") before
     * dismissing.
     */
    private static void onCloseSetupClick(TradeLoginCallback callback, YXDialog dialog, View view) {
        if (callback != null) {
            callback.onFailed(-1, "");
        }
        dialog.dismiss();
    }

    private static void handleTradeError(Activity activity, BaseResponse baseResponse, TradeLoginCallback tradeLoginCallback) {
        if (tradeLoginCallback != null) {
            tradeLoginCallback.onFailed(baseResponse.getCode(), baseResponse.getMsg());
        }
        Tip.showCenteredMessageDialog(activity, baseResponse.getMsg(), ResourceUtils.getString(R.string.determine), null,
                ResourceUtils.getString(R.string.contact_broker), () -> showTipDialogContact(activity));
    }

    public static void showPermissionNotice(NotificationBar notificationBar, boolean isTokenInvalid) {
        NotificationBar.MarqueeItem item = null;
        // An invalid token builds one marquee item with the permission-out text, open type 3 and
        // at most two lines. Otherwise the list is cleared and the bar dismissed.
        if (isTokenInvalid) {
            item = new NotificationBar.MarqueeItem();
            item.setContent(ResourceUtils.getString(R.string.permission_out_tip));
            item.setOpenType(3);
            MessageStrategy strategy = new MessageStrategy();
            strategy.setClickClose(0);
            strategy.setClickResult(0);
            strategy.setMaxLine(2);
            item.setStrategy(strategy);
        } else {
            notificationBar.clearMarqueeList();
        }
        List<NotificationBar.MarqueeItem> notiList = new ArrayList<>();
        if (item != null) {
            notiList.add(item);
        }
        if (!notiList.isEmpty()) {
            notificationBar.setMarqueeDataList(notiList);
            notificationBar.showMarqueeNotification();
        } else {
            notificationBar.dismissMarqueeNotification();
        }
    }

    private static Unit finishAfterEnvCheck(BaseActivity activity) {
        // The returned Unit only satisfies the callback type; finishing happens inside the
        // action.
        checkEnvThen(activity, () -> finishWithOk(activity));
        return null;
    }

    public static void checkEnvThen(BaseActivity activity, Action action) {
        // If the environment was changed, the action waits for the user's confirmation and for
        // MainActivity to be restarted. Otherwise it runs immediately.
        if (GlobalSettingManager.isChangedEnv()) {
            EnvSwitchHelper.confirm(() -> restartMainAndRun(activity, action));
            return;
        }
        action.invoke();
    }

    private static void restartMainAndRun(BaseActivity activity, Action action) {
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK with CLEAR_TOP brings MainActivity to the top and removes activities above it
        // in the task; the action runs right after the start request.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        action.invoke();
    }

    public static void handleLoginFlow(BaseActivity activity, boolean useNative, boolean checkVisitor,
                                       BaseResponse loginResponse, Action onLoginPwdNotSet) {
        // The success action finishes the activity with RESULT_OK, after any environment-change
        // confirmation.
        handleLoginResponse(activity, useNative, checkVisitor, loginResponse, onLoginPwdNotSet,
                () -> finishAfterEnvCheck(activity));
    }

    public static void handleLoginResponse(BaseActivity activity, boolean useNative, boolean checkVisitor,
                                          BaseResponse loginResponse, Action onLoginPwdNotSet, Action onLoginSuccess) {
        // The response data must be a LoginResponse because of the cast. useNative arrives in
        // handleLoginSuccess as showSelect, which allows the client picker.
        checkSettingsAndLogin(activity, (LoginResponse) loginResponse.getData(),
                it -> handleLoginSuccess(checkVisitor, loginResponse, useNative, activity, onLoginSuccess, onLoginPwdNotSet, it));
    }

    public static void checkSettingsAndLogin(BaseActivity activity, LoginResponse loginResponse, Consumer<LoginResponse> consumer) {
        // When local settings match the account's, login proceeds at once. Otherwise a
        // non-cancelable dialog makes the user choose local or account settings before login.
        if (SingleManager.getUserInfo().compareSetting(loginResponse)) {
            SingleManager.getUserManager().login(loginResponse);
            saveLoginAccount(loginResponse);
            consumer.accept(loginResponse);
        } else {
            Tip.showCenteredMessageDialog(activity,
                    ResourceUtils.getString(R.string.settings_unmatch_message),
                    ResourceUtils.getString(R.string.settings_unmatch_local), () -> syncUserConfig(loginResponse, activity, consumer),
                    ResourceUtils.getString(R.string.settings_unmatch_account), () -> loginAndNotify(loginResponse, consumer))
                    .setCancelable(false);
        }
    }

    private static void loginAndNotify(LoginResponse loginResponse, Consumer<LoginResponse> consumer) {
        SingleManager.getUserManager().login(loginResponse);
        saveLoginAccount(loginResponse);
        consumer.accept(loginResponse);
    }

    private static void syncUserConfig(LoginResponse loginResponse, BaseActivity activity, Consumer<LoginResponse> consumer) {
        // Login is done with the extra true argument, then local language, line color and chart
        // type are uploaded. UserUtil$UserConfigObserver continues with the consumer afterwards.
        SingleManager.getUserManager().login(loginResponse, true);
        UserConfigRequest request = new UserConfigRequest();
        request.setLanguageHk(SingleManager.getUserInfo().getLanguageHk());
        request.setLineColorHk(SingleManager.getUserInfo().getLineColorHk());
        request.setQuoteChartHk(SingleManager.getUserInfo().getChartType());
        new UserLoader().modifyUserConfig(request)
                .compose(activity.bindToLifecycle())
                .compose(new WithLoading<>(activity))
                .subscribe(new UserUtil$UserConfigObserver(consumer, loginResponse));
    }

    private static void saveLoginAccount(LoginResponse loginResponse) {
        if (loginResponse == null) {
            return;
        }
        // The remembered account is the one the user typed, or the client id when no typed account
        // is present.
        String inputAccount = !TextUtils.isEmpty(loginResponse.getLoginInputAccount())
                ? loginResponse.getLoginInputAccount()
                : loginResponse.getClientId();
        LoginParamsStore.save(new LoginParams(
                loginResponse.getLoginMode(),
                loginResponse.getAreaCode(),
                loginResponse.getPhoneNumber(),
                inputAccount));
    }

    private static void handleLoginSuccess(boolean checkVisitor, BaseResponse loginResponse, boolean showSelect,
                                          BaseActivity activity, Action onLoginSuccess, Action onLoginPwdNotSet, LoginResponse loginData) {
        // A missing login password matters only when checkVisitor is true; then onLoginPwdNotSet
        // runs if given, and neither the success toast nor the success action runs.
        if (!SingleManager.getUserInfo().isSetLoginPwd() && checkVisitor) {
            if (onLoginPwdNotSet != null) {
                onLoginPwdNotSet.invoke();
            }
        } else {
            List<LoginResponse.Client> clientList = ((LoginResponse) loginResponse.getData()).getUserClientInfolist();
            // The picker appears only with more than one client and showSelect true. Otherwise the
            // toast and success action run directly, so onLoginSuccess must not be null on that
            // path.
            if (clientList != null && clientList.size() > 1 && showSelect) {
                showClientSelect(activity, ((LoginResponse) loginResponse.getData()).getClientId(), clientList,
                        (Consumer<Boolean>) it -> onLoginSuccessAck(onLoginSuccess, it));
            } else {
                Tip.showShortToast(ResourceUtils.getString(R.string.login_success));
                onLoginSuccess.invoke();
            }
        }
    }

    public static YXDialog showNoTradePwdDialog(Activity activity, Tip.ConfirmCallback confirmCallback) {
        // The "no" button runs an empty action, so declining only closes the dialog.
        return Tip.showCenteredMessageDialog(activity, ResourceUtils.getString(R.string.no_trade_password),
                ResourceUtils.getString(R.string.yes),
                confirmCallback,
                ResourceUtils.getString(R.string.no), () -> doNothing());
    }

    public static YXDialog showTradePwdLoginOrTwoFactor(FragmentActivity activity, boolean showForgetPwdOnly,
            TradeLoginCallback tradeLoginCallback) {
        // With 2FA the grid dialog is used. Otherwise a text-input dialog with cancel and confirm
        // is returned, configured but not shown.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA)) {
            return showTwoFactorTradePwdDialog(activity, showForgetPwdOnly, tradeLoginCallback);
        }
        UserLoader userLoader = new UserLoader();
        YXDialog dialog = Tip.createCustomDialog(activity, R.layout.dialog_trade_pwd_login, false);
        if (dialog == null) {
            return null;
        }
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
        DialogAuthInputView input_view = dialog.findViewById(R.id.password_et);
        tv_cancel.setOnClickListener(view -> onDialogCancelClick(tradeLoginCallback, dialog, view));
        tv_confirm.setOnClickListener(view -> verifyTradePwd(input_view, dialog, activity, showForgetPwdOnly, userLoader, tradeLoginCallback, view));
        input_view.postDelayed(input_view::forceInputViewGetFocus, 100);
        return dialog;
    }

    /**
     * Package-level access to the 2FA password dialog for code outside this class.
     */
    static YXDialog showTwoFactorDialog(FragmentActivity activity, boolean showForgetPwdOnly, TradeLoginCallback tradeLoginCallback) {
        return showTwoFactorTradePwdDialog(activity, showForgetPwdOnly, tradeLoginCallback);
    }
}
