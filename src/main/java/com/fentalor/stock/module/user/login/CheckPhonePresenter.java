/*
 * Sends an area code and a phone number to the user service and passes the single reply through a
 * callback the caller supplies. The phone is encoded by CryptoUtil.encrypt before it leaves, and
 * the area code goes as given. The activity is used twice: its lifecycle binding limits the
 * request, and WithLoading shows the loading state while the request runs. setCallback has to be
 * called before a reply arrives, because onNext calls the callback without checking it.
 */
package com.fentalor.stock.module.user.login;

import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.CheckPhoneResp;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * Asks whether a phone is registered and hands the answer to the callback: first to
 * interceptResponse, then, for a registered phone, to interceptType and by its user type to
 * onPersonalUser or onOrgUser. Anything else shows the server's message.
 */
public class CheckPhonePresenter {

    public interface CheckPhoneCallback {
        /**
         * Gets the first entry's user type of a successful reply; returning true means neither
         * onOrgUser nor onPersonalUser is called.
         */
        boolean interceptType(int type);

        /**
         * Sees every reply first, failed ones included; returning true ends the handling at once,
         * with no toast and no type dispatch.
         */
        boolean interceptResponse(BaseResponse response);

        void onPersonalUser(CheckPhoneResp data);

        void onOrgUser(CheckPhoneResp data);
    }

    private final BaseActivity activity;
    private CheckPhoneCallback callback;

    public CheckPhonePresenter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setCallback(CheckPhoneCallback callback) {
        this.callback = callback;
    }

    public void checkPhone(String areaCode, String phone) {
        // The two compose steps tie the subscription to the activity's lifecycle and wrap it in
        // the loading indicator, in that order.
        new UserLoader().checkPhone(areaCode, CryptoUtil.encrypt(phone))
                .compose(activity.bindToLifecycle())
                .compose(new WithLoading<>(activity))
                .subscribe(new ResponseObserver<BaseResponse<CheckPhoneResp>>() {
                    @Override
                    public void onNext(BaseResponse<CheckPhoneResp> response) {
                        // This check runs before isSuccess, so a callback can take over error
                        // replies and suppress the default toast.
                        if (callback.interceptResponse(response)) {
                            return;
                        }
                        if (!response.isSuccess()) {
                            Tip.showShortToast(response.getMsg());
                            return;
                        }
                        // Only the first entry of the reply's list decides the user type.
                        int type = response.getData().getList().get(0).getUserType();
                        if (callback.interceptType(type)) {
                            return;
                        }
                        // Type 1 goes to onOrgUser; every other value, 0 or an unknown one
                        // included, goes to onPersonalUser.
                        if (type == 1) {
                            callback.onOrgUser(response.getData());
                        } else {
                            callback.onPersonalUser(response.getData());
                        }
                    }
                });
    }
}
