/*
 * Uses a list layout only for its title bar and empty view: it sets the title, makes the empty
 * view visible and loads nothing. start opens it with a plain intent.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;

/**
 * The user's messages. Messages arrive by push, which has no service here (PushInfo): the center
 * says it holds none.
 */
public class MessageCenterActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MessageCenterActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_stock_list;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(getString(R.string.message_center));
        findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
    }
}
