/*
 * Collects feedback text, an optional contact phone and attached images, then sends them through
 * UserLoader's feedback request. Picked or captured image paths go into imagePaths, which
 * ImageAdapter shows and edits in place. On submit, a form with no images goes straight to
 * submitFeedback. Otherwise CosManager uploads every path, and its transfer callbacks, posted to
 * the UI thread, gather access URLs in uploadedPaths until the count matches; then submitFeedback
 * runs. After a successful submit a dialog shows and the page finishes three seconds later, and
 * onDestroy dismisses the dialog, cancels the timer and empties the camera cache.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.PhoneInputView;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.LogUploadService;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.SystemAPI;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.FeedbackRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.ImageUtils;
import com.yx.basic.utils.cos.CosManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import com.trello.rxlifecycle4.android.ActivityEvent;

import observer.ResponseObserver;

import com.jakewharton.rxbinding4.view.RxView;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements CosManager.TransferListener {

    private EditText adviseEdit;
    private PhoneInputView phoneInput;
    private Button submitButton;
    private TextView contactUsText;
    private TextView inputNumText;
    /**
     * True while the contact field still shows the stored masked number; the first edit clears it,
     * and while it stays true submitFeedback sends the real number from user info instead of the
     * masked text.
     */
    private boolean phoneMasked;
    /**
     * Local paths of attached images, handed by reference to ImageAdapter, which removes entries
     * on delete; its size is the target count that onUploadResult compares against for a batch
     * upload.
     */
    private final ArrayList imagePaths = new ArrayList();
    /**
     * Access URLs returned by successful uploads, sent as the request's file paths; cleared after
     * every response, error, failed transfer or incomplete batch so a later submit starts empty.
     */
    private final List uploadedPaths = new ArrayList();
    private ImageAdapter adapter;
    /**
     * Used for the counter text and as the length at which the counter turns to the warning
     * colour.
     */
    private final int MAX_INPUT_NUM = 500;
    private final UserLoader userLoader = new UserLoader();
    private Dialog dialog;
    /**
     * Created on the first successful submit and reused after that; cancelled in onDestroy so a
     * pending finish does not fire on a destroyed page.
     */
    private CountDownTimer countDownTimer;

    /**
     * Plain launcher with no extras, because the page reads its defaults from SingleManager's user
     * info.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    private void initViews() {
        adviseEdit = findViewById(R.id.advise_et);
        phoneInput = findViewById(R.id.contact_et);
        RecyclerView recyclerView = findViewById(R.id.img_recycler_view);
        inputNumText = findViewById(R.id.input_num_tv);
        submitButton = findViewById(R.id.submit_btn);
        contactUsText = findViewById(R.id.text_contact_us);
        // The counter starts at 0/500 before any text is typed; the text watcher below rewrites it
        // on each change.
        inputNumText.setText(String.format(Locale.CHINA, "0/%d", MAX_INPUT_NUM));
        // The user info's area code is used first, and the history area code only when that one is
        // empty; if both are empty the view keeps its own default.
        String areaCode = SingleManager.getUserInfo().getAreaCode();

        if (!TextUtils.isEmpty(areaCode)) {
            phoneInput.setAreaCode(areaCode);
        } else {
            String historyAreaCode = UserUtil.getHistoryAreaCode();
            if (!TextUtils.isEmpty(historyAreaCode))
                phoneInput.setAreaCode(historyAreaCode);
        }
        String phoneNumber = SingleManager.getUserInfo().getEncryptPhoneNumber();
        // A stored number containing '*' is treated as masked, so '*' is added to the accepted
        // characters and the masked text can be shown as it is.
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.contains("*")) {
            phoneInput.getEditText().setKeyListener(DigitsKeyListener.getInstance("1234567890*"));
            phoneMasked = true;
        }
        // The text is set before the watcher is attached, so filling in the stored number does not
        // count as the user's first edit.
        phoneInput.getEditText().setText(phoneNumber);
        phoneInput.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
                // On the first change to a masked number, the field is emptied and limited to
                // digits, so the user types a full number rather than editing the mask. The flag
                // is cleared first so that the setText below does not enter this branch again.
                if (phoneMasked) {
                    phoneMasked = false;
                    phoneInput.getEditText().setKeyListener(DigitsKeyListener.getInstance("1234567890"));
                    phoneInput.getEditText().setText(null);
                }
            }
        });
        adviseEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Enabling submit depends only on the feedback text; the phone and images play no
                // part in it.
                submitButton.setEnabled(!TextUtils.isEmpty(s));
                if (s != null) {
                    int length = s.length();
                    inputNumText.setText(String.format(Locale.CHINA, "%d/%d", length, MAX_INPUT_NUM));
                    // For example, 500 characters shows 500/500 in the warning colour, while 499
                    // shows 499/500 in the normal third-text colour.
                    if (length >= MAX_INPUT_NUM) {
                        inputNumText.setTextColor(getResources().getColor(R.color.textColorWarring));
                    } else {
                        inputNumText.setTextColor(getResources().getColor(R.color.dark_third_text_color));
                    }
                }
            }
        });

        // throttleFirst keeps only the first click in each 500 ms window, so a quick double tap
        // does not start two submits or two upload batches.
        RxView.clicks(submitButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS) // 防抖
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        // Without images, the loading tip is shown here and the request goes out
                        // at once. With images, loading is shown by onTransStart, and
                        // submitFeedback runs only once the success count reaches the number of
                        // images.
                        if (imagePaths.isEmpty()) {
                            Tip.createLoading(FeedbackActivity.this, false);
                            submitFeedback();
                        } else {
                            uploadImages();
                        }
                    }
                });
        // Four columns, so the at most five tiles from ImageAdapter fill one row and wrap the
        // fifth onto a second row.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        adapter = new ImageAdapter(this, imagePaths);
        recyclerView.setAdapter(adapter);
        adapter.setAddClickListener(() -> onAddImageClick());
        // Lets long feedback text scroll inside the EditText instead of scrolling the whole page.
        adviseEdit.setOnTouchListener((v, event) -> onAdviseTouch(v, event));
        String contactUsWholeStr = contactUsText.getText().toString();
        SpannableStringBuilder contactUsBuilder = new SpannableStringBuilder(contactUsWholeStr);
        String helpStr = ResourceUtils.getString(R.string.help_service);
        // The help phrase is found case-insensitively, and both spans below cover the same range,
        // from start to start plus the phrase length.
        int start = contactUsWholeStr.toLowerCase().indexOf(helpStr.toLowerCase());
        contactUsBuilder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.textColorPrimary)), start, start + helpStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; the transparent
        // highlight stops the tapped range from being tinted.
        contactUsText.setMovementMethod(LinkMovementMethod.getInstance());
        contactUsText.setHighlightColor(ResourceUtils.getColor(R.color.transparent));

        contactUsBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                UserUtil.showTipDialog(FeedbackActivity.this);
            }
        }, start, start + helpStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contactUsText.setText(contactUsBuilder);
    }

    private boolean onAdviseTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.advise_et) {
            // While the text can scroll, the parent is told not to intercept, so drags move the
            // text; the block is lifted on ACTION_UP. Returning false still lets the EditText
            // handle the event itself.
            if (isAdviseScrollable(adviseEdit)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }
        }
        return false;
    }

    private boolean isAdviseScrollable(EditText editText) {
        int scrollY = editText.getScrollY();
        // scrollRange is the full height of the text layout and scrollExtent the visible height
        // inside the compound paddings, so their difference is how far the text can scroll.
        int scrollRange = editText.getLayout().getHeight();
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        int scrollDifference = scrollRange - scrollExtent;

        if (scrollDifference == 0) {
            return false;
        }

        // False only when the text is at the top with at most one pixel left to scroll. Example: a
        // layout of 600 with 400 visible gives a difference of 200, so scrollY 0 returns true; a
        // layout of 300 with 400 visible gives -100, so scrollY 0 returns false.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    private void onAddImageClick() {
        Global.init(getApplicationContext());
        showImageSourceDialog();
    }

    private void showImageSourceDialog() {
        List<CharSequence> items = Arrays.<CharSequence>asList(getString(R.string.select_from_gallery), getString(R.string.capture), getString(R.string.cancel));
        Tip.showBottomListDialog(this, items, this::onImageSourceSelected, false, null);
    }

    private void onImageSourceSelected(MaterialDialog dialog, View view, int position, CharSequence text) {
        // The items are gallery, camera and cancel in that order, so position 2 matches no case
        // and starts nothing. The request codes 100 and 101 are how onActivityResult tells the two
        // results apart.
        switch (position) {
            case 0:
                SystemAPI.pickImage(this, 100);
                break;
            case 1:
                startCamera();
                break;
        }
    }

    private File cameraFile;

    private void startCamera() {
        // The target file is kept in a field because the camera result branch never reads the
        // returned intent; onActivityResult checks this file instead.
        cameraFile = new File(Global.NATIVE_CAMERA_CACHE, newPhotoFileName());
        Intent intent = AppUtils.buildImageCaptureIntent(this, cameraFile);
        startActivityForResult(intent, 101);
    }

    private String newPhotoFileName() {
        // Names differ per millisecond, for example pic_ followed by the current epoch millis and
        // .jpeg.
        return "pic_" + System.currentTimeMillis() + ".jpeg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: the loading tip covers the conversion until either callback hides it,
        // and only the first file of the returned list is attached.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Tip.createLoading(this, true);
            SystemAPI.getFilesFormIntent(this, data, new ImageUtils.OnSaveImagesListener() {

                @Override
                public void onFailed(String s) {
                    Tip.hideLoading();
                }

                @Override
                public void onSuccess(List list) {
                    File file = (File) list.get(0);
                    imagePaths.add(file.getAbsolutePath());
                    adapter.notifyDataSetChanged();
                    Tip.hideLoading();
                }
            });
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {

            // Camera result: the file is attached only if it exists on disk after the capture.
            if (cameraFile != null && cameraFile.exists()) {
                imagePaths.add(cameraFile.getAbsolutePath());
                adapter.notifyDataSetChanged();
            }
        }
    }

    private CosManager cosManager;
    private AtomicInteger uploadCount = new AtomicInteger(0);

    private void uploadImages() {
        // The CosManager is built on the first upload and reused for later batches.
        if (cosManager == null) {
            cosManager = new CosManager(CosManager.getUserServerBucket(), "get");
        }
        // The count and the URL list are reset for each batch, and the count is compared against
        // imagePaths.size() in onUploadResult.
        uploadCount.set(0);
        uploadedPaths.clear();
        // Every attached path is uploaded under the /feedback/ prefix, with this activity as the
        // listener whose callbacks drive onUploadResult and onUploadFail.
        cosManager.uploadFiles("/config-manager/api/get-cred-app/v1", (String[]) imagePaths.toArray(new String[imagePaths.size()]), "/feedback/", this);
    }

    private void showLoading() {
        Tip.createLoading(this, false);
    }

    private void onUploadResult(CosXmlResult result) {
        uploadedPaths.add(result.accessUrl);
        // Each success adds one URL and raises the count, and the batch is judged once the count
        // reaches the number of attached images. Example: with three images, the third success
        // makes both the count and the URL list 3, so submitFeedback runs.
        if (uploadCount.incrementAndGet() == imagePaths.size()) {
            if (uploadedPaths.size() == imagePaths.size()) {
                submitFeedback();
            } else {
                Tip.showShortToast(getString(R.string.feedback_fail));
                Tip.hideLoading();
                uploadedPaths.clear();
            }
        }
    }

    private void submitFeedback() {
        FeedbackRequestBody requestBody = new FeedbackRequestBody();
        requestBody.setContent(adviseEdit.getText().toString());
        String inputString = phoneInput.getInputString();
        // While the field still holds the masked number, the real number from user info is sent in
        // place of the '*' text.
        if (phoneMasked) {
            inputString = SingleManager.getUserInfo().getPhoneNumber();
        }
        // The area code is attached only when there is a phone number to go with it.
        if (!TextUtils.isEmpty(inputString))
            requestBody.setAreaCode(phoneInput.getAreaCode());
        requestBody.setPhoneNumber(inputString);
        // Holds the upload URLs, or is empty when the submit had no images.
        requestBody.setFilePath(uploadedPaths);
        // The subscription is disposed when the activity reaches DESTROY.
        userLoader.feedback(requestBody).compose(this.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse result) {
                super.onNext(result);
                if (result.isSuccess()) {
                    dialog = Tip.showMessageDialogWithCheck(FeedbackActivity.this,
                            ResourceUtils.getString(R.string.submit_success),
                            ResourceUtils.getString(R.string.feedback_success_info),
                            "", null, "", null, 0,
                            false, Gravity.CENTER, true);
                    if (countDownTimer == null) {
                        // An interval equal to the duration means a single finish after three
                        // seconds, closing the page while the success dialog is still up.
                        countDownTimer = new CountDownTimer(3000, 3000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                finish();
                            }
                        };
                    }
                    countDownTimer.start();
                } else {
                    Tip.showShortToast(result.getMsg());
                }
                Tip.hideLoading();
                // Cleared on both success and error, so a retry gathers a fresh URL list.
                uploadedPaths.clear();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Tip.hideLoading();
                uploadedPaths.clear();
            }
        });
        // Log uploads start right after the request is subscribed, without waiting for its result.
        LogUploadService.startUpload(1);
        LogUploadService.startUpload(0);
    }

    /**
     * Failure path for a single transfer: it hides loading, shows the failure toast and drops the
     * URLs gathered so far.
     */
    private void onUploadFail() {
        Tip.hideLoading();
        Tip.showShortToast(getString(R.string.feedback_fail));
        uploadedPaths.clear();
    }

    @Override
    protected boolean isHideKeyboardOnOutEdit() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog avoids leaking its window after the activity is gone, and
        // cancelling the timer stops a pending finish.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The cache clean-up runs on the shared thread pool, which keeps file deletion off the
        // main thread.
        SingleManager.getThreadPool().execute(() -> clearCameraCache());
    }

    @Override
    public void onTransStart() {
        // Transfer callbacks touch views and the shared lists, so each one is posted to the UI
        // thread.
        this.runOnUiThread(() -> showLoading());
    }

    @Override
    public void onTransProgress(long progress, long max) {

    }

    @Override
    public void onTransSuccess(CosXmlResult cosXmlResult) {
        this.runOnUiThread(() -> onUploadResult(cosXmlResult));
    }

    @Override
    public void onTransFail(String requestTag, CosXmlClientException clientError, CosXmlServiceException serviceError, String timestamp) {
        this.runOnUiThread(() -> onUploadFail());
    }

    private static void clearCameraCache() {
        File file = new File(Global.NATIVE_CAMERA_CACHE);
        if (file.exists()) {
            File[] files = file.listFiles();
            // Only the direct children are deleted; the cache directory itself is left in place.
            if (files != null && files.length > 0) {
                for (File child : files) {
                    child.delete();
                }
            }
        }
    }
}
