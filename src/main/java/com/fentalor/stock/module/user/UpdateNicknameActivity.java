/*
 * Lets the user edit their nickname, starting from the current one. A text watcher keeps the save
 * button and the clear icon in step with the input. The same watcher caps the length at 20 units,
 * where characters in the U+4E00 to U+9FA4 range count as two and all others as one. Saving sends
 * the new nickname to the server. Success closes the screen with RESULT_OK, and the error codes
 * 300104 and 300105 get their own dialogs.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.UpdateBaseUserInfoRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import observer.ResponseObserver;

public class UpdateNicknameActivity extends BaseActivity {

    private Button saveBtn;
    private UserLoader userLoader = new UserLoader();
    private EditText nicknameEt;
    private ImageView clearIv;
    private String newNickname;
    private String originalNickname;
    /**
     * Starts as true so the state is consistent before the first text change arrives.
     */
    private boolean inputEmpty = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_nickname;
    }

    @Override
    protected void initBaseView() {
        // Read before resetNicknameInput fills the field, because the watcher compares every edit
        // against it.
        originalNickname = SingleManager.getUserInfo().getNickname();
        nicknameEt = findViewById(R.id.nickname_et);
        clearIv = findViewById(R.id.clear_nickname_iv);
        saveBtn = findViewById(R.id.save_btn);
        com.jakewharton.rxbinding4.view.RxView.clicks(saveBtn).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        saveNickname();
                    }
                });

        saveBtn.setOnClickListener(this::onSaveClicked);
        clearIv.setOnClickListener(this::clearNickname);
        nicknameEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button state is updated before the length limit, so a truncating setText
                // inside limitNicknameLength triggers the watcher again and recomputes the state
                // for the shortened text.
                inputEmpty = TextUtils.isEmpty(s);
                newNickname = s.toString();
                updateSaveButtonState();
                limitNicknameLength(s, start, count);
            }
        });
        // Setting the text fires the watcher, so the save button starts disabled because the text
        // still equals the original.
        resetNicknameInput();
    }

    private void updateSaveButtonState() {
        if (inputEmpty) {
            saveBtn.setEnabled(false);
            clearIv.setVisibility(View.INVISIBLE);
        } else {
            clearIv.setVisibility(View.VISIBLE);
            // Save needs a changed, non-blank name. For example, with "Tom" as the original, "Tom"
            // and "   " keep it disabled, while "Tom2" enables it.
            saveBtn.setEnabled(!newNickname.equals(originalNickname)
                    && !TextUtils.isEmpty(newNickname.trim()));
        }
    }

    private void resetNicknameInput() {
        nicknameEt.setText(originalNickname);
        nicknameEt.setSelection(nicknameEt.getText().length());
        nicknameEt.requestFocus();
    }

    private void clearNickname(View v) {
        nicknameEt.setText("");
    }

    private void saveNickname() {
        UpdateBaseUserInfoRequestBody body = new UpdateBaseUserInfoRequestBody();
        body.setNickname(newNickname);
        userLoader.updateBaseUserInfo(body)
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.ActivityEvent.DESTROY))
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse result) {
                        super.onNext(result);
                        if (result.isSuccess()) {
                            Tip.showShortToast(getString(R.string.save_success));
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else if (result.getCode() == 300104) {
                            Tip.showConfirmResId(UpdateNicknameActivity.this, R.string.nickname_length_error, UpdateNicknameActivity.this::onLengthErrorDismissed);
                        } else if (result.getCode() == 300105) {
                            Tip.showConfirmResId(UpdateNicknameActivity.this, R.string.nickname_format_error, UpdateNicknameActivity.this::onFormatErrorDismissed);
                        } else {
                            Tip.showShortToast(result.getMsg());
                        }
                    }
                });
    }

    private void onFormatErrorDismissed() {

    }

    private void onLengthErrorDismissed() {
    }

    private void onSaveClicked(View view) {
        saveNickname();
    }

    /**
     * Counts CJK characters as 2 and others as 1 in mLength. mPosition is the character index
     * where 20 units are reached: after a character that lands exactly on 20, or before a CJK
     * character that jumps from 19 to 21.
     */
    private void limitNicknameLength(CharSequence s, int start, int count) {
        //中式格式最大长度10，英式最大长度20
        int mPosition = 0;
        int mLength = 0;
        for (int i = 0; i < s.length(); i++) {
            char temp = s.charAt(i);
            if ('\u4E00' <= temp && temp < '\u9FA5') {
                mLength += 2;
                if (mLength == 21) {
                    mPosition = i;
                }
                if (mLength == 20) {
                    mPosition = i + 1;
                }
            } else {
                mLength++;
                if (mLength == 20) {
                    mPosition = i + 1;
                }
            }

        }
        // At exactly 20 units the filter is pinned to the current character count, so no more
        // characters can be typed.
        if (mLength == 20) {
            nicknameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(s.length())});
        } else if (mLength > 20) {
            // Over the limit, text past mPosition is cut. For example, pasting "abc" at start 0
            // into nine CJK characters gives 21 units and mPosition 11. The second branch then
            // keeps 11 - (12 - 3) = 2 pasted characters, giving "ab" plus the nine CJK characters,
            // which is 20 units, with the cursor at 2.
            nicknameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mPosition)});
            if (start == mPosition) {
                nicknameEt.setText(s.subSequence(0, mPosition).toString());
                nicknameEt.setSelection(mPosition);
            } else {
                nicknameEt.setText(s.subSequence(0, start).toString()
                        + s.subSequence(start, mPosition - (s.length() - count) + start)
                        + s.subSequence(start + count, s.length()));
                nicknameEt.setSelection(mPosition - (s.length() - count) + start);
            }

        } else {
            // Under 20 units, a plain 20-character cap applies. The unit count above still decides
            // when to cut.
            nicknameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        }
    }

    /**
     * Needs a BaseActivity because the listener-based startActivityForResult is used to deliver
     * the RESULT_OK set after a successful save.
     */
    public static void startForResult(BaseActivity activity, OnActivityResultListener listener) {
        Intent intent = new Intent(activity, UpdateNicknameActivity.class);
        activity.startActivityForResult(intent, listener);
    }
}
