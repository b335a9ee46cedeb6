/*
 * Shows the statement layout and wires the agree view to a sign request tied to the page
 * lifecycle. On success it ORs 2 into the cached user's extended status, so later checks see the
 * signature without a refetch, then finishes with RESULT_OK. A refused request shows the server's
 * message and keeps the page open. start ignores the result, while startForResult passes it to a
 * listener.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * The US quote statement: the user reads it and agrees; the server records the signature and the
 * user's extended status gets bit 2, which the US quote and option pages check.
 */
public class UsQuoteStatementActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UsQuoteStatementActivity.class));
    }

    /**
     * context must be a BaseActivity, because any other Context fails the cast.
     */
    public static void startForResult(Context context, OnActivityResultListener<BaseActivity> listener) {
        ((BaseActivity) context).startActivityForResult(new Intent(context, UsQuoteStatementActivity.class), listener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_us_quote_statement;
    }

    @Override
    protected void initBaseView() {
        findViewById(R.id.tv_agree).setOnClickListener(v -> new UserLoader().signUsQuoteStatement()
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<Void>>() {
                    @Override
                    public void onNext(BaseResponse<Void> response) {
                        if (response.isSuccess()) {
                            UserInfo userInfo = SingleManager.getUserInfo();
                            // OR keeps the other status bits. For example, 5 becomes 7, while 6
                            // stays 6 because the 2 bit is already set.
                            userInfo.setExtendStatus(userInfo.getExtendStatus() | 2);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Tip.showShortToast(response.getMsg());
                        }
                    }
                }));
    }
}
