/*
 * Fetches the user's login devices each time the screen resumes and rebuilds the container with
 * one tappable row per device. The request is tied to the lifecycle and shows a loading indicator.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.widget.LinearLayout;

import com.fentalor.stock.R;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.LoginDeviceInfoResponse;
import com.yx.basic.model.http.api.user.response.LoginDeviceInfoResponse.TokenRespV0Model;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * The devices the user is logged in on, each with its last login; a tap opens its details
 * (LoginDeviceDetailActivity), and the list is loaded again on every return.
 */
public class LoginDeviceManagementActivity extends BaseActivity {

    private LinearLayout container;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_option_list;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(getString(R.string.login_devices));
        container = findViewById(R.id.option_container);
    }

    @Override
    protected void onResume() {
        // Loading here rather than once at creation means a change made on the detail screen shows
        // on return.
        super.onResume();
        new UserLoader().getLoginDevices()
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse<LoginDeviceInfoResponse>>() {
                    @Override
                    public void onNext(BaseResponse<LoginDeviceInfoResponse> response) {
                        // Only a successful response reaches showDevices, so a failure keeps the
                        // rows already shown.
                        if (response.isSuccess()) {
                            showDevices(response.getData());
                        }
                    }
                });
    }

    private void showDevices(LoginDeviceInfoResponse devices) {
        // Clearing first keeps each reload from adding duplicate rows.
        container.removeAllViews();
        for (TokenRespV0Model device : devices.getList()) {
            CommonNextItemView item = new CommonNextItemView(this, null);
            item.setTitle(device.getDeviceName());
            item.setMessage(device.getLoginTime());
            item.setOnClickListener(v -> startActivity(new Intent(this, LoginDeviceDetailActivity.class)
                    .putExtra("DEVICE_MODE", device)));
            container.addView(item);
        }
    }
}
