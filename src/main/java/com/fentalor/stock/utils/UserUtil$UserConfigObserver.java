/*
 * Whether the settings upload succeeds, is refused or fails, the consumer is called once with the
 * login response. So the code waiting on the login always continues. On a refusal, the toast is
 * shown before the consumer runs.
 */
package com.fentalor.stock.utils;

import androidx.core.util.Consumer;

import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * The answer to uploading the device's settings after a login that kept them. The login has
 * already happened, so the consumer gets the login whatever the answer; a refusal only shows the
 * server's message.
 */
class UserUtil$UserConfigObserver extends ResponseObserver<BaseResponse<Void>> {

    private final Consumer<LoginResponse> consumer;
    private final LoginResponse loginResponse;

    UserUtil$UserConfigObserver(Consumer<LoginResponse> consumer, LoginResponse loginResponse) {
        this.consumer = consumer;
        this.loginResponse = loginResponse;
    }

    @Override
    public void onNext(BaseResponse<Void> response) {
        if (!response.isSuccess()) {
            Tip.showShortToast(response.getMsg());
        }
        consumer.accept(loginResponse);
    }

    @Override
    public void onError(Throwable e) {
        // A transport failure is handled by the base observer and gets no toast here.
        super.onError(e);
        consumer.accept(loginResponse);
    }
}
