/*
 * Shows a full-width dialog-style screen with a message when the user holds certain quote
 * permissions, and lets them choose real-time or delayed quotes. startKickActivity checks the
 * user's highest permissions and starts the screen with the message in an extra. initBaseView
 * reads that extra and wires both buttons. Either button refreshes user info and quotes through
 * UserUtil; the delayed choice first posts a RefreshQuotePermissionEvent on the bus. Back presses
 * and outside touches do not dismiss the screen, and the shown code closes it only from the
 * refresh result callback.
 */
package com.fentalor.stock.module.update.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.UserUtil;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.log.YXLog;

import event.RefreshQuotePermissionEvent;

public class PermissionKickActivity extends BaseActivity {
    /**
     * Intent extra key that carries the message text from startKickActivity to initBaseView.
     */
    public static String messageExtraKey = "EXTRA_MSG";

    /**
     * Uses whatever BaseApplication reports as the top activity; if that is null,
     * startKickActivity returns without starting anything.
     */
    public static void showOnTopActivity(String requestType) {
        startKickActivity(BaseApplication.getTopActivity(), requestType);
    }

    private void onRealTimeClick(View view) {
        refreshQuotePermission(true);
    }

    /**
     * realTime is handed to UserUtil, and onRefreshResult closes the screen once a result arrives.
     */
    private void refreshQuotePermission(boolean realTime) {
        UserUtil.refreshUserInfoAndQuote(this,
                realTime, bindToLifecycle(), this::onRefreshResult);
    }

    /**
     * The event is posted before the non-real-time refresh starts, so bus listeners hear of the
     * choice without waiting for the refresh result.
     */
    private void onDelayClick(View view) {
        SingleManager.getRxBus().post(new RefreshQuotePermissionEvent());
        refreshQuotePermission(false);
    }

    /**
     * Not calling super keeps the screen open, so the buttons are the only way out.
     */
    @Override
    public void onBackPressed() {
        // back press is ignored
    }

    /**
     * A MATCH_PARENT width with a transparent window background lets the layout draw its own
     * centered card. setFinishOnTouchOutside(false) stops taps outside the card from closing it.
     */
    private void setupWindow(){
        setFinishOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
    }

    public static void startKickActivity(Context context, String message) {
        // The screen shows only if one of these holds: US level at least 2, HK at least 1, US
        // options exactly 2, or US index exactly 2. For example, HK 0 and US 1 with no option or
        // index level of 2 means no screen.
        boolean isShowTip = SingleManager.getUserInfo().getHighestQuotePermission("us") >= 2
                || SingleManager.getUserInfo().getHighestQuotePermission("hk") >= 1
                || SingleManager.getUserInfo().getHighestQuotePermission("usoption") == 2
                || SingleManager.getUserInfo().getHighestUSIndexQuotePermission() == 2;
        if (!isShowTip) {
            return;
        }
        // This check comes after the permission test, so a null context from showOnTopActivity is
        // silently ignored.
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent(context, PermissionKickActivity.class);
            // REORDER_TO_FRONT brings an existing instance forward instead of stacking a second
            // one. NEW_TASK allows starting from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(messageExtraKey, message);
            context.startActivity(intent);

        } catch (Exception e1){
            YXLog.e("PermissionKickActivity", e1);
        }
    }

    /**
     * The result value is not inspected; receiving it is enough to close the screen.
     */
    private void onRefreshResult(Object result) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero enter and exit animations make the dialog vanish without the default activity
        // transition.
        overridePendingTransition(0,0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_permission_out;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        TextView msgView = findViewById(R.id.tv_msg);
        TextView realTimeButton = findViewById(R.id.btn_real_time);
        TextView delayButton = findViewById(R.id.btn_delay);
        msgView.setText(getIntent().getStringExtra(messageExtraKey));
        realTimeButton.setOnClickListener(this::onRealTimeClick);
        delayButton.setOnClickListener(this::onDelayClick);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure to lock portrait is logged and does not stop the window setup that
            // follows.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Throwable t){
            YXLog.e(TAG, t);
        }
        setupWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
