/*
 * A two-field form built on UserFormActivity: the e-mail address and the code. The link under the
 * form asks the server to send a type-107 code to the typed address and toasts the outcome. submit
 * binds the pair and closes with RESULT_OK.
 */
package com.fentalor.stock.module.user;

import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;

/**
 * Binds an e-mail address to the account, proved by the code sent to it.
 */
public class BindEmailActivity extends UserFormActivity {

    /**
     * A subclass can override this to reuse the form under another title.
     */
    protected int getTitleId() {
        return R.string.bind_email;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        setUp(getTitleId(), R.string.email, R.string.input_captcha, false);
        linkText.setText(R.string.send_code);
        linkText.setVisibility(View.VISIBLE);
        linkText.setOnClickListener(v -> {
            CaptchaRequestBody body = new CaptchaRequestBody();
            body.setEmail(firstInput.getInputString());
            body.setType(107);
            // The request is bound to the lifecycle, so an answer that comes after the screen
            // closes is dropped instead of toasting. On failure the toast shows the server's
            // message.
            new UserLoader().getEmailCaptcha(body).compose(bindToLifecycle())
                    .subscribe(response -> Tip.showShortToast(response.isSuccess() ? getString(R.string.code_sent) : response.getMsg()));
        });
    }

    @Override
    protected void submit() {
        send(new UserLoader().bindEmail(firstInput.getInputString(), secondInput.getInputString()), () -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
