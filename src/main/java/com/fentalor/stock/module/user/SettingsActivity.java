/*
 * Settings screen: it lays out setting rows, fills their labels from user info, feature flags and
 * saved preferences, and sends each click to a dialog, a sub-screen or a server call. Labels are
 * refreshed in onCreate, again in onResume after sub-screens return, and after skin changes. Quote
 * colour and language changes go to the server through UserLoader when the user is logged in and
 * are only applied locally otherwise. Language changes persist the choice, post a
 * LanguageChangeEvent and finish the screen, while a LanguageChangedEvent received from the bus
 * recreates it. A hidden tap counter on the title toggles the debug row in non-debug builds.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.module.debug.DebugActivity;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.DomainManager;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.bean.LanguageChangeEvent;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.context.FontScaleWrapper;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.ratels.WebConfig;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.UserConfigRequest;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.FileUtils;
import com.yx.basic.utils.LocalLanguageManage;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.SkinUtil;
import com.yx.basic.utils.UIUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import update.UpgradeDownloader;

import event.LanguageChangedEvent;
import event.LineColorChangedEvent;

import kotlin.Unit;

import cache.CacheHelper;

import observer.ResponseObserver;

import com.trello.rxlifecycle4.android.ActivityEvent;

public class SettingsActivity extends BaseActivity {

    private TitleBar titleBar;
    private CommonNextItemView domainSwitchItem;
    private CommonNextItemView mineInfoItem;
    private TextView switchAccountText;
    private TextView logoutText;
    private CommonNextItemView languageItem;
    private CommonNextItemView textSizeItem;
    private CommonNextItemView quoteColorItem;
    private CommonNextItemView skinSettingItem;
    private CommonNextItemView quoteSettingItem;
    private CommonNextItemView debugInfoItem;
    /**
     * Kept so onLanguageSelected can dismiss the dialog after a choice; set each time
     * showLanguageDialog builds one.
     */
    private YXDialog languageDialog;
    /**
     * Localized display name of the active language, set by updateLanguageItem and compared with
     * option texts to highlight the current choice in the language dialog.
     */
    private String currentLanguage;
    /**
     * Title taps counted toward DEBUG_CLICK_THRESHOLD; reset to 0 two seconds after the last tap.
     */
    private int debugClickCount = 0;
    private static final int DEBUG_CLICK_THRESHOLD = 10;
    private View notificationSettingsView;

    private SwitchCompat smartSortSwitch;
    private UserLoader userLoader = new UserLoader();

    /**
     * Posted to the UI handler with a delay so that a pause between title taps clears the counter.
     */
    private Runnable resetClickCountTask = () -> resetClickCount();

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bound until DESTROY and observed on the main thread, so recreate() runs on the UI thread
        // and no event reaches a destroyed activity.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, LanguageChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(this::onLanguageChanged);

        initViews();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads login, font size, skin and quote mode here because the sub-screens opened from
        // this page can change them.
        refreshSettingsState();
        updateSkinItem();
        updateQuoteModeItem();
    }

    @Override
    protected void onSkinChanged(boolean skin) {
        super.onSkinChanged(skin);
        refreshSettingsState();
    }

    private void onLanguageChanged(LanguageChangedEvent languageChanged) {
        // Recreating reloads every string resource in the new language instead of updating each
        // row by hand.
        recreate();
    }

    private void initViews() {
        setContentView(R.layout.activity_settings);
        titleBar = findViewById(R.id.title_bar);
        // Title taps drive the hidden debug toggle in handleTitleClick.
        titleBar.getTitleView().setOnClickListener(this::handleTitleClick);
        domainSwitchItem = findViewById(R.id.domain_switch);
        mineInfoItem = findViewById(R.id.mine_info);
        switchAccountText = findViewById(R.id.tvSwitchAccount);
        logoutText = findViewById(R.id.logout_tv);
        languageItem = findViewById(R.id.language_switch);
        textSizeItem = findViewById(R.id.textSizeSwitch);
        quoteColorItem = findViewById(R.id.quote_color);
        skinSettingItem = findViewById(R.id.skin_setting);
        quoteSettingItem = findViewById(R.id.quote_setting);
        notificationSettingsView = findViewById(R.id.notification_settings);

        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_CLASSICS_QUOTE)) {
            quoteSettingItem.setVisibility(View.GONE);
        }

        smartSortSwitch = findViewById(R.id.smart_sort_switch);
        smartSortSwitch.setThumbDrawable(ResourceUtils.getDrawable(R.drawable.selector_setting_switch_thumb));
        smartSortSwitch.setTrackDrawable(ResourceUtils.getDrawable(R.drawable.selector_setting_switch_track));
        // The switch starts from the stored smart sort flag; every toggle writes straight back
        // through onSmartSortChanged.
        smartSortSwitch.setChecked(SingleManager.getOptStockManager().isSmartSort());
        smartSortSwitch.setOnCheckedChangeListener(SettingsActivity::onSmartSortChanged);

        updateLanguageItem();
        updateQuoteColorItem();
        updateQuoteModeItem();

        debugInfoItem = findViewById(R.id.debug_info);
        debugInfoItem.setMessage(AppConnEnvMgr.getCurrEnvName());
        // Debug builds always show the environment row; release builds show it only once the
        // hidden title gesture has saved the flag.
        if (Global.isDebugBuildMode() || SharedPrefsUtils.getTools().getBoolean("key_debug_info_show")) {
            debugInfoItem.setVisibility(View.VISIBLE);
        } else {
            debugInfoItem.setVisibility(View.GONE);
        }

        // Needs debugInfoItem to be found first, since it also writes the environment name into
        // that row.
        refreshSettingsState();
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_THEME)) {
            skinSettingItem.setVisibility(View.VISIBLE);
        } else {
            skinSettingItem.setVisibility(View.GONE);
        }

        // Uses the switch value known now and re-reads it in updateDomainSwitch once fetchConfig
        // calls back.
        domainSwitchItem.setVisibility(DomainManager.INSTANCE.getSwitch() ? View.VISIBLE : View.GONE);
        DomainManager.INSTANCE.fetchConfig(this, false, this::updateDomainSwitch);
    }

    /**
     * Click handler for all setting rows, dispatched by view id; ids with no branch are ignored.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.domain_switch) {
            Tip.showDomainSwitch(this);
        } else if (id == R.id.mine_info) {
            if (SingleManager.getUserInfo().isLogin()) {
                UserInfoActivity.start(this);
            } else {
                LoginActivity.start(this);
            }
        } else if (id == R.id.language_switch) {
            showLanguageDialog();
        } else if (id == R.id.quote_color) {
            showQuoteColorDialog();
        } else if (id == R.id.skin_setting) {
            SkinSettingActivity.start(this);
        } else if (id == R.id.quote_setting) {
            QuoteSettingActivity.start(this);
        } else if (id == R.id.message_settings) {
            if (SingleManager.getUserInfo().isLogin()) {
                MessageSettingActivity.start(this);
            } else {
                // When not logged in, login opens first and the message settings screen follows
                // only if login returned RESULT_OK and the user really is logged in.
                startActivityForResult(new Intent(this, LoginActivity.class), new OnActivityResultListener() {
                    @Override
                    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent intent) {
                        if (resultCode == Activity.RESULT_OK && SingleManager.getUserInfo().isLogin()) {
                            MessageSettingActivity.start(SettingsActivity.this);
                        }
                    }
                });
            }
        } else if (id == R.id.clear_cache) {
            showClearCacheDialog();
        } else if (id == R.id.notification_settings) {
            if (SingleManager.getUserInfo().isLogin()) {
                MessageSettingsActivity.start(this);
            } else {
                startActivityForResult(new Intent(this, LoginActivity.class), new OnActivityResultListener() {
                    @Override
                    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent intent) {
                        if (resultCode == Activity.RESULT_OK && SingleManager.getUserInfo().isLogin()) {
                            MessageSettingsActivity.start(SettingsActivity.this);
                        }
                    }
                });
            }
        } else if (id == R.id.debug_info) {
            startActivity(new Intent(this, DebugActivity.class));
        } else if (id == R.id.tvSwitchAccount) {
            // The settings screen closes when the account switch returns RESULT_OK; see
            // onSwitchAccountResult.
            SwitchAccountActivity.startForResult(this, this::onSwitchAccountResult);
        } else if (id == R.id.logout_tv) {
            // Shows a confirm dialog whose confirm action calls onLogoutConfirmed; cancel has no
            // action.
            Tip.showConfirmBuilder(this, "", getString(R.string.exit), getString(R.string.confirm),
                    this::onLogoutConfirmed, getString(R.string.cancel), null, true);
        } else if (id == R.id.textSizeSwitch) {
            startActivity(new Intent(this, TextSizeAdjustActivity.class));
        }
    }

    private void onSwitchAccountResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Ten title taps, each within two seconds of the previous one, flip the debug row's visibility
     * and save the new state. The count keeps growing after ten, so extra taps do not toggle again
     * until the counter resets. Debug builds return at once because the row is always shown there.
     */
    private void handleTitleClick(View v) {
        if (Global.isDebugBuildMode()) {
            return;
        }
        debugClickCount++;
        // Removing the pending reset before posting it again restarts the two-second window on
        // every tap.
        SingleManager.getHandlerTools().removeCallbacksFromUi(resetClickCountTask);
        SingleManager.getHandlerTools().postDelayToUi(resetClickCountTask, 2000);
        if (debugClickCount == DEBUG_CLICK_THRESHOLD) {
            // Flips whatever state is current, so the same gesture both reveals and hides the row;
            // the saved boolean matches the resulting visibility.
            debugInfoItem.setVisibility(debugInfoItem.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            SharedPrefsUtils.getTools().saveBoolean("key_debug_info_show", debugInfoItem.getVisibility() == View.VISIBLE);
        }
    }

    private void resetClickCount() {
        debugClickCount = 0;
    }

    private void refreshSettingsState() {
        if (SingleManager.getUserInfo().isLogin()) {
            // The switch account entry shows for logged-in users unless the
            // SETTING_HIDE_SWITCH_ACCOUNT feature hides it.
            switchAccountText.setVisibility(SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_HIDE_SWITCH_ACCOUNT) ? View.GONE : View.VISIBLE);
            logoutText.setVisibility(View.VISIBLE);
            mineInfoItem.setMessage("");
            mineInfoItem.setVisibility(View.VISIBLE);
        } else {
            // not login
            switchAccountText.setVisibility(View.GONE);
            logoutText.setVisibility(View.GONE);
            // The logged-out branch leaves mineInfoItem's visibility as it is and replaces the
            // message with the not-logged-in text.
            mineInfoItem.setMessageTextColor(ResourceUtils.getColor(R.color.textColorPrimary));
            mineInfoItem.setMessage(getString(R.string.not_login));
        }
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_FONTSIZE)) {
            textSizeItem.setVisibility(View.VISIBLE);
            // Font scale level 3 maps to large and 2 to medium; every other level, including
            // unknown ones, shows standard.
            if (FontScaleWrapper.getCurrentFontScaleLevel() == 3) {
                textSizeItem.setMessage(ResourceUtils.getString(R.string.text_size_for_large));
            } else if (FontScaleWrapper.getCurrentFontScaleLevel() == 2) {
                textSizeItem.setMessage(ResourceUtils.getString(R.string.text_size_for_medium));
            } else {
                textSizeItem.setMessage(ResourceUtils.getString(R.string.text_size_for_standard));
            }
        } else {
            textSizeItem.setVisibility(View.GONE);
        }
        // Skips the environment label until initViews has found the debug row.
        if (debugInfoItem != null) {
            debugInfoItem.setMessage(AppConnEnvMgr.getCurrEnvName());
        }
    }

    private void showLanguageDialog() {
        // With neither simplified Chinese nor English enabled, traditional Chinese is the only
        // choice, so no dialog opens.
        if (!SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.SETTING_LANG_EN, Feature.SETTING_LANG_SIMPLE)) {
            return;
        }
        // Two parallel lists: index i in languageTextArrayList names the language type at index i
        // in languageIdArrayList. Traditional Chinese (type 2) always comes first, then simplified
        // (1) and English (3) if their features are on. With both on, tapping position 2 selects
        // type 3.
        ArrayList<Integer> languageIdArrayList = new ArrayList<>();
        ArrayList<CharSequence> languageTextArrayList = new ArrayList<>();
        languageTextArrayList.add(getString(R.string.traditional_chinese));
        languageIdArrayList.add(2);

        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_LANG_SIMPLE)) {
            languageTextArrayList.add(getString(R.string.simplified_chinese));
            languageIdArrayList.add(1);
        }
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_LANG_EN)) {
            languageTextArrayList.add(getString(R.string.english));
            languageIdArrayList.add(3);
        }
        CharSequence[] languageNameArray = languageTextArrayList.toArray(new CharSequence[]{});
        // Adapter positions are indexes into both lists, so onLanguageSelected turns a tapped row
        // back into a language type.
        languageDialog = Tip.showAdapterDialog(this, "", new LanguageOptionAdapter(languageNameArray, i -> onLanguageSelected(languageIdArrayList, i)), 1,
                Gravity.CENTER, true);
    }

    private void onLanguageSelected(ArrayList<Integer> languageIdArrayList, int i) {
        // changeLanguage returns early when the type matches the current app language, but the
        // dialog is dismissed either way.
        changeLanguage(languageIdArrayList.get(i));
        languageDialog.dismiss();
    }

    /**
     * Lists language names for the dialog; each row's text is clickable, colours the active
     * language differently and hides the divider after the last row.
     */
    class LanguageOptionAdapter extends RecyclerView.Adapter<LanguageOptionAdapter.OptionViewHolder> {

        private CharSequence[] options;
        private OnOptionClickListener listener;

        public LanguageOptionAdapter(CharSequence[] options, OnOptionClickListener optionListener) {
            this.options = options;
            this.listener = optionListener;
        }

        @Override
        public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.language_item, parent, false);
            return new OptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
            bindOption(holder, position);
        }

        @Override
        public int getItemCount() {
            return options.length;
        }

        public void bindOption(OptionViewHolder holder, int position) {
            // Matches by display text against currentLanguage, so highlighting depends on
            // updateLanguageItem having set it from the same string resources.
            if (getCurrentLanguage().equals(options[position].toString())) {
                holder.getTextView().setTextColor(ResourceUtils.getColor(R.color.textColorPrimary));
            } else {
                holder.getTextView().setTextColor(ResourceUtils.getColor(R.color.dark_default_text_color));
            }
            holder.getTextView().setText(options[position]);
            // The bound position is captured in the lambda; the list is fixed while the dialog is
            // open, so it stays valid.
            holder.getTextView().setOnClickListener(v -> onOptionClicked(position, v));
            // Only the last row drops its divider, so no line is drawn under the final option.
            if (position == options.length - 1) {
                holder.getDividerView().setVisibility(View.GONE);
            } else {
                holder.getDividerView().setVisibility(View.VISIBLE);
            }
        }

        private void onOptionClicked(int i, View v) {
            if (listener != null) {
                listener.onOptionClick(i);
            }
        }

        class OptionViewHolder extends RecyclerView.ViewHolder {

            private TextView textView;
            private View dividerView;

            public OptionViewHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.text_tv);
                dividerView = itemView.findViewById(R.id.divider_view);
            }

            public TextView getTextView() {
                return textView;
            }

            public View getDividerView() {
                return dividerView;
            }

        }
    }

    /**
     * Receives the adapter position of the tapped language option.
     */
    public interface OnOptionClickListener {
        void onOptionClick(int position);
    }

    private String getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * Package-level static entry so LineColorObserver can refresh the private quote colour row
     * after a server update.
     */
    static void updateQuoteColorItemOf(SettingsActivity activity) {
        activity.updateQuoteColorItem();
    }

    /**
     * Language type 2 maps to zh_HK, 1 to zh_CN, 3 to en_US; any other type falls back to
     * traditional Chinese. The locale code then selects the display name shown on the row and
     * stored as currentLanguage.
     */
    private void updateLanguageItem() {
        String language = "";
        if (Global.getAppLangType() == 2) {
            language = "zh_HK";
        } else if (Global.getAppLangType() == 1) {
            language = "zh_CN";
        } else if (Global.getAppLangType() == 3) {
            language = "en_US";
        } else {
            language = "zh_HK";
        }
        if ("zh_HK".equals(language)) {
            languageItem.setMessage(getString(R.string.traditional_chinese));
            currentLanguage = getString(R.string.traditional_chinese);
        } else if ("zh_CN".equals(language)) {
            languageItem.setMessage(getString(R.string.simplified_chinese));
            currentLanguage = getString(R.string.simplified_chinese);
        } else if ("en_US".equals(language)) {
            languageItem.setMessage(getString(R.string.english));
            currentLanguage = getString(R.string.english);
        } else {
            languageItem.setMessage(getString(R.string.traditional_chinese));
            currentLanguage = getString(R.string.traditional_chinese);
        }
        // The arrow is shown only when the language dialog can actually open, using the same
        // feature check as showLanguageDialog.
        boolean check = SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.SETTING_LANG_EN, Feature.SETTING_LANG_SIMPLE);
        languageItem.getRightIcon().setVisibility(check ? View.VISIBLE : View.GONE);
    }

    private void updateQuoteColorItem() {
        final int mLineColorHk = SingleManager.getUserInfo().getLineColorHk();
        // Colour mode 1 means red for rise and green for fall; every other value, including 0, is
        // treated as green for rise.
        final int id = mLineColorHk == 1 ? R.drawable.ic_red_green : R.drawable.ic_green_red;
        quoteColorItem.setMessage(mLineColorHk == 1 ? getString(R.string.red_rise_and_fall_green) : getString(R.string.green_rise_and_fall_red));
        final Drawable d = getDrawable(id);
        if (d != null) {
            // The drawable gets fixed 16×20 dp bounds because setCompoundDrawables, unlike the
            // intrinsic-bounds variant, draws nothing without them.
            d.setBounds(0, 0, UIUtil.dip2px(16), UIUtil.dip2px(20));
        }
        quoteColorItem.getMessageTv().setCompoundDrawables(d, null, null, null);
    }

    /**
     * Callback from DomainManager.fetchConfig that re-reads the switch flag once the config has
     * been fetched; typed to return Unit to match the Kotlin callback.
     */
    private Unit updateDomainSwitch() {
        domainSwitchItem.setVisibility(DomainManager.INSTANCE.getSwitch()? View.VISIBLE : View.GONE);
        return null;
    }

    private void showQuoteColorDialog() {
        // Option order matches the colour codes: index 0 is green for rise (code 0) and index 1 is
        // red for rise (code 1), so the dialog index is used directly as the new colour value.
        final CharSequence[] array = new CharSequence[]{getString(R.string.green_rise_and_fall_red), getString(R.string.red_rise_and_fall_green)};
        Tip.showQuoteColorDialog(this, array, quoteColorItem.getMessageTv().getText(), true,
                Gravity.CENTER, 0, this::onQuoteColorSelected);
    }

    /**
     * The dialog index doubles as the new line colour value. For example, choosing index 1 while
     * the stored colour is 0 changes it to red for rise; choosing the value already stored does
     * nothing.
     */
    private void onQuoteColorSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (which == SingleManager.getUserInfo().getLineColorHk()) {
            return;
        }
        // Guests only keep the colour locally; logged-in users save it on the server first and
        // LineColorObserver applies it only after success.
        if (!SingleManager.getUserInfo().isLogin()) {
            SingleManager.getUserInfo().setLineColorHk(which);
            updateQuoteColorItem();
            SingleManager.getRxBus().post(new LineColorChangedEvent(SingleManager.getUserInfo().getLineColorHk()));
        } else {
            UserConfigRequest req = new UserConfigRequest();
            req.setLineColorHk(which);
            userLoader.modifyUserConfig(req)
                    .compose(bindToLifecycle())
                    .compose(new WithLoading<>(this))
                    .subscribe(new LineColorObserver(this, which));
        }
    }

    private void updateQuoteModeItem() {
        // With no saved choice, the default is the traditional quote mode, except for the two
        // listed organization app types, which default to standard.
        if (SharedPrefsUtils.getTools().getBoolean("key_user_quote_type",
                (Global.getAppType() != Organization.FUCHANG.getAppType() && Global.getAppType() != Organization.FUCHANG_HS.getAppType()))) {
            quoteSettingItem.setMessage(ResourceUtils.getString(R.string.quote_traditional));
        } else {
            quoteSettingItem.setMessage(ResourceUtils.getString(R.string.quote_standard));
        }
    }

    /**
     * The user info is cleared and the rows refreshed whether the logout call succeeds or fails,
     * so the screen always ends up logged out.
     */
    private void logout2() {
        new UserLoader().logout()
                .compose(new WithLoading<>(this, getString(R.string.logouting)))
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        SingleManager.getUserInfo().clearUserInfo();
                        refreshSettingsState();
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        SingleManager.getUserInfo().clearUserInfo();
                        refreshSettingsState();
                    }
                });
    }

    private void showClearCacheDialog() {
        Tip.showCenteredMessageDialog(this,
                getString(R.string.clear_cache_confirm), getString(R.string.ok), this::onClearCacheConfirmed,
                getString(R.string.cancel), null);
    }

    /**
     * Runs after the user confirms the centred clear-cache dialog.
     */
    private void onClearCacheConfirmed() {
        clearCache();
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // Deletes the image cache and the listed directories on a single background thread,
        // keeping file I/O off the UI thread, then shows a success toast.
        SingleManager.getThreadPool().executeInSingle(new Runnable(){
            @Override
            public void run() {
                ImageLoader.clearCache(SettingsActivity.this);
                FileUtils.clearDirectory(UpgradeDownloader.getUpdateDirPath());
                FileUtils.clearDirectory(Global.DOWNLOAD_DIR);
                FileUtils.clearDirectory(Global.APP_DIR + "settle/");
                FileUtils.clearDirectory(Global.NATIVE_CAMERA_CACHE);
                FileUtils.clearDirectory(WebConfig.PATH_ROOT);
                Tip.showToastResId(R.string.clear_cache_success);
            }
        });
    }

    /**
     * Guest login starts right after the logout request is sent, without waiting for the logout
     * response.
     */
    private void onLogoutConfirmed() {
        logout2();
        UserUtil.autoGuestLogin();
    }

    /**
     * 主动更换语言
     */
    private void changeLanguage(int language) {
        // Choosing the active language type does nothing; no request is sent and the screen stays
        // open.
        if (language == Global.getAppLangType()) {
            return;
        }
        String currentLanguage = "";
        // Type 1 maps to zh_CN and 2 to zh_HK; any other value, in practice 3, maps to en_US.
        if (language == 1) {
            currentLanguage = "zh_CN";
        } else if (language == 2) {
            currentLanguage = "zh_HK";
        } else {
            currentLanguage = "en_US";
        }
        final String mNewLanguage = currentLanguage;
        final int mLanguage = language;
        // Logged in, the choice goes to the server, and doFinally applies it locally when the
        // request completes or fails, so the language changes even if the server call fails.
        // Logged out, it is saved locally at once.
        if (SingleManager.getUserInfo().isLogin()) {
            UserConfigRequest req = new UserConfigRequest();
            req.setLanguageHk(language);
            userLoader.modifyUserConfig(req)
                    .compose(bindToLifecycle())
                    .compose(new WithLoading<>(this))
                    .doFinally(() -> applyLanguageChange(mNewLanguage, mLanguage))
                    .subscribe(new ResponseObserver<BaseResponse>() {

                        // Empty on purpose: all local work happens in doFinally.
                        @Override
                        public void onNext(BaseResponse baseResponse) {
                        }
                    });
        } else {
            // Same steps as applyLanguageChange, except that finish() runs before the event is
            // posted.
            CacheHelper.getInstance().setLanguage(mNewLanguage);
            SingleManager.getUserInfo().setLanguageHk(mLanguage);
            LocalLanguageManage.saveSelectLanguage(this, mLanguage);
            finish();
            SingleManager.getRxBus().post(new LanguageChangeEvent(mLanguage));
        }
    }

    /**
     * Sets the cache language, user info and saved locale, then broadcasts the change before
     * closing this screen.
     */
    private void applyLanguageChange(String language, int languageType) {
        CacheHelper.getInstance().setLanguage(language);
        SingleManager.getUserInfo().setLanguageHk(languageType);
        LocalLanguageManage.saveSelectLanguage(this, languageType);
        SingleManager.getRxBus().post(new LanguageChangeEvent(languageType));
        finish();
    }

    private void updateSkinItem() {
        int skinMode = SkinUtil.getSkinMode();
        // Skin mode 2 follows the system, 1 is night, and any other value shows the light skin.
        if (skinMode == 2) {
            skinSettingItem.setMessage(ResourceUtils.getString(R.string.follow_system));
        } else if (skinMode == 1) {
            skinSettingItem.setMessage(ResourceUtils.getString(R.string.night_skin));
        } else {
            skinSettingItem.setMessage(ResourceUtils.getString(R.string.white_skin));
        }
    }

    /**
     * Saves the toggle straight away; no server call is made.
     */
    private static void onSmartSortChanged(CompoundButton buttonView, boolean isChecked) {
        SingleManager.getOptStockManager().setSmartSort(isChecked);
    }
}
