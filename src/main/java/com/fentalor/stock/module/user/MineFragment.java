/*
 * Builds the Me tab from fragment_mine. It wires each row to its screen, then shows either the
 * login entry or the user block depending on login state. refreshUser reads the shared UserInfo
 * and toggles the views. It runs once at setup and again on every UserChangeEvent from the Rx bus,
 * so logging in or out elsewhere updates the tab while the fragment lives.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.UserManager;
import com.yx.basic.common.rx.NextObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * The Me tab (tab 4): the login entry, or the user's nickname and masked phone, and the rows to
 * the settings, account safety (logged in), feedback, login devices (logged in) and customer
 * service.
 */
public class MineFragment extends BaseFragment {

    /**
     * These views are toggled by refreshUser and are assigned in initBaseView, which must run
     * before any refresh.
     */
    private View loginTv;
    private View userLayout;
    private TextView nicknameTv;
    private TextView phoneTv;
    private View accountSafeItem;
    private View loginDeviceItem;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initBaseView(View root) {
        loginTv = root.findViewById(R.id.login_tv);
        userLayout = root.findViewById(R.id.user_layout);
        nicknameTv = root.findViewById(R.id.nickname_tv);
        phoneTv = root.findViewById(R.id.phone_tv);
        loginTv.setOnClickListener(v -> LoginActivity.start(mActivity));
        userLayout.setOnClickListener(v -> UserInfoActivity.start(mActivity));
        root.findViewById(R.id.settings_item).setOnClickListener(v -> SettingsActivity.start(mActivity));
        accountSafeItem = root.findViewById(R.id.account_safe_item);
        accountSafeItem.setOnClickListener(v -> startActivity(new Intent(mActivity, AccountSafeActivity.class)));
        loginDeviceItem = root.findViewById(R.id.login_device_item);
        loginDeviceItem.setOnClickListener(v -> startActivity(new Intent(mActivity, LoginDeviceManagementActivity.class)));
        root.findViewById(R.id.feedback_item).setOnClickListener(v -> FeedbackActivity.start(mActivity));
        root.findViewById(R.id.online_service_item).setOnClickListener(v -> Tip.showCustomerServiceDialog(mActivity).show());
        // The subscription is made before the first refreshUser, so a change between the two still
        // triggers a refresh. The bus ties it to this fragment's lifecycle.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserManager.UserChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<UserManager.UserChangeEvent>() {
                    @Override
                    public void onNext(UserManager.UserChangeEvent event) {
                        refreshUser();
                    }
                });
        refreshUser();
    }

    private void refreshUser() {
        UserInfo userInfo = SingleManager.getUserInfo();
        boolean login = userInfo.isLogin();
        // The login entry and the user block are exclusive. Account safety and login devices
        // appear only while logged in.
        loginTv.setVisibility(login ? View.GONE : View.VISIBLE);
        userLayout.setVisibility(login ? View.VISIBLE : View.GONE);
        accountSafeItem.setVisibility(login ? View.VISIBLE : View.GONE);
        loginDeviceItem.setVisibility(login ? View.VISIBLE : View.GONE);
        // Nickname and phone are written only when logged in. After logout the old text stays,
        // hidden with its block.
        if (login) {
            nicknameTv.setText(userInfo.getNickname());
            // An area code of 86 gives "+86 " followed by the masked number from
            // getEncryptPhoneNumber.
            phoneTv.setText("+" + userInfo.getAreaCode() + " " + userInfo.getEncryptPhoneNumber());
        }
    }
}
