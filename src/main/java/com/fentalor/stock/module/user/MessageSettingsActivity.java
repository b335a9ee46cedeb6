/*
 * Shows one row stating whether the system lets this app post notifications, and opens the system
 * page for this app on tap. The row is built once in initBaseView, and its state text is refreshed
 * in onResume, so a change made on the system page shows on return.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.LinearLayout;

import androidx.core.app.NotificationManagerCompat;

import com.fentalor.stock.R;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;

/**
 * Notification settings: whether the system lets the app notify, and the way to the system page
 * that changes it.
 */
public class MessageSettingsActivity extends BaseActivity {

    private CommonNextItemView notificationItem;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MessageSettingsActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_option_list;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(getString(R.string.row_notification_settings));
        notificationItem = new CommonNextItemView(this, null);
        notificationItem.setTitle(getString(R.string.system_notification));
        // ACTION_APP_NOTIFICATION_SETTINGS with EXTRA_APP_PACKAGE opens this app's own
        // notification page. This action exists from API 26.
        notificationItem.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())));
        ((LinearLayout) findViewById(R.id.option_container)).addView(notificationItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume because the setting is held by the system and can change while the
        // app is in the background.
        notificationItem.setMessage(getString(NotificationManagerCompat.from(this).areNotificationsEnabled()
                ? R.string.notification_on : R.string.notification_off));
    }
}
