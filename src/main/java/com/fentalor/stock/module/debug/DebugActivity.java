package com.fentalor.stock.module.debug;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.CommonNextItemSwitchView;
import com.fentalor.stock.views.CommonNextItemView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;

import language.LanguageCache;

import push.PushInfo;

import cache.CacheHelper;

/**
 * @Description: Debug 内部测试用的界面
 */
public class DebugActivity extends BaseActivity {
    private CommonNextItemView versionInfoItem;
    private CommonNextItemView userIdItem;
    private CommonNextItemView clearLanguageItem;
    private CommonNextItemView connectEnvItem;
    private CommonNextItemView googleApiItem;
    private CommonNextItemSwitchView algorithmSwitch;
    private CommonNextItemSwitchView captchaSwitch;
    private CommonNextItemSwitchView globalSettingSwitch;
    private CommonNextItemSwitchView ratelsSwitch;
    private CommonNextItemSwitchView logSwitch;
    private CommonNextItemSwitchView quoteMergeSwitch;
    private CommonNextItemSwitchView tcpToastSwitch;
    private CommonNextItemSwitchView leakCanarySwitch;
    private CommonNextItemSwitchView proxySwitch;

    /**
     * Only the proxy switch gets its state here, because its default depends on build mode. Every
     * other row is filled in refreshSwitchStates on each resume, so values changed elsewhere show
     * up when the user returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        versionInfoItem = findViewById(R.id.version_info);
        connectEnvItem = findViewById(R.id.connect_env);
        userIdItem = findViewById(R.id.user_id);
        clearLanguageItem = findViewById(R.id.clear_language);
        clearLanguageItem.setMessage(LanguageCache.getCachedLanguage());
        googleApiItem = findViewById(R.id.google_api);
        algorithmSwitch = findViewById(R.id.info_show_algrorithm_switch);
        algorithmSwitch.setSwitchCheckedListener(DebugActivity::saveAlgorithmSwitch);

        tcpToastSwitch = findViewById(R.id.tcp_connecting_toast_switch);
        tcpToastSwitch.setSwitchCheckedListener(DebugActivity::saveTcpToastSwitch);
        captchaSwitch = findViewById(R.id.captcha_switch);
        captchaSwitch.setSwitchCheckedListener(DebugActivity::saveCaptchaSwitch);
        logSwitch = findViewById(R.id.log_switch);
        logSwitch.setSwitchCheckedListener(DebugActivity::setLogSwitch);
        ratelsSwitch = findViewById(R.id.ratels_switch);
        ratelsSwitch.setSwitchCheckedListener(DebugActivity::setRatelsSwitch);
        globalSettingSwitch = findViewById(R.id.global_setting_switch);
        globalSettingSwitch.setSwitchCheckedListener(DebugActivity::saveGlobalSettingSwitch);

        leakCanarySwitch = findViewById(R.id.leak_canary_switch);
        // This row is hidden in release builds. Its listener is still attached, and its stored
        // flag is still read on resume.
        if (Global.isReleaseBuildMode()) {
            leakCanarySwitch.setVisibility(View.GONE);
        }
        leakCanarySwitch.setSwitchCheckedListener(DebugActivity::saveLeakCanarySwitch);

        quoteMergeSwitch = findViewById(R.id.quote_switch);
        quoteMergeSwitch.setSwitchCheckedListener(DebugActivity::saveQuoteMergeSwitch);

        proxySwitch = findViewById(R.id.proxy_switch);
        // If the key was never saved, this is on in debug builds and off in other builds.
        proxySwitch.setSwitchChecked(SharedPrefsUtils.getTools().getBoolean("KEY_PROXY", Global.isDebugBuildMode()));
        proxySwitch.setSwitchCheckedListener(DebugActivity::saveProxySwitch);

        // The feature-config row is always hidden here, so its branch in onClick has no visible
        // row to trigger it.
        findViewById(R.id.feature_config).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSwitchStates();
    }

    /**
     * The log and Ratels flags are held by Global rather than written to a preferences file here.
     */
    private static void setLogSwitch(CompoundButton itemView, boolean isChecked) {
        Global.setLogOpen(isChecked);
    }

    private static void setRatelsSwitch(CompoundButton itemView, boolean isChecked) {
        Global.setRatelsOpen(isChecked);
    }
    private static void saveAlgorithmSwitch(CompoundButton itemView, boolean isChecked){
        SettingsPrefs.getPrefs().saveBoolean("key_information_show_algrorithm_switch", isChecked);
    }
    private static void saveGlobalSettingSwitch(CompoundButton itemView, boolean isChecked){
        SharedPrefsUtils.getTools().saveBoolean("key_global_setting_open", isChecked);
    }

    private static void saveCaptchaSwitch(CompoundButton itemView, boolean isChecked){
        SettingsPrefs.getPrefs().saveBoolean("key_fill_captcha", isChecked);
    }

    private static void saveTcpToastSwitch(CompoundButton itemView, boolean isChecked){
        SettingsPrefs.getPrefs().saveBoolean("key_tcp_connecting_toast_switch", isChecked);
    }

    private static void saveLeakCanarySwitch(CompoundButton itemView, boolean isChecked) {
        SettingsPrefs.getPrefs().saveBoolean("key_leak_canary", isChecked);
    }

    /**
     * Saves the flag and also applies it to QuoteManager right away, so the change takes effect
     * without a resume.
     */
    private static void saveQuoteMergeSwitch(CompoundButton itemView, boolean isChecked) {

        SettingsPrefs.getPrefs().saveBoolean("key_quote_merge", isChecked);
        QuoteManager.mergeQuoteIgnoreTime(isChecked);
    }

    private static void saveProxySwitch(CompoundButton itemView, boolean isChecked) {

        SharedPrefsUtils.getTools().saveBoolean("KEY_PROXY", isChecked);
    }

    /**
     * Reloads every row from its store. The captcha and LeakCanary reads pass true as the default;
     * the other reads use the one-argument getBoolean.
     */
    private void refreshSwitchStates(){
        versionInfoItem.setMessage(getVersionDisplayName(this));
        userIdItem.setMessage(String.valueOf(SingleManager.getUserInfo().getXUid()));
        connectEnvItem.setMessage(AppConnEnvMgr.getCurrEnvName());
        googleApiItem.setMessage(String.valueOf(isGoogleApiSupported()));
        algorithmSwitch.setSwitchChecked(SettingsPrefs.getPrefs().getBoolean("key_information_show_algrorithm_switch"));
        tcpToastSwitch.setSwitchChecked(SettingsPrefs.getPrefs().getBoolean("key_tcp_connecting_toast_switch"));
        captchaSwitch.setSwitchChecked(SettingsPrefs.getPrefs().getBoolean("key_fill_captcha", true));
        logSwitch.setSwitchChecked(Global.isLogOpen());
        ratelsSwitch.setSwitchChecked(Global.isRatelsOpen());
        globalSettingSwitch.setSwitchChecked(SharedPrefsUtils.getTools().getBoolean("key_global_setting_open"));
        leakCanarySwitch.setSwitchChecked(SettingsPrefs.getPrefs().getBoolean("key_leak_canary", true));
        quoteMergeSwitch.setSwitchChecked(SettingsPrefs.getPrefs().getBoolean("key_quote_merge"));
        // Applies the stored quote-merge flag again on every resume, so QuoteManager follows the
        // stored value and not only toggles made on this screen.
        QuoteManager.mergeQuoteIgnoreTime(quoteMergeSwitch.isChecked());
    }

    /**
     * 是否支持 google api
     */
    public boolean isGoogleApiSupported() {
        return false;
    }



    /**
     * 获取版本信息（调试包附带构建编号）
     */
    public static String getVersionDisplayName(Context context) {
        String versionName = AppUtils.getVersionName(context);
        try {
            if (Global.isDebugBuildMode()) {
                versionName += ".676";
            }
        } catch (Exception e) {
            YXLog.e("DebugActivity", e);
            return "";
        }
        return versionName;
    }

    /**
     * Handles row taps by view id. Ids with no branch here do nothing.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.version_info) {
            // The build number and branch shown here are fixed strings, not values read from
            // Global.
            String infoBuilder = "当前版本:" +
                    getVersionDisplayName(this) +
                    "\nVersionCode:" +
                    Utils.addCommaForLongNum(AppUtils.getVersionCode(this)) +
                    "\n编译模式:" +
                    Global.getBuildModel() +
                    "\n编译时间:" +
                    Global.getBuildTime() +
                    "\n安装渠道:" +
                    Global.getChannel() +
                    "\napk渠道:" +
                    Global.getApkChannel() +
                    "\nJekins构建编号:676\n" +
                    "代码分支:release-4.1.0";
            Tip.showConfirm(this, "版本信息", infoBuilder, null,
                    Gravity.CENTER_HORIZONTAL | Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (id == R.id.user_id) {
            UserInfo userInfo = SingleManager.getUserInfo();
            String utypeDesc = userInfo.isLogin() ? "登录用户" : "游客";
            // The text includes the session token and the push info. The copy button puts this
            // exact text on the clipboard.
            String userInfoMsg = "用户类型: " + utypeDesc + "\n用户ID: " + userInfo.getXUid() + "\nTOKEN: " + userInfo.getToken()
                    + "\nPushInfo: " + PushInfo.getInstance().getInfo();
            Tip.showMessageDialog(this, "用户信息", userInfoMsg, "复制用户信息",
                    () -> copyUserInfo(userInfoMsg),
                    "取消", null,
                    0, true,
                    Gravity.CENTER_HORIZONTAL | Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (id == R.id.connect_env) {
            // Carrier and APN lines are added only when the device is not on Wi-Fi.
            String msg = "当前环境:" + AppConnEnvMgr.getCurrEnvName() +
                    (NetUtil.isWifi(this) ? "" : ("\n运营商:" + NetUtil.getTelecomOperator(this) + "\n接入点(APN):" + NetUtil.getNetWorkApn(this))) +
                    "\n\n域名地址" +
                    "\n行情资讯:" + HttpDomainPath.getHzDomainUrl() +
                    "\n交易中心:" + HttpDomainPath.getJyDomainUrl() +
                    "\nH5页面:" + HttpDomainPath.getH5DomainUrl();


            // In release builds the positive button reads "确定", and showEnvSwitchDialog returns at
            // once, so no switch happens.
            Tip.showMessageDialog(this, "连接环境信息", msg,
                    Global.isReleaseBuildMode() ? "确定" : "切换环境",
                    this::showEnvSwitchDialog, "取消", null, 0,
                    true, Gravity.CENTER_HORIZONTAL | Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (id == R.id.google_api) {
            if (!isGoogleApiSupported()) {
                Tip.showErrorToast("该手机不支持 google api");
            } else {
                Tip.showErrorToast("该手机支持 google api");
            }
        } else if (id == R.id.clear_language) {
            // Confirming clears the cache and then ends the process.
            Tip.showCenteredMessageDialog(this, "确认清除本地多语言，需要重启应用？",
                    getString(R.string.ok), DebugActivity::clearCacheAndExit, getString(R.string.cancel), null);
        }else if (id == R.id.bugly_test) {
        } else if (id == R.id.h5_test) {
            startActivity(new Intent(this, WebTestActivity.class));
        } else if (id == R.id.feature_config) {
            startActivity(new Intent(this, FeatureSettingTestActivity.class));
        }
    }

    /**
     * The cache is cleared before System.exit(0) ends the process.
     */
    private static void clearCacheAndExit(){
        // 清除缓存
        CacheHelper.getInstance().clearCache();
        // 退出应用
        System.exit(0);
        Tip.showToastResId(R.string.clear_cache_success);
    }


    /**
     * Offers only sit and uat. The order of this list must match the cases in onEnvSelected.
     */
    private void showEnvSwitchDialog() {
        if(Global.isReleaseBuildMode()){
            return;
        }
        Tip.showItemsDialogSimple(this,
                "切换环境",
                new String[]{AppConnEnvMgr.getEnvName("sit"),
                        AppConnEnvMgr.getEnvName("uat")},
                this::onEnvSelected);
    }

    private void onEnvSelected(MaterialDialog materialDialog,
                               View view, int which, CharSequence value) {
        // which is the position in the list from showEnvSwitchDialog: 0 is sit and 1 is uat. Any
        // other value leaves the environment, the login and the label unchanged.
        switch (which) {
            case 0:
                AppConnEnvMgr.setCurrEnvValue("sit");
                break;
            case 1:
                AppConnEnvMgr.setCurrEnvValue("uat");
                break;
            default:
                return;
        }

        // 静默退出当前账户
        UserUtil.logoutSilently();

        // 更新UI
        connectEnvItem.setMessage(value.toString());
    }

    private void copyUserInfo(String msg) {
        ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, msg);
        cmb.setPrimaryClip(clip);
        Tip.showErrorToast("已复制用户信息到剪贴板");
    }



}
