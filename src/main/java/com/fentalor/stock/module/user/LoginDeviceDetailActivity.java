/*
 * Shows one login device passed in as a parcelable extra, with its name, device info and a list of
 * login records fetched from the server each time the screen resumes. Fetched records replace the
 * list, are sorted newest first by parsing their time strings, and are inflated into rows under
 * loginHistoryView. Renaming through DeviceNameModificationActivity is offered only when the shown
 * device is this phone. Logging the device out goes through a confirm dialog and a kickout
 * request, and on success returns RESULT_OK to the caller and finishes.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.DeviceLoginBlogResponse;
import com.yx.basic.model.http.api.user.response.DeviceLoginBlogResponse.DeviceLoginDetailModel;
import com.yx.basic.model.http.api.user.response.LoginDeviceInfoResponse.TokenRespV0Model;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import observer.ResponseObserver;

public class LoginDeviceDetailActivity extends BaseActivity {

    private TokenRespV0Model deviceModel;
    private LinearLayout loginHistoryView;
    private TextView nameView;
    private TextView deviceInfoView;
    private ImageView arrowView;
    /**
     * Starts empty and is replaced wholesale by each successful log fetch.
     */
    private List<DeviceLoginDetailModel> records = new ArrayList<>();
    private UserLoader userLoader = new UserLoader();

    private void sortRecordsByTime() {
        // A new formatter per sort keeps the instance local to this comparator.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Collections.sort(records, (d0, d1) -> {
            // A missing time on either side is treated as a tie.
            if (d0.getCreateTime() == null || d1.getCreateTime() == null) {
                return 0;
            }
            Date date0 = null;
            try {
                // A time that fails to parse puts its record after the other one: 1 when the left
                // side fails, -1 when the right side fails.
                date0 = sdf.parse(d0.getCreateTime());
            } catch (ParseException e) {
                return 1;
            }

            Date date1 = null;
            try {
                date1 = sdf.parse(d1.getCreateTime());
            } catch (ParseException e) {
                return -1;
            }
            // Reversed comparison gives newest first: if d1 parses later than d0 the result is
            // positive and d1 is placed ahead.
            return date1.compareTo(date0);
        });
    }

    private void initView() {
        // Old rows are cleared first, so a reload on resume does not append duplicates.
        loginHistoryView.removeAllViews();
        for (int i = 0; i < records.size(); i++) {
            DeviceLoginDetailModel record = records.get(i);
            // Only the final row is flagged, so every row but the last keeps its divider.
            loginHistoryView.addView(createRecordItem(
                    i == records.size() - 1,
                    record.getCreateTime(),
                    record.getIpDetails()
            ));
        }
    }

    private View createRecordItem(boolean isLast, String time, String place) {
        // Each row comes from the same item layout; its record section is made visible and filled
        // with the creation time and the IP details text as the place.
        View item = getLayoutInflater().inflate(R.layout.login_device_detail_item, null);
        if (isLast) {
            item.findViewById(R.id.other_record_divider).setVisibility(View.GONE);
        }
        item.findViewById(R.id.other_record).setVisibility(View.VISIBLE);
        ((TextView) item.findViewById(R.id.other_record_time)).setText(time);
        ((TextView) item.findViewById(R.id.other_record_place)).setText(place);
        return item;
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();
        // onCreate dereferences deviceModel, so this assignment has to happen before that view
        // setup; a missing extra leaves it null.
        this.deviceModel = getIntent().getParcelableExtra("DEVICE_MODE");
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.name) {
            // Renaming is limited to this phone's own device, matching the arrow shown in
            // onCreate.
            if (!isCurrentDevice(deviceModel.getDeviceID())) {
                return;
            }
            Intent intent = new Intent(this, DeviceNameModificationActivity.class);
            intent.putExtra("device_id", deviceModel.getDeviceID());
            intent.putExtra("device_name", nameView.getText().toString());
            // On RESULT_OK the returned name updates both the model and the label; any other
            // result keeps the old name.
            startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
                if (resultCode == RESULT_OK) {
                    deviceModel.setDeviceName(data.getStringExtra("device_name"));
                    nameView.setText(deviceModel.getDeviceName());
                }
            });
        } else if (id == R.id.logout_this_device) {
            confirmLogoutDevice();
        }
    }

    private void confirmLogoutDevice() {
        Tip.showConfirmBuilder(this,
                "",
                getString(R.string.logout_device_name_confirmation),
                getString(R.string.confirm),
                new Tip.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        userLoader.kickoutToken(deviceModel.getDeviceID())
                                .compose(new WithLoading(LoginDeviceDetailActivity.this))
                                .subscribe(new ResponseObserver<BaseResponse>() {
                                    public void onNext(BaseResponse baseResponse) {
                                        super.onNext(baseResponse);
                                        if (baseResponse.isSuccess()) {
                                            // -1 is the value of Activity.RESULT_OK, telling the
                                            // caller the device was logged out.
                                            LoginDeviceDetailActivity.this.setResult(-1);
                                            LoginDeviceDetailActivity.this.finish();
                                        } else {
                                            // On failure the screen stays open and the server
                                            // message appears in a one-button dialog.
                                            Tip.showConfirmBuilder(LoginDeviceDetailActivity.this,
                                                    "",
                                                    baseResponse.getMsg(),
                                                    LoginDeviceDetailActivity.this.getString(R.string.i_know),
                                                    null,
                                                    null,
                                                    null, true);
                                        }
                                    }
                                });
                    }
                }, getString(R.string.cancel), null, false
        );
    }

    private boolean isCurrentDevice(String currentDeviceId) {
        // equals returns false for a null argument, so a model without a device id counts as
        // another device.
        return AppUtils.getDeviceId(this).equals(currentDeviceId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_device_detail);
        loginHistoryView = findViewById(R.id.login_history);
        nameView = findViewById(R.id.name);
        deviceInfoView = findViewById(R.id.model);
        arrowView = findViewById(R.id.arrow_iv);

        nameView.setText(deviceModel.getDeviceName());
        deviceInfoView.setText(deviceModel.getDeviceInfo());

        // The arrow is shown under the same condition that allows renaming in onClick.
        arrowView.setVisibility(isCurrentDevice(deviceModel.getDeviceID()) ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list after returning from the rename
        // screen.
        loadLoginLogs();
    }

    private void loadLoginLogs() {
        userLoader.getListLoginLog(deviceModel.getDeviceID())
                .compose(bindToLifecycle())
                .compose(new WithLoading(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // A failed response shows its message and keeps the current rows; a
                        // successful one without a list also leaves them unchanged.
                        DeviceLoginBlogResponse data = (DeviceLoginBlogResponse) response.getData();
                        if (!response.isSuccess()) {
                            Tip.showShortToast(response.getMsg());
                            return;
                        }
                        if (data == null || data.getList() == null) {
                            return;
                        }
                        // The fetched list replaces records before sorting, so the sort orders
                        // that list in place and initView rebuilds every row from it.
                        LoginDeviceDetailActivity.this
                                .records = data.getList();

                        LoginDeviceDetailActivity.this.sortRecordsByTime();
                        LoginDeviceDetailActivity.this.initView();
                    }
                });
    }
}
