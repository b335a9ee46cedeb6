/*
 * Builds a nickname row and a phone row once, and showUser fills their text from the cached user
 * info on every onResume, so returning from either edit screen redraws them. The nickname row
 * starts UpdateNicknameActivity with onNicknameResult as the listener. On RESULT_OK, that listener
 * refreshes the user info from the server and redraws once the refresh succeeds. The phone row
 * starts ModifyPhoneActivity with request code 101 and handles no result here, so the phone text
 * is whatever the cache holds at the next onResume.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.utils.Utils;

/**
 * My info: the nickname (changed in UpdateNicknameActivity) and the phone (changed in
 * ModifyPhoneActivity), shown afresh on every return.
 */
public class UserInfoActivity extends BaseActivity {

    private CommonNextItemView nicknameItem;
    private CommonNextItemView phoneItem;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserInfoActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_option_list;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(getString(R.string.row_mine_info));
        LinearLayout container = findViewById(R.id.option_container);
        nicknameItem = new CommonNextItemView(this, null);
        nicknameItem.setTitle(getString(R.string.nickname));
        // The method reference has the listener's shape, so the nickname result arrives in
        // onNicknameResult.
        nicknameItem.setOnClickListener(v -> UpdateNicknameActivity.startForResult(this, this::onNicknameResult));
        container.addView(nicknameItem);
        phoneItem = new CommonNextItemView(this, null);
        phoneItem.setTitle(getString(R.string.phone_number));
        // 101 is only the request code passed along; nothing in this class checks for it.
        phoneItem.setOnClickListener(v -> ModifyPhoneActivity.launch(this, 101));
        container.addView(phoneItem);
    }

    /**
     * A saved nickname is fetched back with the user info, so this screen and the Me tab show it.
     */
    private void onNicknameResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            UserUtil.refreshUserInfoWithCallback(this, new UserUtil.UserInfoCallback() {
                // A failed refresh does nothing, so the screen keeps showing what it showed
                // before.
                @Override
                public void onFailed(int code, String msg) {
                }

                @Override
                public void onSucceeded() {
                    showUser();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every return, since this page doesn't track which screen changed what.
        showUser();
    }

    private void showUser() {
        UserInfo userInfo = SingleManager.getUserInfo();
        nicknameItem.setMessage(userInfo.getNickname());
        // Example: area code 852 shows "+852 " followed by the phone passed through
        // Utils.encryptPhoneNumber.
        phoneItem.setMessage("+" + userInfo.getAreaCode() + " " + Utils.encryptPhoneNumber(userInfo.getPhoneNumber()));
    }
}
