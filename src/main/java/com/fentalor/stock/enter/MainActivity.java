/*
 * Hosts the app's bottom-tab home screen: a RadioGroup of six tabs drives showTabPage, which keeps
 * one tagged Fragment per tab, hiding the others and creating a missing one through
 * createFragment. The pageIndex field and the fragment tags from tabTag are the shared state that
 * the click listener, selectTab, state saving and the RxBus handlers all read. onCreate subscribes
 * to language, log-upload, recreate, domain and user-change events and starts the broker,
 * currency, update and session work. User-change and domain events remove the cached trade or fund
 * fragment, so that the next showTabPage for that index builds one that matches the current
 * account state.
 */
package com.fentalor.stock.enter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.module.information.fragment.NewsInformationFragment;
import com.fentalor.stock.module.quote.market.MarketContainerFragment;
import com.fentalor.stock.module.quote.optional.OptContainerFragment;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.BrokerReleaseListResponse;
import com.fentalor.stock.module.quote.view.stockdetail.StockDetailRefresher;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.hold.AssetContainerFragment;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.user.MineFragment;
import com.fentalor.stock.module.user.TradePwdIdentifyActivity;
import com.fentalor.stock.module.user.fund.FundPwdLoginFragment;
import com.fentalor.stock.module.user.fund.fragment.FundOpenAccountFragment;
import com.fentalor.stock.module.web.FundFragment;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.MainScreenHolder;
import com.fentalor.stock.utils.SessionHelper;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.base.feature.INetStateable;
import com.yx.basic.bean.DomainChangeEvent;
import com.yx.basic.bean.LanguageChangeEvent;
import com.yx.basic.bean.UploadLogEvent;
import com.yx.basic.common.LogUploadService;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.UserManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.bean.MessageStrategy;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.List;

import update.UpdateState;
import update.UpgradeDownloader;
import update.UpdateNotifier;
import update.UpdateManager;

import event.RecreateEvent;

import scheme.SchemeRouter;

import broker.BrokerManager;

import biometric.LoginUserProfile;
import biometric.BiometricLoginManager;

import feature.FeatureSwitch;

import observer.ResponseObserver;

import route.RouteNavigator;

import com.trello.rxlifecycle4.android.ActivityEvent;

import push.PushInfo;

/**
 * Tab index mapping used throughout: 0 optional, 1 market, 2 info, 3 trade, 4 mine, 5 fund; any
 * other value falls through to market in checkTabRadio, tabTag and createFragment.
 */
public class MainActivity extends BaseActivity implements INetStateable {

    /**
     * Time of the last back press that showed the exit toast, in epoch milliseconds; 0 means no
     * press yet, so the first press always shows the toast.
     */
    private long lastBackPressTime = 0L;

    private RadioGroup bottomTabGroup;
    private RadioButton optionalTab;
    private RadioButton marketTab;
    private RadioButton infoTab;
    private RadioButton fundTab;
    private RadioButton tradeTab;
    private RadioButton mineTab;
    /**
     * Created in startHelper at the end of onCreate and released in onDestroy; it stays null if
     * onCreate stops before reaching startHelper.
     */
    private SessionHelper sessionHelper;

    /**
     * Index of the tab that is shown, written only by initState, the onCreate restore and
     * showTabPage, and saved under "currPageIndex" in onSaveInstanceState.
     */
    private int pageIndex;

    /**
     * The fragment last shown by showTabPage; onCreate checks it for null to decide whether a
     * default tab still has to be checked.
     */
    private Fragment currentFragment;

    /**
     * Static, so it survives recreate(): set to true just before the language-change recreate and
     * read by the user-change handler to force a rebuild of the asset fragment, then set back to
     * false there.
     */
    private static boolean localeChanged;

    /**
     * Counts live instances: incremented in onCreate and decremented in onDestroy, never below
     * zero.
     */
    private static int instanceCount;

    public static int getInstanceCount() {
        return instanceCount;
    }

    /**
     * Resets pageIndex to the optional tab and refreshes the token only on a fresh start; on a
     * restore, onCreate overwrites pageIndex from the saved bundle afterwards.
     */
    public void initState(Bundle savedInstanceState) {
        YXLog.i(TAG, "init");
        pageIndex = 0;
        if (savedInstanceState == null) {
            refreshTokenIfNeeded();
        }
    }

    /**
     * Loads the locally stored broker data first, then asks the server for the list using the
     * stored version; on a successful, non-null reply both the new version and the list are saved
     * back.
     */
    private void loadBrokerList() {
        BrokerManager.getInstance().load();
        int v = BrokerManager.getInstance().getVersion();

        new NewsHttpLoader().getBrokerList(v)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse o) {
                        super.onNext(o);
                        // The reply data is cast to BrokerReleaseListResponse with no type check,
                        // so any other data type would throw a ClassCastException here.
                        if (o.isSuccess() && o.getData() != null) {
                            BrokerManager.getInstance().saveVersion(((BrokerReleaseListResponse) o.getData()).getVersion());
                            BrokerManager.getInstance().saveBrokerList(((BrokerReleaseListResponse) o.getData()).getBrokerList());
                        }
                    }
                });
    }

    private void startHelper() {
        sessionHelper = new SessionHelper(this);
        sessionHelper.start();
    }

    /**
     * Shows the root warning only on a rooted device and only while the "key_app_root_tips"
     * preference is still false.
     */
    private void showRootWarning() {
        if (SettingsPrefs.getPrefs().getBoolean("key_app_root_tips") || !AppUtils.checkRootDevice()) {
            return;
        }
        // The flag is saved before the dialog is shown, so the dialog is not shown again even if
        // the user never confirms it.
        SettingsPrefs.getPrefs().saveBoolean("key_app_root_tips", true);
        Tip.showConfirmBuilder(this, getString(R.string.common_root_warning_title), getString(R.string.common_root_warning_msg), getString(R.string.i_know),
                null, null, null, true);
    }

    /**
     * Static so that the delayed method reference posted in onCreate does not hold a reference to
     * the activity.
     */
    private static void uploadLogs() {
        LogUploadService.startUpload(1);
    }

    /**
     * Order matters here: views must exist before any tab is checked, and the saved page index is
     * read only after initState has reset it to 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored fragment state is dropped and super gets an empty Bundle, so the framework
        // restores no tab fragments; the tabs are rebuilt from currPageIndex through checkTabRadio
        // instead.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState == null ? null : new Bundle());
        instanceCount++;
        initState(savedInstanceState);
        initView();
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt("currPageIndex", 0);
        } else {
            handleIntent(getIntent());
        }
        // If handling the intent has not already shown a page, checking the radio fires the
        // listener, which calls showTabPage for pageIndex.
        if (currentFragment == null) {
            checkTabRadio(pageIndex);
        }
        SingleManager.getRxBus().toAutoLifecycleObservable(this, LanguageChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<LanguageChangeEvent>() {
                    @Override
                    public void onNext(LanguageChangeEvent val) {
                        // The flag is set before recreate() so the new instance can see it in its
                        // user-change handler.
                        localeChanged = true;
                        recreate();
                    }
                });

        //上传日志事件
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UploadLogEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new NextObserver<UploadLogEvent>() {
                    @Override
                    public void onNext(UploadLogEvent val) {
                        LogUploadService.startUpload(1);
                    }
                });

        SingleManager.getRxBus().toAutoLifecycleObservable(this, RecreateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(this::onRecreateRequested);

        SingleManager.getRxBus().toAutoLifecycleObservable(this, DomainChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new NextObserver<DomainChangeEvent>() {

                    @Override
                    public void onNext(DomainChangeEvent val) {
                        // Fund (tag "fund") and trade (tag "trade") fragments depend on the
                        // domain, so they are removed; the next showTabPage for index 5 or 3 finds
                        // no tagged fragment and creates a new one.
                        Fragment fundFragment = getSupportFragmentManager().findFragmentByTag(tabTag(5));
                        Fragment tradeFragment = getSupportFragmentManager().findFragmentByTag(tabTag(3));
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        if (fundFragment != null) {
                            transaction.remove(fundFragment);
                        }
                        // Only an open-account trade fragment is dropped here; asset and
                        // password-login fragments stay.
                        if (tradeFragment instanceof FundOpenAccountFragment) {
                            transaction.remove(tradeFragment);
                        }
                        // Allowing state loss lets the removal run even if the event arrives after
                        // onSaveInstanceState.
                        transaction.commitAllowingStateLoss();
                    }
                });

        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserManager.UserChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<UserManager.UserChangeEvent>() {
                    @Override
                    public void onNext(UserManager.UserChangeEvent val) {
                        try {
                            // On login the SecureManager singleton is reset and prepared again
                            // before any trade screen is rebuilt.
                            if (val.isLoginEvent()) {
                                SecureManager secure = SecureManager.INSTANCE;
                                secure.reset();
                                secure.prepare();
                            }
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment tradeFragment = fragmentManager.findFragmentByTag(tabTag(3));
                            UserInfo userInfo = val.getUserInfo();
                            // Checks the global user state rather than the event's user; the
                            // biometric profile is updated with the event user's avatar and
                            // nickname.
                            if (SingleManager.getUserInfo().isLogin()) {
                                BiometricLoginManager manager = BiometricLoginManager.INSTANCE;
                                manager.setUserProfile(new LoginUserProfile(userInfo.getAvatar(), userInfo.getNickname()));
                                // When the stored biometric uuid differs from the logged-in user's
                                // uuid, biometric login is turned off.
                                if (manager.getUuid() != SingleManager.getUserInfo().getUuid()) {
                                    manager.setEnabled(false);
                                }
                            }
                            updateTradeTab(userInfo);
                            if (!userInfo.isLogin()) {
                                UserUtil.queryBmpQuoteToken(); //未登录时直接查bmp token
                            }

                            // A login event always rebuilds the trade fragment; for other changes
                            // each early return keeps the current trade fragment because it
                            // already matches what createFragment would build.
                            if (!val.isLoginEvent()) {
                                if (userInfo.isLogin()) {
                                    // Same rules as createFragment for index 3: no bound fund
                                    // account keeps open-account, a ready trade account keeps
                                    // password login, an authorized account keeps the asset page.
                                    if (!userInfo.isHasBindFundAccount()
                                            && tradeFragment instanceof FundOpenAccountFragment) {
                                        return;
                                    }
                                    if (UserUtil.isTradeAccountReady() && tradeFragment instanceof FundPwdLoginFragment) {
                                        return;
                                    }
                                    // After a language change the asset fragment is rebuilt even
                                    // if it still matches, so its text is reloaded.
                                    if (!isLocaleChanged()
                                            && UserUtil.isAccountAuthorized()
                                            && tradeFragment instanceof AssetContainerFragment) {
                                        return;
                                    }
                                    // Reached only when the fragment does not match, so the locale
                                    // flag is consumed once and later events keep a matching asset
                                    // page again.
                                    setLocaleChanged(false);
                                } else {
                                    // Logged out, only an open-account fragment is kept; any other
                                    // trade fragment is removed.
                                    if (tradeFragment instanceof FundOpenAccountFragment) {
                                        return;
                                    }
                                }
                            }
                            // commitNow makes the removal happen at once, so the showTabPage call
                            // below cannot find the old "trade" tag and creates a fresh fragment.
                            if (tradeFragment != null) {
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.remove(tradeFragment);
                                fragmentTransaction.commitNowAllowingStateLoss();
                                // The page is rebuilt only when the trade tab is visible;
                                // otherwise the new fragment is created the next time the tab is
                                // selected.
                                if (pageIndex == 3) {
                                    showTabPage(pageIndex, "");
                                }
                            }
                        } catch (Throwable e) {
                            YXLog.e(TAG, e);
                        }
                    }
                });
        // With an illegal token and no login, the login screen is opened over the home screen.
        if (BaseApplication.get().isTokenIllegal() && !SingleManager.getUserInfo().isLogin()) {
            openLogin();
        }
        loadBrokerList();
        //8s后上传日志
        bottomTabGroup.postDelayed(MainActivity::uploadLogs, 8000);
        showRootWarning();
        // Clears the update flag before the update manager is set up and started with this
        // activity's notifier and downloader.
        UpdateState.setFlag(false);
        UpdateManager.getInstance().init(new UpdateNotifier(this), new UpgradeDownloader(this)).start();
        loadCurrency();
        startHelper();
    }

    /**
     * Fetches the currency enum, turns its data back into JSON with the shared Gson and stores it
     * under "key_currency_enum"; failed replies leave the stored value as it was.
     */
    private void loadCurrency() {
        TradeLoader.get().getCurrencyEnum().subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    String json = SingleManager.getGson().toJson(response.getData());
                    SharedPrefsUtils.getTools().saveString("key_currency_enum", json);
                }
            }
        });
    }

    /**
     * Only the label depends on state: a bound fund account always shows the account label,
     * otherwise the ACCOUNT_OPEN_ICON switch chooses between open-account and account; both
     * branches set the same 24dp icon.
     */
    private void updateTradeTab(UserInfo userInfo) {
        if (userInfo.isHasBindFundAccount()) {
            tradeTab.setText(R.string.tab_account);
            ResourceUtils.setDrawable(this, tradeTab, R.drawable.selector_tab_trade_account, UIUtil.dip2px(24), UIUtil.dip2px(24));
        } else {
            boolean bOpenIcon = FeatureSwitch.isEnabled(Feature.ACCOUNT_OPEN_ICON);
            tradeTab.setText(bOpenIcon ? R.string.open_account : R.string.tab_account);
            ResourceUtils.setDrawable(this, tradeTab, R.drawable.selector_tab_trade_account, UIUtil.dip2px(24), UIUtil.dip2px(24));
        }
    }

    /**
     * Refreshes push info, tab icons and stock detail data on each resume and registers this
     * activity with MainScreenHolder, which onDestroy detaches.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PushInfo.getInstance().refresh();
        refreshTabIcons();
        StockDetailRefresher.refresh();
        MainScreenHolder.attach(this);
        // After an environment change while logged in, the activity is replaced by a new instance:
        // the flag is cleared first so the new instance does not restart again, and animations are
        // suppressed on both sides of startActivity.
        if (SingleManager.getUserInfo().isLogin() && GlobalSettingManager.isChangedEnv()) {
            YXLog.d(TAG, "onResume:recreate");
            GlobalSettingManager.setChangedEnv(false);
            finish();
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);

        }
    }

    /**
     * A new intent reuses this instance: its data or push extras are routed by handleIntent, then
     * the same illegal-token check as onCreate runs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        if (BaseApplication.get().isTokenIllegal() && !SingleManager.getUserInfo().isLogin()) {
            openLogin();
        }
    }

    private void openLogin() {
        LoginActivity.launch(this);
    }

    /**
     * instanceCount is decremented after super.onDestroy, and the session helper is released only
     * if onCreate got far enough to create it.
     */
    @Override
    protected void onDestroy() {
        MainScreenHolder.detach();
        super.onDestroy();
        if (instanceCount > 0) {
            instanceCount--;
        }
        if (sessionHelper != null) {
            sessionHelper.release();
        }
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }

    @Override
    protected boolean showZaldaVex() {
        return false;
    }

    /**
     * Saves the shown tab index, which onCreate reads back on restore because the fragments
     * themselves are not restored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currPageIndex", pageIndex);
    }

    @Override
    protected void onSkinChanged(boolean isIntoDark) {
        refreshTabIcons();
    }

    /**
     * Sets every tab icon again at 24dp so the selectors pick up the current skin; the trade tab
     * also gets its label from the current user state.
     */
    private void refreshTabIcons() {
        ResourceUtils.setDrawable(this, optionalTab, R.drawable.selector_tab_optional, UIUtil.dip2px(24), UIUtil.dip2px(24));
        ResourceUtils.setDrawable(this, marketTab, R.drawable.selector_tab_market, UIUtil.dip2px(24), UIUtil.dip2px(24));
        ResourceUtils.setDrawable(this, infoTab, R.drawable.selector_tab_king, UIUtil.dip2px(24), UIUtil.dip2px(24));
        ResourceUtils.setDrawable(this, mineTab, R.drawable.selector_tab_mine, UIUtil.dip2px(24), UIUtil.dip2px(24));
        ResourceUtils.setDrawable(this, fundTab, R.drawable.selector_tab_fund, UIUtil.dip2px(24), UIUtil.dip2px(24));

        UserInfo userInfo = SingleManager.getUserInfo();
        updateTradeTab(userInfo);
    }

    @Override
    public void onNetStateChanged(boolean connect) {
        UpdateManager.getInstance().onNetworkChanged(connect);
    }

    @Override
    public void onBackPressed() {
        handleBackExit();
    }


    /**
     * Two presses within 2000 ms exit: a first press at 10000 ms with lastBackPressTime 0 gives
     * 10000 > 2000 and shows the toast, a second at 11500 ms gives 1500 and exits; exactly 2000 ms
     * also exits.
     */
    public void handleBackExit() {
        // 2s内按下返回按键2次, 则退出
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Tip.showToastResId(R.string.press_again_exit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // Every other live activity is finished before this one, so the whole app closes
            // rather than returning to a screen under the home screen.
            List<Activity> activities = BaseApplication.get().getLiveActivityList();
            if (Check.isNotEmpty(activities)) {
                for (Activity activity : activities) {
                    if (activity == MainActivity.this) {
                        continue;
                    }
                    activity.finish();
                }
            }
            finish();
        }
    }

    /**
     * The data URI takes priority over the push extras, and zaldavex_push_param over push_login_out;
     * only one of them is handled.
     */
    private void handleIntent(Intent intent) {
        YXLog.i(TAG, "handleIntentMore");
        if (intent == null) {
            YXLog.i(TAG, "handleIntentMore intent null");
            return;
        }

        // A data URI is routed only if SchemeRouter supports its scheme; an unsupported scheme
        // falls through to the push-extra checks.
        Uri uri = intent.getData();
        if (uri != null && SchemeRouter.isSupported(uri.getScheme())) {
            YXLog.i(TAG, "handleIntentScheme:" + uri.toString());
            SchemeRouter.handle(this, uri);
        } else if (intent.hasExtra("zaldavex_push_param")) {
            //处理usmart push
            String msg = intent.getStringExtra("zaldavex_push_param");
            String msgId = intent.getStringExtra("zaldavex_push_id");
            YXLog.i(TAG, "zaldavex push msg:" + msg);
            // An empty push payload is ignored; otherwise the JSON is parsed into MessageStrategy
            // and its gotoNativeUrl is turned into an intent.
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            try {
                MessageStrategy data = SingleManager.getGson().fromJson(msg, MessageStrategy.class);
                if (data != null) {
                    Intent intent1 = RouteNavigator.buildIntent(this, data.getGotoNativeUrl());
                    if (intent1 == null)
                        return;

                    // The built intent goes through SchemeRouter when its data scheme is
                    // supported; otherwise it is started as a normal activity.
                    uri = intent1.getData();
                    if (uri != null && SchemeRouter.isSupported(uri.getScheme())) {
                        YXLog.i(TAG, "gotoIntentScheme:" + uri.toString());
                        SchemeRouter.handle(this, uri);
                    } else {
                        startActivity(intent1);
                    }
                }
            } catch (Exception e) {
                YXLog.e(TAG, e);
            }
        } else if (intent.hasExtra("push_login_out")) {
            // Shows the push_login_out text as the message, with a confirm button that opens
            // login.
            Tip.showConfirmBuilder(this, "", intent.getStringExtra("push_login_out"), ResourceUtils.getString(R.string.confirm), () -> {
                openLogin();
            }, null, null, false);
        }
    }

    /**
     * Binds the six tab buttons and the listener; the fund tab shows only when TRADE_FUND is
     * supported, while the info tab is hidden when NEWS_CONTROL is supported.
     */
    private void initView() {
        setContentView(R.layout.activity_main);
        bottomTabGroup = findViewById(R.id.bottom_tab_radio_group);
        optionalTab = findViewById(R.id.radio_optional);
        marketTab = findViewById(R.id.radio_market);
        infoTab = findViewById(R.id.radio_info);
        fundTab = findViewById(R.id.radio_fund);
        tradeTab = findViewById(R.id.radio_trade);
        mineTab = findViewById(R.id.radio_mine);
        bottomTabGroup.setOnCheckedChangeListener(checkedChangeListener);
        fundTab.setVisibility(SingleManager.getFeatureStrategy().isSupportFeature(Feature.TRADE_FUND) ? View.VISIBLE : View.GONE);
        infoTab.setVisibility(SingleManager.getFeatureStrategy().isSupportFeature(Feature.NEWS_CONTROL) ? View.GONE : View.VISIBLE);
    }

    /**
     * Checks the radio for an index only when it is not already checked; when the check changes
     * and the listener is attached, the page is switched.
     */
    private void checkTabRadio(int pageIndex) {
        switch (pageIndex) {
            case 0: {
                if (bottomTabGroup.getCheckedRadioButtonId() != R.id.radio_optional) {
                    UIUtil.checkRadio(bottomTabGroup, R.id.radio_optional);
                }
            }
            break;
            case 2: {
                if (bottomTabGroup.getCheckedRadioButtonId() != R.id.radio_info) {
                    UIUtil.checkRadio(bottomTabGroup, R.id.radio_info);
                }
            }
            break;
            case 3: {
                if (bottomTabGroup.getCheckedRadioButtonId() != R.id.radio_trade) {
                    UIUtil.checkRadio(bottomTabGroup, R.id.radio_trade);
                }
            }
            break;
            case 4: {
                if (bottomTabGroup.getCheckedRadioButtonId() != R.id.radio_mine) {
                    UIUtil.checkRadio(bottomTabGroup, R.id.radio_mine);
                }
            }
            break;
            case 5: {
                if (bottomTabGroup.getCheckedRadioButtonId() != R.id.radio_fund) {
                    UIUtil.checkRadio(bottomTabGroup, R.id.radio_fund);
                }
            }
            break;
            default: {
                if (bottomTabGroup.getCheckedRadioButtonId() != R.id.radio_market) {
                    UIUtil.checkRadio(bottomTabGroup, R.id.radio_market);
                }
            }
            break;
        }
    }

    /**
     * Tags used to find each tab's fragment in the FragmentManager; index 1 and any unknown index
     * share "market".
     */
    private String tabTag(int pageIndex) {
        switch (pageIndex) {
            case 0:
                return "price";
            case 2:
                return "info";
            case 3:
                return "trade";
            case 4:
                return "me";
            case 5:
                return "fund";
            default:
                return "market";
        }
    }

    /**
     * Builds a new fragment for a tab index; showTabPage calls it only when no fragment with that
     * tab's tag exists.
     */
    private Fragment createFragment(int pageIndex) {
        switch (pageIndex) {
            case 0:
                return OptContainerFragment.newInstance();
            case 2:
                return new NewsInformationFragment();
            case 3:
                // Trade tab choice: authorized account gives the asset page, a ready trade account
                // gives password login, otherwise open-account.
                if (UserUtil.isAccountAuthorized()) {
                    return new AssetContainerFragment();
                } else {
                    boolean flag = UserUtil.isTradeAccountReady();
                    return flag ? new FundPwdLoginFragment() : new FundOpenAccountFragment();
                }
            case 4:
                return new MineFragment();
            case 5:
                return new FundFragment();
            default:
                return new MarketContainerFragment();
        }
    }

    /**
     * Runs for every checked-state change, whether from a tap or from checkTabRadio; it ignores
     * missing views, non-positive ids and buttons that are not checked.
     */
    private final RadioGroup.OnCheckedChangeListener checkedChangeListener = (group, checkedId) -> {
        View checkedRadioButton = bottomTabGroup.findViewById(checkedId);
        if (checkedRadioButton == null) {
            YXLog.i(TAG, "mBottomTab checkedId null");
            return;
        }
        if (checkedId <= 0) {
            YXLog.i(TAG, "checkedId " + checkedId + " not checked!!");
            return;
        }
        boolean bChecked = ((RadioButton) bottomTabGroup.findViewById(checkedId)).isChecked();
        if (!bChecked) {
            YXLog.i(TAG, "mBottomTab checkedId " + checkedId);
            return;
        }
        // The local pageIndex shadows the field, so this.pageIndex still holds the previous tab
        // until showTabPage runs.
        UserInfo userInfo = SingleManager.getUserInfo();
        int pageIndex;
        if (checkedId == R.id.radio_optional) {
            //自选
            pageIndex = 0;
        } else if (checkedId == R.id.radio_market) {
            marketTab.setTag(Boolean.TRUE);
            pageIndex = 1;
        } else if (checkedId == R.id.radio_info) {
            infoTab.setTag(Boolean.TRUE);
            pageIndex = 2;
        } else if (checkedId == R.id.radio_trade) {
            if (userInfo.isLogin() && !userInfo.isHasBindFundAccount()) {
                UserUtil.refreshUserInfoIfLogin();
            }
            pageIndex = 3;
        } else if (checkedId == R.id.radio_mine) {
            pageIndex = 4;
        } else if (checkedId == R.id.radio_fund) {
            pageIndex = 5;
        } else {
            pageIndex = 0;
        }
        // With biometric login available and no login, the login screen is opened but the mine
        // page is still shown under it.
        if (pageIndex == 4 && !userInfo.isLogin() && BiometricLoginManager.INSTANCE.isAvailable()) {
            LoginActivity.launch(this);
        }
        // If a trade password must be set first, the dialog offers the verify screen and the radio
        // is moved back to the previous tab instead of showing trade.
        if (pageIndex == 3 && needsTradePwdVerify()) {
            UserUtil.showNoTradePwdDialog(this, this::openTradePwdVerify);
            checkTabRadio(this.pageIndex);
        } else {
            showTabPage(pageIndex, "");
        }
    };

    /**
     * True only when the user is logged in, has opened an account, has no trade password, and the
     * password id verification feature is supported.
     */
    private boolean needsTradePwdVerify() {
        UserInfo userInfo = SingleManager.getUserInfo();
        boolean isSupportFeature = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_PASSWORD_ID_VERIFICATION);
        return userInfo.isLogin() && userInfo.isOpenedAccount() && !userInfo.isTradePassword() && isSupportFeature;
    }

    private void onRecreateRequested(RecreateEvent event) {
        recreate();
    }

    private void openTradePwdVerify() {
        TradePwdIdentifyActivity.launch(this, true);
    }

    /**
     * Switches tab from code: the listener is removed while the radio is checked so it cannot show
     * the page with an empty jump tag, then showTabPage runs once with the given tag.
     */
    public void selectTab(int index, String jumpTag) {
        bottomTabGroup.setOnCheckedChangeListener(null);
        checkTabRadio(index);
        bottomTabGroup.setOnCheckedChangeListener(checkedChangeListener);
        showTabPage(index, jumpTag);
        PushInfo.getInstance().refresh();
    }

    /**
     * Hides every fragment in the manager, then shows or adds the fragment for the index and sets
     * FLAG_SECURE for asset and fund pages when screenshot security is supported.
     */
    private void showTabPage(int index, String jumpTag) {
        pageIndex = index;
        YXLog.i(TAG, "updateTabPageContent " + pageIndex);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // With a jump tag on index 0 the optional fragment is removed instead of hidden, so it is
        // rebuilt with the tag in its arguments.
        for (Fragment fragment : fragments) {
            if (fragment instanceof OptContainerFragment && pageIndex == 0 && !TextUtils.isEmpty(jumpTag)) {
                fragmentTransaction.remove(fragment);
                continue;
            }
            fragmentTransaction.hide(fragment);
        }
        // The removal has to be committed at once, or findFragmentByTag would still return the
        // removed fragment; e.g. selectTab(0, "x") removes it, then finds no "price" tag and
        // creates a new one with jump_tag "x".
        if (!TextUtils.isEmpty(jumpTag)) {
            fragmentTransaction.commitNowAllowingStateLoss();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
        }
        String fragmentTag = tabTag(pageIndex);
        Fragment tabPageFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);

        // A new fragment gets the jump tag through its arguments, while an existing BaseFragment
        // receives it through jumpTag.
        if (tabPageFragment == null) {
            tabPageFragment = createFragment(pageIndex);
            Bundle bundle = new Bundle();
            bundle.putString("jump_tag", jumpTag);
            tabPageFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.content, tabPageFragment, fragmentTag);
        } else {
            fragmentTransaction.show(tabPageFragment);
            if (tabPageFragment instanceof BaseFragment) {
                ((BaseFragment) tabPageFragment).jumpTag(jumpTag);
            }
        }
        currentFragment = tabPageFragment;
        fragmentTransaction.commitNowAllowingStateLoss();
        boolean bTransparent = currentFragment instanceof AssetContainerFragment
                || currentFragment instanceof FundFragment;
        if (bTransparent && FeatureSwitch.isSupported(Feature.SETTING_SCREENSHOT_SECURITY)) {
            //资产和基金页面禁止截屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Refreshes the login token when fewer than 7 whole days remain, then calls tradeLogout2 in
     * both branches.
     */
    private void refreshTokenIfNeeded() {
        try {
            long expiredTime = SingleManager.getUserInfo().getExpiration();
            long nowTime = System.currentTimeMillis();
            // Integer division truncates: 6.5 days left gives 6 and refreshes, 7.9 days gives 7
            // and only refreshes user info; an expiration already past gives a negative value and
            // refreshes.
            long dayDiff = (expiredTime - nowTime) / 86400000L;
            if (dayDiff < 7) {
                // 剩余不足7天时自动刷新token
                UserUtil.loginByToken()
                        .subscribe(new NextObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean val) {
                                UserUtil.tradeLogout2();
                            }
                        });
            } else {
                // 刷新 用户信息
                UserUtil.refreshUserInfoIfLogin();
                UserUtil.tradeLogout2();
            }
        } catch (Exception e) {
            YXLog.e(TAG, e);
            YXLog.e(TAG, "on MainActivity refreshToken error");
        }
    }

    /**
     * Package-level access to the static flag that the language-change subscription sets and the
     * user-change handler reads and clears.
     */
    static boolean isLocaleChanged() {
        return localeChanged;
    }

    static void setLocaleChanged(boolean changed) {
        localeChanged = changed;
    }
}
