/*
 * One switch row backed by a boolean in shared preferences. The stored value is read on open and
 * each change is written at once, so there is no save step. The key is package-visible, so other
 * code in this package can read the same flag.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.fentalor.stock.R;
import com.fentalor.stock.views.CommonNextItemSwitchView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.utils.SharedPrefsUtils;

/**
 * Message settings of the logged-in user: whether the broker's messages are received.
 */
public class MessageSettingActivity extends BaseActivity {

    static final String KEY_RECEIVE_MESSAGE = "key_receive_message";

    public static void start(Context context) {
        context.startActivity(new Intent(context, MessageSettingActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_option_list;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(getString(R.string.row_message_settings));
        CommonNextItemSwitchView item = new CommonNextItemSwitchView(this, null);
        item.setTitle(getString(R.string.receive_messages));
        // Defaults to true, so a user who never changed the switch receives messages.
        item.setSwitchChecked(SharedPrefsUtils.getTools().getBoolean(KEY_RECEIVE_MESSAGE, true));
        item.setSwitchCheckedListener((v, checked) -> SharedPrefsUtils.getTools().saveBoolean(KEY_RECEIVE_MESSAGE, checked));
        ((LinearLayout) findViewById(R.id.option_container)).addView(item);
    }
}
