/*
 * Hosts the monitor screen in a single fragment container and supplies it with its starting state.
 * getBundleData reads the default tab and option-hold sub-tab from the launching intent, and
 * onCreate sets up the title bar and adds MonitorMainFrag. The title bar's right view opens the
 * push settings screen, and its right image opens a web introduction page. The MonitorElfView
 * getters expose the two tab values and one shared MonitorElfBean, which setMessage writes into.
 */
package com.fentalor.stock.module.quote.monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.api.bean.MonitorElfBean;
import com.fentalor.stock.module.quote.monitor.fragment.MonitorMainFrag;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;

import contract.MonitorElfView;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import com.jakewharton.rxbinding4.view.RxView;

import observer.ResponseObserver;

public class MonitorElfActivity extends BaseActivity implements MonitorElfView {
    private TitleBar titleBar;
    private int defaultTab;
    private int defaultOptHoldSubTab;
    /**
     * Created with the activity, so getMonitorBean never returns null, and setMessage changes this
     * same instance rather than replacing it.
     */
    private MonitorElfBean monitorBean = new MonitorElfBean();

    /**
     * Only "default_tab" is put here, so a launch through start leaves the option-hold sub-tab at
     * its default of 0.
     */
    public static void start(Context context, int tab) {
        Intent intent = new Intent(context, MonitorElfActivity.class);
        intent.putExtra("default_tab", tab);
        context.startActivity(intent);
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        // throttleFirst keeps the first tap and drops any others within 500 ms, so a quick double
        // tap opens the settings screen once.
        RxView.clicks(titleBar.getRightView()).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        // RxView click streams emit Unit, so the untyped callback casts and
                        // forwards to the typed handler.
                        onClickEvent((Unit) o);
                    }

                    public void onClickEvent(Unit event) {
                        super.onNext(event);
                        startActivity(new Intent(MonitorElfActivity.this, MonitorPushSettingActivity.class));
                    }
                });
        ImageView titleRightImageView = titleBar.getTitleRightImageView();
        titleRightImageView.setImageResource(R.drawable.ic_notice_dark);
        titleRightImageView.setOnClickListener(this::openIntroduction);
    }

    private void openIntroduction(View view) {
        CommonWebViewActivity
                .start(this, "", HttpDomainPath.buildWebUrl("/smart/smart/introduction-page.html#/stare-trend"));
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        // A missing extra falls back to 0 for both values.
        defaultTab = getIntent().getIntExtra("default_tab", 0);
        defaultOptHoldSubTab = getIntent().getIntExtra("default_opt_hold_sub_tab", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_monitorelf_layout;
    }

    @Override public MonitorElfBean getMonitorBean() {
        return monitorBean;
    }

    @Override
    public int getDefaultTab() {
        return defaultTab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // one only on a fresh start keeps a second MonitorMainFrag from stacking in the container;
        // commitAllowingStateLoss lets the commit proceed even if state was already saved.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new MonitorMainFrag()).commitAllowingStateLoss();
        }
    }

    @Override
    public int getDefaultOptHoldSubTab() {
        return defaultOptHoldSubTab;
    }

    @Override public void setMessage(String message) {
        monitorBean.setMessage(message);
    }
}
