/*
 * Runs an initial settings screen where the user picks the rise/fall colour convention for price
 * lines, the quote display style, the white or night skin and smart sorting, then continues into
 * the main screen. Each setting has an init step that finds its view, fills its label from stored
 * state and attaches a click handler that opens a bottom dialog. Every change writes the state
 * first and then calls the matching refresh or update method to redraw the label. The colour
 * choice is saved on the server when the user is logged in and locally otherwise, and either way a
 * LineColorChangedEvent is posted on the shared bus. Confirming and pressing back both open the
 * account web page and hand the launching intent's data and extras to MainActivity before
 * finishing.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.UserConfigRequest;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.SkinUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;

import feature.FeatureFlags;

import event.LineColorChangedEvent;

import skin.SkinLoader;

import skinlistener.SkinLoadListener;

import observer.ResponseObserver;

public class InitSettingActivity extends BaseActivity {
    private CommonNextItemView themeSettingItem;
    private CommonNextItemView quoteSettingItem;
    private TextView tvColor;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_init;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        // The three init calls each assign their view field before refreshing it, so the refresh
        // methods cannot run earlier; refreshLineColorView in particular reads tvColor, which
        // onSkinChanged also uses.
        initLineColorView();
        initQuoteSetting();
        initThemeSetting();
        // Same two steps as onBackPressed, so both ways out of the screen behave alike.
        findViewById(R.id.btn_confirm).setOnClickListener(
                v -> {
                    UserUtil.openAccountWeb(this);
                    openMainActivity();
                }
        );
        SwitchCompat smartSortSwitch = findViewById(R.id.smart_sort_switch);
        // The stored value is applied before the listener is attached, so this initial setChecked
        // does not echo back into setSmartSort; only later toggles by the user write it.
        smartSortSwitch.setChecked(SingleManager.getOptStockManager().isSmartSort());
        smartSortSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                SingleManager.getOptStockManager().setSmartSort(isChecked)
        );
    }

    private void initQuoteSetting() {
        quoteSettingItem = findViewById(R.id.quote_setting);
        refreshQuoteSetting();
        quoteSettingItem.setOnClickListener(v -> showQuoteDialog());
    }

    private void initThemeSetting() {
        themeSettingItem = findViewById(R.id.theme_setting);
        updateThemeSetting();
        themeSettingItem.setOnClickListener(v -> showThemeDialog());
    }

    private void initLineColorView() {
        tvColor = findViewById(R.id.tv_color);
        refreshLineColorView();
        tvColor.setOnClickListener(view -> showLineColorDialog());
    }

    @Override
    protected void onSkinChanged(boolean skinChanged) {
        refreshLineColorView();
        UIUtil.setStatusBarColor(this,
                ResourceUtils.getColor(R.color.colorForeground));
        if (!skinChanged) {
            UIUtil.lightMode(this);
        } else {
            UIUtil.darkMode(this);
        }
    }

    private void showLineColorDialog() {

        // The two options are listed in the order of the stored value, index 0 green-rise/red-fall
        // and index 1 red-rise/green-fall, so the tapped position is stored directly as the line
        // colour; the current label text is passed as the current choice.
        Tip.showQuoteColorDialog(InitSettingActivity.this,
                new CharSequence[]{getString(R.string.green_rise_and_fall_red)
                        , getString(R.string.red_rise_and_fall_green)},
                tvColor.getText(), true, Gravity.BOTTOM,
                UIUtil.dip2px(60), (dialog, itemView, position, text) -> {
                    // Picking the value already in effect does nothing: no request is sent and no
                    // event is posted.
                    if (position == SingleManager.getUserInfo().getLineColorHk()) {
                        return;
                    }
                    // Logged-out users only get the local change: store the position, redraw the
                    // label, then notify listeners with the new value.
                    if (!SingleManager.getUserInfo().isLogin()) {
                        SingleManager.getUserInfo().setLineColorHk(position);
                        refreshLineColorView();
                        SingleManager.getRxBus().post(new LineColorChangedEvent(
                                SingleManager.getUserInfo().getLineColorHk()));
                        return;
                    }
                    // Logged-in users save through the server; the local value, label and event
                    // change only after a successful response, so a failed save keeps the old
                    // colour and shows the server message.
                    UserConfigRequest userConfigRequest = new UserConfigRequest();
                    userConfigRequest.setLineColorHk(position);
                    new UserLoader()
                            .modifyUserConfig(userConfigRequest)
                            .compose(bindToLifecycle())
                            .compose(new WithLoading(this))
                            .subscribe(
                                    new ResponseObserver<BaseResponse>() {
                                        @Override
                                        public void onNext(BaseResponse response) {
                                            if (response.isSuccess()) {
                                                SingleManager.getUserInfo()
                                                        .setLineColorHk(position);
                                                InitSettingActivity.this.refreshLineColorView();
                                                SingleManager.getRxBus().post(new LineColorChangedEvent(
                                                        SingleManager.getUserInfo().getLineColorHk()));
                                            } else {
                                                Tip.showShortToast(response.getMsg());
                                            }
                                        }
                                    });

                });
    }

    private void refreshLineColorView() {
        // Any stored value other than 1 falls back to the green-rise/red-fall icon and text; for
        // example 0 gives ic_green_red and 1 gives ic_red_green.
        int quoteLeft = R.drawable.ic_green_red;
        if (SingleManager.getUserInfo().getLineColorHk() == 1) {
            quoteLeft = R.drawable.ic_red_green;
            tvColor.setText(getString(R.string.red_rise_and_fall_green));
        } else {
            tvColor.setText(getString(R.string.green_rise_and_fall_red));
        }
        Drawable leftDrawable = ResourceUtils.getDrawable(quoteLeft);
        Drawable rightDrawable = ResourceUtils.getDrawable(R.drawable.ic_arrow_item_right);
        // setCompoundDrawables draws each drawable within bounds already set on it, so the left
        // icon is fixed at 12x16 dip and the arrow keeps its intrinsic size; if either lookup
        // returns null, neither gets bounds.
        if (leftDrawable != null && rightDrawable != null) {
            leftDrawable.setBounds(
                    0, 0, UIUtil.dip2px(12), UIUtil.dip2px(16));

            rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(),
                    rightDrawable.getIntrinsicHeight());
        }
        tvColor.setCompoundDrawables(leftDrawable, null, rightDrawable, null);
    }

    @Override
    public void onBackPressed() {
        UserUtil.openAccountWeb(this);
        openMainActivity();
    }

    /**
     * Forwards the data URI and every extra of the intent that started this screen, so whatever it
     * was launched with reaches MainActivity; finish then drops this screen from the back stack.
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        Intent originoal = getIntent();
        if (originoal != null) {
            intent.setData(originoal.getData());
            Bundle bundle = originoal.getExtras();
            if(bundle != null) {
                intent.putExtras(bundle);
            }
        }
        startActivity(intent);
        this.finish();
    }

    private void updateThemeSetting() {
        // Skin mode 1 is shown as the night skin and any other value as the white skin.
        if (SkinUtil.getSkinMode() == 1) {
            themeSettingItem.setMessage(ResourceUtils.getString(R.string.night_skin));
        } else {
            themeSettingItem.setMessage(ResourceUtils.getString(R.string.white_skin));
        }
    }

    private void refreshQuoteSetting() {
        // true means traditional quotes. With nothing stored, the default is traditional unless
        // the app type matches either of the two organizations tested here; showQuoteDialog
        // repeats this default, and the two must stay equal or the label and dialog would
        // disagree.
        if (SharedPrefsUtils.getTools().getBoolean("key_user_quote_type",
                Global.getAppType() != Organization.FUCHANG.getAppType()
                        && Global.getAppType() != Organization.FUCHANG_HS.getAppType())) {
            quoteSettingItem.setMessage(ResourceUtils.getString(R.string.quote_traditional));
        } else {
            quoteSettingItem.setMessage(ResourceUtils.getString(R.string.quote_standard));
        }
    }

    private void showQuoteDialog() {
        // The offset is 60 dip as a fraction of the window height; the 1.0f makes the division
        // floating point, so for example 180 px over a 2400 px window gives 0.075 instead of
        // integer 0.
        YXDialog dialog = YXDialog.newBuilder(this)
                .layout(R.layout.quote_setting_dialog)
                .gravity(Gravity.BOTTOM)
                .offsetRatio(UIUtil.dip2px(60) * 1.0f / UIUtil.getWindowScreenHeight(this))
                .cancelable(true)
                .create();

        View viewTraditional = dialog.findViewById(R.id.view_traditional);
        View viewStandard = dialog.findViewById(R.id.view_standard);


        boolean isTraditional = SharedPrefsUtils.getTools().getBoolean(
                "key_user_quote_type", (Global.getAppType() != Organization.FUCHANG.getAppType()
                        && Global.getAppType() != Organization.FUCHANG_HS.getAppType()));

        // Only the indicator for the style currently in effect is visible.
        if (isTraditional) {
            viewTraditional.setVisibility(View.VISIBLE);
            viewStandard.setVisibility(View.GONE);
        } else {
            viewTraditional.setVisibility(View.GONE);
            viewStandard.setVisibility(View.VISIBLE);

        }


        // Each choice saves its flag, redraws the screen label and closes the dialog; the saved
        // flag is what refreshQuoteSetting reads back.
        dialog.findViewById(R.id.ic_quote_standard).setOnClickListener(
                view -> {
                    SharedPrefsUtils.getTools().saveBoolean(
                            "key_user_quote_type",
                            false
                    );
                    refreshQuoteSetting();
                    dialog.dismiss();
                }
        );
        dialog.findViewById(R.id.iv_quote_traditional).setOnClickListener(
                view -> {
                    SharedPrefsUtils.getTools().saveBoolean(
                            "key_user_quote_type",
                            true
                    );
                    refreshQuoteSetting();
                    dialog.dismiss();
                }
        );
        dialog.show();
    }

    private void showThemeDialog() {
        YXDialog dialog = YXDialog.newBuilder(this)
                .layout(R.layout.theme_setting_dialog)
                .gravity(Gravity.BOTTOM)
                .offsetRatio(UIUtil.dip2px(60) * 1.0f / UIUtil.getWindowScreenHeight(this))
                .cancelable(true)
                .create();

        ImageView whiteSkinIv = dialog.findViewById(R.id.white_skin_iv);
        ImageView nightSkinIv = dialog.findViewById(R.id.night_skin_iv);

        // Marks the current skin with its selected icon, using the same mode-1-is-night rule as
        // updateThemeSetting.
        if (SkinUtil.getSkinMode() == 1) {
            nightSkinIv.setImageResource(R.drawable.ic_night_skin_selected);
        } else {
            whiteSkinIv.setImageResource(R.drawable.ic_white_skin_selected);
        }
        whiteSkinIv.setOnClickListener(
                view -> {
                    // With the night-skin-package flag on, choosing white only saves mode 0 and
                    // updates the label; with it off, loadSkin loads an empty skin path and on
                    // success saves mode 0 and switches the status bar to light mode.
                    if (FeatureFlags.getInstance().isNightSkinPackage()) {
                        SkinUtil.saveSkinMode(0);
                        updateThemeSetting();
                    } else {
                        loadSkin("", 1, -1,
                                0);
                    }
                    dialog.dismiss();
                }
        );
        nightSkinIv.setOnClickListener(
                view -> {
                    // Mirror of the white choice with the flag test inverted: with the flag off
                    // only mode 1 is saved, with it on night.skin is loaded and on success mode 1
                    // is saved and the status bar goes dark.
                    if (!FeatureFlags.getInstance().isNightSkinPackage()) {
                        SkinUtil.saveSkinMode(1);
                        updateThemeSetting();
                    } else {
                        loadSkin("night.skin", 0, 0, 1);
                    }
                    dialog.dismiss();
                }
        );
        dialog.show();
    }

    // skinMode 0 switches the status bar to dark mode once the skin is loaded
    private void loadSkin(String hkSkinPath, int skinMode, int twSkinType, int saveSkinMode) {
        // twSkinType goes to SkinLoader unchanged; saveSkinMode is stored only in onSuccess, so a
        // failed load keeps the previous mode and label and is only logged.
        SkinLoader.getInstance().load(hkSkinPath,
                new SkinLoadListener() {
                    @Override
                    public void onStart() {
                        YXLog.i(TAG, "load skin start.");
                    }

                    @Override
                    public void onSuccess() {
                        YXLog.i(TAG, "load skin success.");
                        SkinUtil.saveSkinMode(saveSkinMode);
                        updateThemeSetting();
                        InitSettingActivity.this.onSkinChanged(
                                skinMode == 0);
                    }

                    @Override
                    public void onFailed(String errMsg) {
                        YXLog.e(TAG, "load skin failed: " + errMsg);
                    }
                }, twSkinType);
    }
}
