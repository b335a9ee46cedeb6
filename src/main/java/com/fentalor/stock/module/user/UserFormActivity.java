/*
 * Base for account forms with one or two fields on a shared layout. initBaseView binds the views
 * and hooks the submit button to submit, and subclasses must call setUp afterwards to set the
 * title, hints and password mode. Every text change, and setUp itself, re-runs updateSubmit, which
 * enables the button only when the first field has text and the second is either hidden or filled.
 * Subclasses build their request in submit and pass it to send, which shows loading, ties the
 * request to the lifecycle and runs their success step.
 */
package com.fentalor.stock.module.user;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import observer.ResponseObserver;

/**
 * An account page of one or two fields and a submit button, enabled once the shown fields are
 * filled. A refused submit shows the server's message.
 */
public abstract class UserFormActivity extends BaseActivity {

    /**
     * These are set in initBaseView and are null until it runs, so subclasses use them only after
     * calling super.initBaseView.
     */
    protected AuthInputView firstInput;
    protected AuthInputView secondInput;
    protected TextView linkText;
    protected Button submitBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_form;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        firstInput = findViewById(R.id.first_et);
        secondInput = findViewById(R.id.second_et);
        linkText = findViewById(R.id.link_tv);
        submitBtn = findViewById(R.id.submit_btn);
        firstInput.setAfterTextChangeListener(s -> updateSubmit());
        secondInput.setAfterTextChangeListener(s -> updateSubmit());
        submitBtn.setOnClickListener(v -> submit());
    }

    /**
     * Call this after initBaseView. A secondHintId of 0 hides the second field, and updateSubmit
     * then ignores it.
     */
    protected void setUp(int titleId, int firstHintId, int secondHintId, boolean password) {
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(getString(titleId));
        firstInput.setHintText(firstHintId);
        if (secondHintId == 0) {
            secondInput.setVisibility(View.GONE);
        } else {
            secondInput.setHintText(secondHintId);
        }
        // The password flag applies to both fields, including a second field that is hidden.
        if (password) {
            firstInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            secondInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Checks once here because the text listeners fire only on edits, and hiding the second
        // field changes what counts as complete.
        updateSubmit();
    }

    private void updateSubmit() {
        // Example: "a" in the first field with the second hidden enables submit, while "a" with a
        // visible, empty second field keeps it disabled.
        submitBtn.setEnabled(!TextUtils.isEmpty(firstInput.getInputString())
                && (secondInput.getVisibility() != View.VISIBLE || !TextUtils.isEmpty(secondInput.getInputString())));
    }

    protected abstract void submit();

    /**
     * Sends the request; on success onDone runs, else the server's message shows.
     */
    protected void send(Observable<BaseResponse<Void>> request, Runnable onDone) {
        // bindToLifecycle ties the request to this page, and WithLoading shows loading on it while
        // the request runs.
        request.compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        // A refused response leaves both fields as typed, so the user can correct
                        // them and submit again.
                        if (response.isSuccess()) {
                            onDone.run();
                        } else {
                            Tip.showShortToast(response.getMsg());
                        }
                    }
                });
    }
}
