/*
 * Runs the launch screen: once the configs are refreshed, it either opens the next screen at once
 * or first shows the cached ad. The next screen is reached only through openNext, which can be
 * triggered by the refresh callback, the ad timer or an ad tap; the opened flag lets only the
 * first of these start an activity. onDestroy sets that flag too, so a callback that arrives later
 * starts nothing.
 */
package com.fentalor.stock.enter;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.InitSettingActivity;
import com.fentalor.stock.utils.AppConfigManager;
import com.fentalor.stock.utils.MarketUtils;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.ratels.pakmanage.Downloader;
import com.yx.basic.common.ratels.pakmanage.Updater;
import com.yx.basic.model.http.api.user.response.AdvertisementData;
import com.yx.basic.utils.SharedPrefsUtils;

import java.io.File;

import app.splash.SplashAdManager;

/**
 * The launch screen. It refreshes the configs (3 s at most) and, when the offline web packages are
 * on, brings them up to date; it shows the cached splash ad once a day
 * while the ad is in its period (a tap follows its jump), refreshes the ad cache, then opens the
 * first-run settings on the first start, else the main screen, with the launch intent's data and
 * extras.
 */
public class SplashActivity extends BaseActivity {

    private static final String KEY_INIT_SETTING_SHOWN = "key_init_setting_shown";
    /**
     * The number of milliseconds the ad stays on screen before the next screen opens on its own.
     */
    private static final long AD_MILLIS = 3000;

    /**
     * One instance is kept so that removeCallbacks can cancel the exact Runnable that postDelayed
     * queued; a fresh method reference would not match it.
     */
    private final Runnable openNext = this::openNext;
    private boolean opened;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        // The callback is moved onto the UI thread because onConfigsRefreshed touches views.
        AppConfigManager.INSTANCE.refreshConfigs(() -> runOnUiThread(this::onConfigsRefreshed));
        if (Global.isRatelsOpen()) {
            Updater updater = new Updater();
            updater.setDownloader(new Downloader());
            updater.checkUpdate();
        }
    }

    private void onConfigsRefreshed() {
        AdvertisementData.Data ad = SplashAdManager.getSavedSplashData();
        File image = SplashAdManager.getSplashImageFile(this);
        // All four must hold: a saved ad, its image file on disk, isSplashInPeriod returning true,
        // and no showing yet today.
        boolean show = ad != null && image.exists() && SplashAdManager.isSplashInPeriod()
                && !SplashAdManager.isSplashShownToday();
        // This is called before the branch, so the ad cache is refreshed whether or not an ad is
        // shown now.
        SplashAdManager.subscribeSplashAd(getApplicationContext());
        if (!show) {
            openNext();
            return;
        }
        // The ad is marked before it is displayed, so a second launch on the same day fails the
        // check above.
        SplashAdManager.markSplashShown();
        ImageView adView = findViewById(R.id.iv_splash);
        adView.setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
        adView.setVisibility(View.VISIBLE);
        adView.setOnClickListener(v -> {
            // The pending timer is cancelled first. For example, a tap at 1200 ms opens the next
            // screen at that moment, and the 3000 ms timer never fires.
            adView.removeCallbacks(openNext);
            openNext();
            MarketUtils.handleBanner(this, ad.getJumpType(), ad.getJumpUrl(), "", TAG);
        });
        adView.postDelayed(openNext, AD_MILLIS);
    }

    @Override
    protected void onDestroy() {
        opened = true;
        View adView = findViewById(R.id.iv_splash);
        if (adView != null) {
            adView.removeCallbacks(openNext);
        }
        super.onDestroy();
    }

    private void openNext() {
        if (opened) {
            return;
        }
        opened = true;
        // A missing key reads as false, so the very first launch counts as a first start. The flag
        // is saved before the activity starts, so every later launch goes to MainActivity.
        boolean firstStart = !SharedPrefsUtils.getTools().getBoolean(KEY_INIT_SETTING_SHOWN, false);
        if (firstStart) {
            SharedPrefsUtils.getTools().saveBoolean(KEY_INIT_SETTING_SHOWN, true);
        }
        Intent intent = new Intent(this, firstStart ? InitSettingActivity.class : MainActivity.class);
        intent.setData(getIntent().getData());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
    }
}
