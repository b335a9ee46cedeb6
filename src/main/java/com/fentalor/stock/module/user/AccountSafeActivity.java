/*
 * Builds the account-and-security settings screen. It shows the bound phone and email, password
 * entries, biometric login, app lock and trade-lock switches, and links to related screens.
 * onResume calls refreshAccountSafeItems, which reads SingleManager's UserInfo, the feature
 * strategy and SecureManager to choose which rows are visible and what they say. onClick routes
 * each row tap to a screen launch, a dialog or a biometric verification chain. Each switch's
 * check-change listener writes the new state back to SecureManager or BiometricLoginManager, so
 * the success callbacks only need to tick the switch. Result callbacks refetch user info or log
 * the user out and finish.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.module.user.fund.ModifyFundPasswordActivity;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.UserCallbackDefaults;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.CommonSettingItemSwitchView;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import kotlin.Unit;

import toast.TipDialogUtil;

import biometric.BiometricLoginManager;

import observer.ResponseObserver;

/**
 * 账户与安全界面
 */
public class AccountSafeActivity extends BaseActivity {

  private TitleBar titleBar;
  private CommonNextItemView phoneNumberItem;
  private CommonNextItemView modifyLoginPasswordItem;
  private CommonNextItemView setTradePasswordItem;
  private CommonNextItemView modifyTradePasswordItem;
  private CommonNextItemView modifyAccountPasswordItem;
  private CommonSettingItemSwitchView biometricLoginSwitch;
  private CommonSettingItemSwitchView lockSwitch;
  private CommonNextItemView assetProtectItem;
  private CommonNextItemView lockIntervalItem;
  private CommonNextItemView tradeLockIntervalItem;
  private CommonNextItemView addLoginAccountItem;
  private CommonNextItemView unRegisterAccountItem;
  private CommonNextItemView loginDeviceManagementItem;
  private CommonSettingItemSwitchView tradeLockSwitch ;
  private View layoutTradeSetting ;
  private CommonNextItemView modifyEmailItem ;

  private CommonNextItemView securityCodeItem;

  private CommonNextItemView tokenAppItem;

  private View tradeSettingView ;
  /**
   * Shared by fetchUserInfo and the unregister request; the anonymous observer reaches it through
   * the static getUserLoader accessor.
   */
  private UserLoader userLoader = new UserLoader();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account_safe);
    initView();
  }

  /**
   * Only a few rows get explicit listeners here. The remaining row ids are handled in onClick, and
   * any of them must be wired to it for its branch to run.
   */
  private void initView() {
    phoneNumberItem = (CommonNextItemView) findViewById(R.id.phone_number);
    modifyLoginPasswordItem = (CommonNextItemView) findViewById(R.id.modify_login_password);
    securityCodeItem = findViewById(R.id.security_code);
    tokenAppItem = findViewById(R.id.token_app);
    setTradePasswordItem = (CommonNextItemView) findViewById(R.id.set_trade_password);
    modifyTradePasswordItem = (CommonNextItemView) findViewById(R.id.modify_trade_password);
    modifyAccountPasswordItem = (CommonNextItemView) findViewById(R.id.modify_account_password);
    biometricLoginSwitch = (CommonSettingItemSwitchView) findViewById(R.id.biometric_login_switch);
    lockSwitch = (CommonSettingItemSwitchView) findViewById(R.id.lock_switch);
    assetProtectItem = (CommonNextItemView) findViewById(R.id.asset_protect);
    lockIntervalItem = (CommonNextItemView) findViewById(R.id.lock_interval);
    tradeLockIntervalItem = (CommonNextItemView) findViewById(R.id.trade_lock_interval);
    addLoginAccountItem = (CommonNextItemView) findViewById(R.id.add_login_account);
    unRegisterAccountItem = (CommonNextItemView) findViewById(R.id.un_register_account);
    layoutTradeSetting = findViewById(R.id.layout_trade_setting) ;
    modifyEmailItem = findViewById(R.id.modify_email);
    tradeLockSwitch = findViewById(R.id.trade_lock_switch);
    tradeSettingView = findViewById(R.id.trade_setting);
    titleBar = findViewById(R.id.title_bar);

    addLoginAccountItem.setOnClickListener(v -> {
      ChangeUserActivity.launch(this , true);
    });

    // The three switches and the asset-protect row share onClick, which branches on the view id.
    biometricLoginSwitch.setOnClickListener(this::onClick);
    lockSwitch.setOnClickListener(this::onClick);
    assetProtectItem.setOnClickListener(this::onClick);
    tradeLockSwitch.setOnClickListener(this::onClick);

    loginDeviceManagementItem = (CommonNextItemView) findViewById(R.id.login_device_management);

    // With this feature on, the phone and email rows lose their arrow icon and stop responding to
    // taps.
    if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_NOT_EDIT_PHONE_MAIL)) {
      phoneNumberItem.getRightIcon().setVisibility(View.GONE);
      modifyEmailItem.getRightIcon().setVisibility(View.GONE);
      phoneNumberItem.setEnabled(false);
      modifyEmailItem.setEnabled(false);
    }

    // A caller can ask the screen to offer trade biometrics at once. The prompt is posted to the
    // switch's queue so that it opens after onCreate has returned.
    if (getIntent().getBooleanExtra("SET_TRADE_BIOMETRIC_SWITCH",false)) {
      tradeLockSwitch.post(()-> showEnableFaceTouchTip());

    }
  }

  /**
   * Confirming simulates a tap on the trade-lock switch, which runs the whole enable flow in
   * onClick. Cancelling does nothing.
   */
  private void showEnableFaceTouchTip() {
      Tip.showConfirmCancelDialog(this, "", getString(R.string.enable_face_touch_id_for_transaction_orders), () -> clickTradeLockSwitch(), () -> {
      });
  }

  private void clickTradeLockSwitch() {
    tradeLockSwitch.performClick();
  }


  /**
   * Handles taps on every row. Several branches start a chain of dialogs and verifications whose
   * last step ticks a switch, and the switch listeners registered in refreshAccountSafeItems then
   * store the new state.
   */
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.phone_number) {
      //修改手机号先判断有没有登录密码
      if (SingleManager.getUserInfo().isSetLoginPwd()) {
        ModifyPhoneActivity.launch(this, 101);
      } else {
        showNoLoginPasswordTip();
      }
    } else if (id == R.id.modify_login_password) {
      //修改登录密码先判断有没有设置登录密码
      if (SingleManager.getUserInfo().isSetLoginPwd()) {
        // finishOnResult closes this screen as well when the password screen ends with RESULT_OK
        // or -100.
        startActivityForResult(
            new Intent(this, ModifyLoginPasswordActivity.class),
            AccountSafeActivity::finishOnResult);
      } else {
        showNoLoginPasswordTip();
      }
    } else if (id == R.id.security_code) {
      FlowSecurityCodeActivity.Companion.launch(this);
    } else if (id == R.id.set_trade_password) {
      // The variant for setting a trade password depends on the ID-verification feature flag.
      if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_PASSWORD_ID_VERIFICATION)) {
        TradePwdIdentifyActivity.launch(this, true);
      } else {
        SetTradePwdActivity.launch(this);
      }
    } else if (id == R.id.modify_trade_password) {
      // With 2FA the trade password screen is used. Without it the fund password screen is used
      // and its own result handler is called.
      if (isSupport2FA()) {
        startActivityForResult(new Intent(this, ModifyTradePwdActivity.class)
        , this::onModifyTradePasswordResult);
      } else {
        startActivityForResult(ModifyFundPasswordActivity.createIntent(this), this::onModifyFundPasswordResult);
      }
    } else if (id == R.id.modify_account_password) {
      startActivityForResult(ModifyFundPasswordActivity.createIntent(this), this::onModifyAccountPasswordResult);
    } else if (id == R.id.un_register_account) {
      onUnRegisterClick();
    } else if (id == R.id.biometric_login_switch) {
      // Biometric login checks run in order: device support, then enrollment when turning on, then
      // a stored login token. A tap while the switch reads checked only shows the turn-off tip and
      // flips the switch back.
      if (!SecureManager.isBiometricSupported()) {
        Tip.showConfirmResId(this, R.string.devices_not_support_for_biometric_identification, ()->{});
        biometricLoginSwitch.setChecked( false);
      } else if (!SecureManager.isBiometricEnrolled() && !biometricLoginSwitch.isChecked()) {
        Tip.showConfirmBuilder(this, "", getString(R.string.enable_biometric_setting_tip),
            getString(R.string.go_to_set_biometric), ()->openLoginBiometricSettings(),
            getString(R.string.cancel), ()->{}, true);
      } else if (!biometricLoginSwitch.isChecked()) {
        // Without a stored login token biometric login cannot be enabled, so the user is offered a
        // logout and a fresh login.
        if (BiometricLoginManager.instance.getLoginToken() == null) {
          Tip.showConfirmBuilder(this, "",getString(R.string.open_biometric_login_need_login_again),getString(R.string.confirm), () -> logoutAndGoLogin(), getString(R.string.cancel), ()->{}, true);
        } else {
          // On success onLoginBiometricVerified runs a second verification, and that result ticks
          // the switch.
          BiometricLoginManager.instance.enableWithVerify(this, this::onLoginBiometricVerified);
        }
      } else {
        Tip.showErrorToast(getString(R.string.turn_off_biometric_login_tip));
       biometricLoginSwitch.setChecked( !biometricLoginSwitch.isChecked());
      }
    } else if (id == R.id.lock_switch) {
      // Same order of checks as the biometric login switch. A successful verifyForLock calls
      // checkLockSwitchOn, and onLockSwitchChanged then saves the lock state.
      if (!SecureManager.isBiometricSupported()) {
        Tip.showConfirmResId(this, R.string.devices_not_support_for_biometric_identification, ()->{});
        lockSwitch.setChecked( false );
      } else if (!SecureManager.isBiometricEnrolled() && !lockSwitch.isChecked()) {
        Tip.showConfirmBuilder(this, "", getString(R.string.enable_biometric_setting_tip),
            getString(R.string.go_to_set_biometric), ()->openLockBiometricSettings(),
            getString(R.string.cancel), ()->{}, true);
      } else if (!lockSwitch.isChecked()) {
        SecureManager.verifyForLock(this, 4, 0, ()->checkLockSwitchOn(),
            (code, message) -> showTipMessage((Integer) code, (String) message));
      } else {
        lockSwitch.setChecked( !lockSwitch.isChecked());
      }
    }else if (id == R.id.trade_lock_switch) {
      // Enabling trade lock needs three things in turn: trade biometrics available, a trade
      // password, and a trade-password or two-factor check followed by a biometric verification.
      if (!SecureManager.instance.isTradeBiometricEnabled() && !tradeLockSwitch.isChecked()) {
        Tip.showConfirmBuilder(this, "", getString(R.string.enable_biometric_setting_tip),
            getString(R.string.go_to_set_biometric), ()->openTradeBiometricSettings(),
            getString(R.string.cancel), ()->{}, true);
      } else if (!SingleManager.getUserInfo().isTradePassword() && !tradeLockSwitch.isChecked()) {
        // After the user sets a password, TradeLockSwitchCallback taps this switch again, so
        // onClick runs once more and now passes this check.
        UserUtil.showNoTradePwdDialog(this, ()->openTradeLockAfterPasswordSet());
      } else if (!tradeLockSwitch.isChecked()) {
        // Every callback method except onSuccess passes straight to UserCallbackDefaults.
        UserUtil.showTradePwdLoginOrTwoFactor(this, true, new UserUtil.UserLoginCallBack() {
          @Override
          public void onResponse(BaseResponse response) {
            UserCallbackDefaults.onResponse(this, response);
          }

          @Override
          public void onDialogShow(YXDialog dialog) {
            UserCallbackDefaults.onDialogShow(this, dialog);
          }

          @Override
          public void onFailed(int code, String message) {
            UserCallbackDefaults.onFailed(this, code, message);
          }

          @Override
          public boolean isShowLoading() {
            return UserCallbackDefaults.isShowLoading(this);
          }

          @Override
          public boolean isShowErrorTip() {
            return UserCallbackDefaults.isShowErrorTip(this);
          }

          @Override
          public boolean isCancelable() {
            return UserCallbackDefaults.isCancelable(this);
          }

          @Override
          public void onSuccess() {
            // Only after the password check succeeds is the biometric trade verification started.
            // Its success ticks the switch.
            SecureManager.verifyForTrade(AccountSafeActivity.this, 1, 0, ()->onTradeBiometricEnabled(),
                (code, message) -> showTipMessage((Integer) code, (String) message));
          }
          private Unit onTradeBiometricEnabled() {
            Tip.showErrorToast(getString(R.string.turn_on_biometric_trade_tip));
            // Ticking the switch fires onTradeLockSwitchChanged, which stores the enabled flag in
            // SecureManager.
            tradeLockSwitch.setChecked( true);
            return null;
          }
        });
      } else {

        // Turning trade lock off needs no verification. Unticking the switch stores false through
        // the same listener.
        Tip.showErrorToast(getString(R.string.turn_off_biometric_trade_tip));
       tradeLockSwitch.setChecked( false );
      }

    } else if (id == R.id.lock_interval) {

      // The dialog starts from the stored interval, and the chosen value comes back in
      // milliseconds.
      Tip.showDefaultLockTimeDialog(this, SecureManager.instance.getLockInterval(), (interval) -> onLockIntervalPicked((Integer) interval));
    } else if (id == R.id.asset_protect) {
      startActivity(new Intent(this, AssetProtectActivity.class));
    } else if (id == R.id.trade_setting) {
      TradeSettingsActivity.launch(this);
    } else if (id == R.id.trade_lock_interval) {
      startActivity(new Intent(this, TradeLockSettingActivity.class));
    } else if (id == R.id.login_device_management) {
      startActivity(new Intent(this, LoginDeviceManagementActivity.class));
    } else if (id == R.id.modify_email) {
      String email = SingleManager.getUserInfo().getEmail();
      // A null or empty email sends the user to the bind screen instead of the modify screen.
      if (email == null || email.isEmpty()) {
        startActivity(new Intent(this, BindEmailActivity.class));
      } else {
        startActivity(new Intent(this, ModifyEmailActivity.class));
      }
    } else if (id == R.id.token_app) {
      TokenAppConnectActivity.Companion.launch(this);
    }
  }

  /**
   * Its callback taps the trade-lock switch again once the password has been set.
   */
  private void openTradeLockAfterPasswordSet() {
    UserUtil.showSetTradePwdWithCheck(this, new TradeLockSwitchCallback(this));
  }

  /**
   * Ticking the switch lets onLockSwitchChanged save the lock state and show the turn-on tip.
   */
  private Unit checkLockSwitchOn() {
    lockSwitch.setChecked( true);
    return null;
  }

  /**
   * Stores the interval and shows it in whole minutes using integer division, for example 300000
   * ms / 60 / 1000 = 5, followed by the minute string.
   */
  private Unit onLockIntervalPicked(Integer interval) {
    SecureManager.instance.setLockInterval(interval);
    String message = String.format("%s%s", interval / 60 / 1000, getString(R.string.minute));
    lockIntervalItem.setMessage(message);
    return null;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any successful child screen triggers a user-info refetch, which then redraws the rows.
    if (resultCode == RESULT_OK) {
      fetchUserInfo();
    }
  }

  /**
   * 未登录密码提示
   */
  private void showNoLoginPasswordTip() {
    Tip.showConfirmBuilder(this, "", getString(R.string.no_login_password),
        getString(R.string.go_set),
        () -> SetLoginPwdActivity.launch(this),
        getString(R.string.cancel),
        null, true);
  }

  /**
   * When the app type equals 26 the user is logged out after confirming. Otherwise a stored trade
   * biometric setting is cleared, because the password changed, and the user is offered a
   * re-enable tap.
   */
  private void onModifyTradePasswordResult(BaseActivity activity, int requestCode, int resultCode,
      Intent data) {
    if (resultCode == RESULT_OK) {
      if (26 == Organization.SHIFU.getAppType()) {
        Tip.showSimpleConfirm(this, "",
            getString(R.string.modify_login_password_success),
            this::finishAfterTradePasswordModified);
      } else if (SecureManager.instance.isBiometricEnabled()){
        // Turning off the flag and unticking the switch together keep the stored state and the UI
        // in step.
        SecureManager.instance.setBiometricEnabled(false);
        tradeLockSwitch.setChecked(false);
        Tip.showCenteredMessageDialog(this, getString(R.string.need_to_reset_trade_biometric_lock_setting), getString(R.string.go_to_open), ()->resumeTradeLockSwitch(), getString(R.string.cancel), ()->{});
      }
    }
  }

  private void resumeTradeLockSwitch() {
    tradeLockSwitch.performClick();
  }

  /**
   * Acts only when the app type equals 26, where it logs out and finishes after confirmation.
   */
  private void onModifyAccountPasswordResult(BaseActivity activity, int requestCode,
      int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      if (26 == Organization.SHIFU.getAppType()) {
        Tip.showSimpleConfirm(this, "",
            getString(R.string.modify_login_password_success),
            this::finishAfterLoginPasswordModified);
      }
    }
  }


  /**
   * Same rule as onModifyAccountPasswordResult, but used for the fund password path taken when 2FA
   * is off.
   */
  private void onModifyFundPasswordResult(BaseActivity activity, int requestCode,
      int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      if (26 == Organization.SHIFU.getAppType()) {
        Tip.showSimpleConfirm(this, "",
            getString(R.string.modify_login_password_success),
            this::finishAfterFundPasswordModified);
      }
    }
  }

  /**
   * The session is cleared before the screen closes.
   */
  private void finishAfterLoginPasswordModified() {
    UserUtil.logoutSilently();
    finish();
  }

  private void finishAfterTradePasswordModified() {
    UserUtil.logoutSilently();
    finish();
  }

  private void finishAfterFundPasswordModified() {
    UserUtil.logoutSilently();
    finish();
  }


  @Override
  protected void onResume() {
    super.onResume();
    refreshAccountSafeItems();
  }

  /**
   * 根据配置来标记哪些项目展示
   */
  private void refreshAccountSafeItems() {
    //绑定手机
    boolean bindPhone = SingleManager.getUserInfo().isBindPhone();
    // Runs on every onResume and after a successful refetch, so each branch must set visibility
    // both ways.
    if (bindPhone) {
      //显示手机号
      UserInfo userInfo = SingleManager.getUserInfo();
      // Shows the area code, a space, then the masked number, for example area code 44 gives "+44
      // " followed by the number.
      phoneNumberItem.setMessage(
          String.format("+%s %s", userInfo.getAreaCode(), userInfo.getEncryptPhoneNumber()));
      phoneNumberItem.setMessageTextColor(ResourceUtils.getColor(R.color.dark_default_text_color));
    } else {
      phoneNumberItem.setMessage(getString(R.string.no_bind));
      phoneNumberItem.setMessageTextColor(ResourceUtils.getColor(R.color.dark_third_text_color));
    }
    String email = SingleManager.getUserInfo().getEmail();
    if (email == null ||email.isEmpty()) {
      modifyEmailItem.setMessage(getString(R.string.no_bind));
    } else {
      modifyEmailItem.setMessage(SingleManager.getUserInfo().getEmail());
    }
    //如果登录后账户已开户，支持交易
    if (UserUtil.isAccountAuthorized()) {
      // Trade rows are only shown for accounts that UserUtil reports as authorized.
      layoutTradeSetting.setVisibility(View.VISIBLE);
      boolean support2FA = isSupport2FA();
      boolean supportFaceFingerprint = SingleManager.getFeatureStrategy()
          .isSupportFeature(Feature.SETTING_ACCOUNT_FACEFINGERPRINT);
      boolean reBuildFeature = SingleManager.getFeatureStrategy().isSupportFeature(Feature.ACCOUNT_HIDE_LOGIN);

      // With 2FA exactly one of set or modify trade password appears, depending on whether a trade
      // password exists. Without 2FA only the modify row is shown, under the account-password
      // title.
      if (support2FA) {
        boolean tradePwd = SingleManager.getUserInfo().isTradePassword();
        setTradePasswordItem.setVisibility(tradePwd ? View.GONE : View.VISIBLE);
        modifyTradePasswordItem.setVisibility(tradePwd ? View.VISIBLE : View.GONE);
      } else {
        setTradePasswordItem.setVisibility(View.GONE);
        modifyTradePasswordItem.setVisibility(View.VISIBLE);
        modifyTradePasswordItem.setTitle(getString(R.string.modify_account_password));
      }

      // Shown only with 2FA and without the ACCOUNT_HIDE_LOGIN feature.
      modifyAccountPasswordItem.setVisibility(support2FA&&!reBuildFeature?View.VISIBLE:View.GONE);
      assetProtectItem
          .setVisibility(supportFaceFingerprint ? View.VISIBLE : View.GONE);

    } else {
      layoutTradeSetting.setVisibility(View.GONE);
    }

    // Runs after the 2FA branch, so this title replaces the one set there when the app type equals
    // 26.
    if (Organization.SHIFU.getAppType() == 26) { //仅修改登录密码
      modifyTradePasswordItem.setTitle(getString(R.string.modify_login_password));
    }

    // The listener is detached while the switch is set from stored state, so that restoring it
    // does not reach onBiometricLoginChanged. It is attached again afterwards.
    biometricLoginSwitch.setOnCheckChangeListener(null);
    if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_LOGIN_BIOMETRICLOGIN) && SecureManager.instance.isLoginBiometricEnabled()) {
      biometricLoginSwitch.setVisibility(View.VISIBLE);
      biometricLoginSwitch.setChecked( BiometricLoginManager.instance.isEnabled());
    } else {
      biometricLoginSwitch.setVisibility(View.GONE);
      // When the row is hidden the stored biometric login flag is also cleared.
      BiometricLoginManager.instance.setEnabled(false);
    }
    biometricLoginSwitch.setOnCheckChangeListener(this::onBiometricLoginChanged);

    lockSwitch.setOnCheckChangeListener(null);
    boolean canDirectTrade = SingleManager.getFeatureStrategy()
        .isSupportFeaturesOr(Feature.DIRECT_LOGIN, Feature.ACCOUNT_LOGIN);
    boolean bioLoginEnabled = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_LOGIN_FACEFINGERPRINT) && SecureManager.instance.isLoginBiometricEnabled();
    // The lock section appears only when face or fingerprint login is supported and enabled, and
    // neither direct nor account login is offered.
    if (bioLoginEnabled && !canDirectTrade) {
      long autoLockInterval = SecureManager.instance.getLockInterval();
      boolean biometricLock = SecureManager.instance.isLockEnabled();
      // The stored interval is in milliseconds, so 600000 shows as "10 " followed by the minutes
      // string.
      String intervalTxt = String.format("%s %s", autoLockInterval / 60 / 1000,
          "" + getString(R.string.minutes));
      lockIntervalItem.setMessage(intervalTxt);
      lockIntervalItem.setVisibility(biometricLock ? View.VISIBLE : View.GONE);
      lockSwitch.setChecked( biometricLock);
      lockSwitch.setVisibility(View.VISIBLE);
    } else {
      lockSwitch.setVisibility(View.GONE);
      lockIntervalItem.setVisibility(View.GONE);
    }

    lockSwitch.setOnCheckChangeListener(this::onLockSwitchChanged);

    if (UserUtil.isFaceFingerprintEnabled()) {
      tradeLockSwitch.setVisibility(View.VISIBLE);
      boolean tradeLock = SecureManager.instance.isBiometricEnabled();
      tradeLockSwitch.setChecked( tradeLock);
    } else {
      tradeLockSwitch.setVisibility(View.GONE);
    }


    // This listener runs on any later change of the trade-lock switch, including the programmatic
    // ticks in the enable and disable flows.
    tradeLockSwitch.setOnCheckChangeListener(AccountSafeActivity::onTradeLockSwitchChanged);


    long autoTradeLockInterval = SecureManager.instance.getTradeLockInterval();
    // The minute count is passed as a format argument to the localized string.
    String intervalTradeTxt = getString(R.string.trade_page_unlock_pattern_mins,String.valueOf(autoTradeLockInterval / 60 / 1000));
    tradeLockIntervalItem.setMessage(intervalTradeTxt);
    tradeLockIntervalItem.setVisibility(Organization.SHIFU.getAppType() == 26 ? View.GONE : View.VISIBLE);

    loginDeviceManagementItem
        .setVisibility(SingleManager.getFeatureStrategy()
            .isSupportFeature(Feature.SETTING_LOGIN_MANAGEMENT) ? View.VISIBLE : View.GONE);

    modifyLoginPasswordItem.setVisibility(canDirectTrade ? View.GONE : View.VISIBLE);

    boolean tokenApp = SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.SETTING_LOGIN_TOKEN,
        Feature.SETTING_OLD_TOKEN);
    tokenAppItem.setVisibility(tokenApp ? View.VISIBLE : View.GONE);

    // The account section title shows when at least one of these four rows is visible, so it must
    // be checked after their visibility is set.
    if (modifyLoginPasswordItem.getVisibility() == View.VISIBLE
        || lockSwitch.getVisibility() == View.VISIBLE
        || lockIntervalItem.getVisibility() == View.VISIBLE
        || tokenAppItem.getVisibility() == View.VISIBLE) {
      findViewById(R.id.tv_account_title).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.tv_account_title).setVisibility(View.GONE);
    }

    boolean underOldTokenControl = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_EMBEDDED_OLDTOKEN);
    boolean isAuthAccount = SingleManager.getUserInfo().isOpenedAccount();
    // Needs both the embedded old-token feature and an opened account.
    securityCodeItem.setVisibility((underOldTokenControl &&isAuthAccount) ? View.VISIBLE : View.GONE);
    // Dividers are redrawn last, after all visibility changes. Any exception from this pass is
    // swallowed.
    try {
      updateDividers((ViewGroup) findViewById(R.id.layout_root));
    }catch (Exception e){
      //忽略刷新分割线时的异常
    }

  }

  /**
   * Returns null only to satisfy the Unit return type expected by the callback.
   */
  private static Unit showTipMessage(Integer code, String message) {
    Tip.showErrorToast(message);
    return null;
  }

  /**
   * Static because it only writes the trade biometric flag to SecureManager.
   */
  private static void onTradeLockSwitchChanged(CompoundButton buttonView, boolean isChecked) {
    SecureManager.instance.setBiometricEnabled(isChecked);
  }

  /**
   * Saves the lock flag, shows a tip for the new state and shows the interval row only while the
   * lock is on.
   */
  private void onLockSwitchChanged(CompoundButton buttonView, boolean isChecked) {
    SecureManager.instance.setLockEnabled(isChecked);
    String txt = isChecked?getString(R.string.turn_on_biometric_login_tip):getString(R.string.turn_off_biometric_login_tip);
    TipDialogUtil.show(this,txt, true, false, 0, 0);
    lockIntervalItem.setVisibility(isChecked ? View.VISIBLE : View.GONE);
  }

  /**
   * Order matters: the session is cleared and a guest session started before the login screen
   * opens and this screen closes.
   */
  private void logoutAndGoLogin() {
    UserUtil.logoutSilently();
    UserUtil.autoGuestLogin();
    LoginActivity.launch(this);
    finish();
  }

  /**
   * Saves the biometric login state. It fires both for user toggles and for the tick from
   * onFaceFingerprintEnabled.
   */
  private void onBiometricLoginChanged(CompoundButton buttonView, boolean isChecked) {
    BiometricLoginManager.instance.setEnabled(isChecked);
  }

  /**
   * The three settings openers all call the same SecureManager method.
   */
  private void openTradeBiometricSettings() {
    SecureManager.instance.openSettings(this);
  }
  private void openLockBiometricSettings() {
    SecureManager.instance.openSettings(this);
  }

  private void openLoginBiometricSettings() {
    SecureManager.instance.openSettings(this);
  }

  /**
   * Runs after enableWithVerify succeeds and starts the login verification.
   * onFaceFingerprintEnabled ticks the switch when it succeeds.
   */
  private Unit onLoginBiometricVerified() {
    SecureManager.verifyForLogin(this, 3, 0, ()->onFaceFingerprintEnabled());
    return null;
  }

  private Unit onFaceFingerprintEnabled() {
    biometricLoginSwitch.setChecked( true);
    Tip.showErrorToast(getString(R.string.turn_on_biometric_login_tip));
    return null;
  }


  private boolean isSupport2FA() {
    return SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA);
  }

  /**
   * With a bound fund account only an acknowledgement dialog is shown and no request is sent.
   */
  private void onUnRegisterClick() {


    if (SingleManager.getUserInfo().isHasBindFundAccount()) {
      String unRegisterContent = ResourceUtils.getString(R.string.un_register_binded_account_tip);
      String iKnow = getString(R.string.i_know);
      Tip.showCommitConfirm(this, unRegisterContent, new Tip.ConfirmCallback() {
        @Override
        public void onConfirm() {
        }
      }, iKnow);
    } else {
      String unRegisterContent = ResourceUtils.getString(R.string.un_register_account_tip);
      String confirmUnRegister = ResourceUtils.getString(R.string.confirm_un_register);
      String letMeThink = ResourceUtils.getString(R.string.let_me_think);
      Tip.showConfirmBuilder(this, "", unRegisterContent, confirmUnRegister,
          new Tip.ConfirmCallback() {
            @Override
            public void onConfirm() {
              // The unregister request runs with a loading indicator. On success the user info is
              // cleared, RESULT_OK is set and the screen finishes. On failure the server message
              // is shown.
              AccountSafeActivity.getUserLoader(AccountSafeActivity.this).unRegister()
                  .compose(new WithLoading(AccountSafeActivity.this))
                  .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                      super.onNext(response);
                      if (response.isSuccess()) {
                        SingleManager.getUserInfo().clearUserInfo();
                        Tip.showErrorToastRes(R.string.un_register_success);
                        AccountSafeActivity.this.setResult(RESULT_OK);
                        AccountSafeActivity.this.finish();
                      } else {
                        Tip.showConfirmBuilder(AccountSafeActivity.this, "", response.getMsg(),
                            AccountSafeActivity.this.getString(R.string.i_know), null, null, null,true);
                      }
                    }
                  });
            }
          }, letMeThink, null,false);
    }

  }

  /**
   * The subscription is bound to this activity's lifecycle. Only a successful response saves the
   * new user info and redraws the rows.
   */
  private void fetchUserInfo() {
    userLoader
        .getUserInfoAggregation()
        .compose(bindToLifecycle())
        .subscribe(new ResponseObserver<BaseResponse>() {
          @Override
          public void onNext(BaseResponse response) {
            super.onNext(response);
            if (response.isSuccess()) {
              SingleManager.getUserInfo().saveUserInfo((UserInfoResponse) response.getData());
              refreshAccountSafeItems();
            }
          }
        });
  }

  /**
   * Walks the children in order and recurses into plain containers. Each visible item row except
   * the last child shows its divider only when the next visible sibling is also an item row.
   * Example: visible children [item A, group G, item B] make A hide its divider because G follows,
   * G is walked recursively, and B, as last child, is left unchanged.
   */
  private void updateDividers(ViewGroup parent) {
    int childCount = parent.getChildCount();
    // Nothing to compare with fewer than two children.
    if (childCount < 2) {
      return;
    }
    for (int i = 0; i < childCount - 1; i++) {
      View child = parent.getChildAt(i);
      if (child.getVisibility() == View.VISIBLE) {
        if ((child instanceof ViewGroup) && !(child instanceof CommonNextItemView) && !(child instanceof CommonSettingItemSwitchView)) {
          updateDividers((ViewGroup) child);
        } else {
          // Finds the next visible sibling. If none exists the row's divider is left as it was.
          for (int j = i + 1; j < childCount; j++) {
            View child2 = parent.getChildAt(j);
            if (child2.getVisibility() == View.VISIBLE) {
              if ((child2 instanceof CommonNextItemView) || (child2 instanceof CommonSettingItemSwitchView)) {
                if (child instanceof CommonNextItemView) {
                  ((CommonNextItemView) child).setDividerVisibility(View.VISIBLE);
                }
                if (child instanceof CommonSettingItemSwitchView) {
                  ((CommonSettingItemSwitchView) child).showDivider(true);
                }
              } else {
                if (child instanceof CommonNextItemView) {
                  ((CommonNextItemView) child).setDividerVisibility(View.GONE);
                } else if (child instanceof CommonSettingItemSwitchView) {
                  ((CommonSettingItemSwitchView) child).showDivider(false);
                }
              }
              break;
            }
          }

        }
      }
    }
  }

  /**
   * Finishes the calling activity only for result codes -100 and RESULT_OK, and passes the same
   * code up.
   */
  private static void finishOnResult(BaseActivity activity, int requestCode, int resultCode,
      Intent data) {
    if (resultCode != -100 && resultCode != RESULT_OK) {
      return;
    }
    activity.setResult(resultCode);
    activity.finish();
  }

  /**
   * Static accessors give the anonymous observer and TradeLockSwitchCallback access to private
   * fields.
   */
  static UserLoader getUserLoader(AccountSafeActivity x) {
    return x.userLoader;
  }

  static CommonSettingItemSwitchView getTradeLockSwitch(AccountSafeActivity x) {
    return x.tradeLockSwitch;
  }
}
