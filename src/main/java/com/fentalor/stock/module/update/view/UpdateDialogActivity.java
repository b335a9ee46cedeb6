/*
 * Shows an app update dialog that either presents release notes or downloads and installs the new
 * APK through UpdateManager. start passes a CheckUpdateResponse and a page mode, and initBaseView
 * picks the tip page or the download page from that mode. The download page builds one
 * DownloadCallback whose methods move downloadState between idle, downloading, installable and
 * failed. The confirm and main buttons branch on that state to install, retry or dismiss. For
 * forced updates (updateMode 1) the close icon, the cancel choice and back navigation are
 * withheld. isForeground and downloadDisposable are public static, so they outlive any one
 * instance.
 */
package com.fentalor.stock.module.update.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.update.api.CheckUpdateResponse;
import com.fentalor.stock.utils.MarketUtils;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.ElkLog;
import com.yx.basic.utils.log.ElkLogDao;
import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;

import update.ApkInstallIntents;
import update.DownloadCallback;
import update.UpdateManager;

public class UpdateDialogActivity extends BaseActivity {

    /**
     * finish disposes whatever subscription is stored here.
     */
    public static Disposable downloadDisposable;
    private ViewGroup contentLayout;
    private CheckUpdateResponse updateInfo;
    private int pageMode = 0;//pageModeTip 提示更新页面，其它 下载页面
    /**
     * Values of the "pageMode" extra. Any value other than pageModeTip opens the download page.
     */
    public static int pageModeDownload = 1;
    public static int pageModeTip = 0;

    private TextView updateButton;//更新按钮,下载中显示下载进度，下载成功显示安装
    private ImageView downloadLogo;//下载logo
    private TextView progressText;//下载进度
    private ProgressBar progressBar;//进度条
    private TextView confirmButton;
    private Intent installIntent;//下载成功后生成的安装intent

    /**
     * Download states. Callback methods write downloadState on whatever thread calls them, while
     * the matching UI changes are posted to the main thread.
     */
    private final int stateIdle = 0;//空闲中
    private final int stateDownloading = 1;//下载中
    private final int stateInstallable = 2;//下载成功,可安装
    private final int stateFailed = 3;//下载失败
    private int downloadState = stateIdle;
    /**
     * Set true in onResume. It is cleared in onStop only when another activity is on top, so it
     * stays true if this activity stops while still reported as top.
     */
    public static boolean isForeground;

    /**
     * The confirm button exists only for non-forced updates. When idle or downloading it reads as
     * the background-download choice, and this path dismisses UpdateManager and closes without
     * cancelling the download.
     */
    private void onConfirmClick(View view) {
        //下载成功时点击安装
        if (downloadState == stateInstallable) {
            if (installIntent != null) {
                startActivity(installIntent);
            }
        } else if (downloadState == stateFailed) {
            // onProgress(0, 100) shows 0% and marks the state as downloading, so a second tap
            // before new progress arrives does not start another retry.
            downloadCallback.onProgress(0, 100);
            startDownload();
        } else {
            UpdateManager.getInstance().dismiss();
            finish();
        }
    }

    /**
     * Cancels the download before closing; the close icon is hidden for forced updates.
     */
    private void onCloseClick(View view) {
        UpdateManager.getInstance().cancelDownload();
        finish();
    }

    /**
     * The update info travels as a Serializable extra, matching getSerializableExtra in
     * initBaseView. Any exception, including one from a null top activity, is logged instead of
     * thrown.
     */
    public static void start(Context context, CheckUpdateResponse updateInfo, int showType) {
        try {
            Intent intent = new Intent(context, UpdateDialogActivity.class);
            intent.putExtra("data", updateInfo);
            intent.putExtra("pageMode", showType);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            BaseApplication.getTopActivity().startActivity(intent);
        } catch (Exception e) {
            YXLog.e("UpdateDialogActivity", e);
        }
    }

    private void onCancelClick(View view) {
        UpdateManager.getInstance().cancelDownload();
        finish();
    }

    /**
     * On the Google Play channel there is no in-app download, so the current page stays as it is.
     */
    private void showDownloadView() {
        if (TextUtils.equals(Global.getApkChannel(),"googleplay")) {
            return;
        }
        contentLayout.removeAllViews();
        ViewGroup contentLayoutView = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.dialog_update_download, null);
        downloadLogo = contentLayoutView.findViewById(R.id.iv_download_logo);
        progressText = contentLayoutView.findViewById(R.id.tv_progress);
        progressBar = contentLayoutView.findViewById(R.id.pb_progressbar);
        progressBar.setMax(100);
        updateButton = contentLayoutView.findViewById(R.id.tv_update);
        if (updateInfo.updateMode != 1) {//非强制更新，下载期间可取消任务
            updateButton.setVisibility(View.GONE);
            View choiceDownloadView = LayoutInflater.from(this).inflate(R.layout.layout_download_choice, contentLayoutView, false);
            contentLayoutView.addView(choiceDownloadView);
            // For forced updates this branch is skipped and confirmButton stays null, which is why
            // the callback UI code null-checks it.
            confirmButton = contentLayoutView.findViewById(R.id.tv_confirm);
            TextView cancelBtn = contentLayoutView.findViewById(R.id.tv_cancel);
            cancelBtn.setOnClickListener(this::onCancelClick);
            confirmButton.setOnClickListener(this::onConfirmClick);
        } // else 强制： 只展示 进度条 + 下载更新按钮
        // The callback must exist before startDownload hands it to UpdateManager, and before the
        // main button calls onStart or onProgress on it.
        createDownloadCallback();
        updateButton.setOnClickListener(this::onMainButtonClick);
        contentLayout.addView(contentLayoutView);
        // The download begins at once; the state stays idle until the first progress report.
        startDownload();
    }

    public DownloadCallback downloadCallback;

    private void createDownloadCallback() {
        DownloadCallback downloadCallback = new DownloadCallback() {
            @Override
            public void onStart() {
                runOnUiThread(this::onDownloadStart);
            }

            private void onDownloadStart() {
                progressText.setText(String.format(BaseApplication.get().getString(R.string.update_process), 0));
                progressBar.setVisibility(View.VISIBLE);
                updateButton.setEnabled(false);
                updateButton.setText(R.string.download_new_version_tip);
            }

            @Override
            public void onProgress(long progress, long max) {
                // A zero max would divide by zero in onDownloadProgress, so such reports are
                // dropped without changing the state.
                if (max == 0) {
                    return;
                }
                downloadState = stateDownloading;
                runOnUiThread(() -> onDownloadProgress(progress, max));
            }

            private void onDownloadProgress(long progress, long max) {
                // Integer percentage computed in long. For example, 2,500 of 10,000 bytes gives
                // 25.
                final long format = progress * 100 / max;
                downloadLogo.setImageDrawable(ResourceUtils.getDrawable(BaseApplication.get(), (R.drawable.ic_download)));
                progressText.setText(String.format(BaseApplication.get().getString(R.string.update_process), format));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress((int) format);
                updateButton.setEnabled(false);
                updateButton.setText(R.string.download_new_version_tip);
                if (confirmButton != null) {
                    confirmButton.setBackground(ResourceUtils.getDrawable(BaseApplication.get(), R.drawable.shape_bg_download_stroke));
                    confirmButton.setTextColor(ResourceUtils.getColor(BaseApplication.get(), R.color.dialogOkBtnTextColor));
                    confirmButton.setText(R.string.background_download);
                }
            }

            @Override
            public void onSuccess(File file) {
                downloadState = stateInstallable;
                runOnUiThread(() -> onDownloadSuccess(file));
            }

            private void onDownloadSuccess(File file) {
                progressText.setText(R.string.update_download_success);
                downloadLogo.setImageDrawable(ResourceUtils.getDrawable(BaseApplication.get(), (R.drawable.ic_done)));
                if (confirmButton != null) {
                    confirmButton.setBackground(ResourceUtils.getDrawable(BaseApplication.get(), R.drawable.shape_bg_download_able));
                    confirmButton.setTextColor(ResourceUtils.getColor(BaseApplication.get(), R.color.white));
                    confirmButton.setText(R.string.install);
                }
                progressBar.setVisibility(View.GONE);
                updateButton.setEnabled(true);
                updateButton.setText(R.string.click_install);
                // The installer opens automatically once. The intent is kept so that the install
                // and confirm buttons can open it again if the user backs out.
                installIntent = ApkInstallIntents.INSTANCE.getInstallIntent(file);
                if (installIntent != null) {
                    startActivity(installIntent);
                }
            }

            @Override
            public void onError(String url, Throwable e, String str) {
                // The state is set on the caller's thread before the UI update is posted. The
                // error is then queued for the log store.
                downloadState = stateFailed;
                runOnUiThread(() -> onDownloadFailed(str));
                reportError(url, e, str);
            }

            private void onDownloadFailed(String str) {
                if (confirmButton != null) {
                    confirmButton.setBackground(ResourceUtils.getDrawable(BaseApplication.get(), R.drawable.shape_bg_download_able));
                    confirmButton.setTextColor(ResourceUtils.getColor(BaseApplication.get(), R.color.white));
                    confirmButton.setText(R.string.retry_download);
                }
                downloadLogo.setImageDrawable(ResourceUtils.getDrawable(BaseApplication.get(), (R.drawable.ic_download_wrong)));
                progressBar.setVisibility(View.GONE);
                // Shows the failure text followed by the callback's message in square brackets.
                progressText.setText(String.format("%s [%s]", ResourceUtils.getString(R.string.download_fail), str));
                updateButton.setEnabled(true);
                updateButton.setText(R.string.retry_download);
            }
        };
        this.downloadCallback = downloadCallback;
    }

    private void reportError(String url, Throwable e, String str) {
        // The database insert runs on the shared thread pool, not on the thread that reported the
        // error.
        SingleManager.getThreadPool().execute(() -> insertErrorLog(url, e, str));
    }

    /**
     * A failure that carries a Throwable gets code "-1"; one with only a message gets a null code.
     * Both are stored with type "UpgradeError" and the message as description, and the Throwable
     * itself is not stored.
     */
    private static void insertErrorLog(String url, Throwable e, String str) {
        ElkLog log = new ElkLog();
        log.setUrl(url);
        log.setType("UpgradeError");
        if (e != null) {
            log.setCode("-1");
            log.setDesc(str);
        }else {
            log.setCode(null);
            log.setDesc(str);
        }
        ElkLogDao.insert(log);
    }

    /**
     * Builds the tip page with title, version text and release notes. The close icon is hidden
     * when updateMode is 1.
     */
    private void showUpdateTip() {
        contentLayout.removeAllViews();
        ViewGroup tipLayoutView = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.dialog_update_tip, null);
        TextView title = tipLayoutView.findViewById(R.id.tv_title);
        title.setText(updateInfo.title);
        TextView tips = tipLayoutView.findViewById(R.id.tv_tips);
        tips.setText(getString(R.string.find_new_version, updateInfo.versionNo));
        TextView content = tipLayoutView.findViewById(R.id.tv_content);
        content.setText(updateInfo.getContentSpan());
        tipLayoutView.findViewById(R.id.ic_close).setOnClickListener(this::onCloseClick);
        tipLayoutView.findViewById(R.id.ic_close).setVisibility(updateInfo.updateMode == 1 ? View.GONE : View.VISIBLE);
        tipLayoutView.findViewById(R.id.tv_update).setOnClickListener(this::onUpdateClick);
        contentLayout.addView(tipLayoutView);
    }

    /**
     * Google Play builds go to the store through MarketUtils. Other builds switch to the download
     * page, which starts the download itself.
     */
    private void onUpdateClick(View view) {
        if(TextUtils.equals(Global.getApkChannel(),"googleplay")){
            MarketUtils.rateApp(UpdateDialogActivity.this);
        } else {
            showDownloadView();
        }
    }

    /**
     * This is the only control on forced updates. Downloading has no case, so taps during progress
     * do nothing; the button is also disabled by progress updates.
     */
    private void onMainButtonClick(View view) {
        //调用下载监听状态管理
        //失败时更新按钮重新下载，成功时更新打开安装
        switch (downloadState) {
            case stateInstallable:
                if (installIntent != null) {
                    startActivity(installIntent);
                }
                break;
            case stateFailed:
                downloadCallback.onProgress(0, 100);
                startDownload();
                break;
            // Idle first resets the UI through onStart, then starts the download.
            case stateIdle:
                downloadCallback.onStart();
                startDownload();
                break;
        }
    }

    private void startDownload() {
        UpdateManager.getInstance().download(updateInfo, downloadCallback);
    }

    private void setupWindowSize(){
        setFinishOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width leaves a 32dp margin on each side. For example, a 1080px screen at density 3
        // gives 1080 - 2 × 96 = 888px.
        params.width = UIUtil.getWindowScreenWidth(this)- UIUtil.dip2px(32)*2;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void finish() {
        super.finish();
        // The stored subscription is disposed after super.finish, and the transition animation is
        // suppressed.
        if (downloadDisposable != null) {
            downloadDisposable.dispose();
        }
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }

    @Override
    protected boolean showZaldaVex() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        contentLayout = findViewById(R.id.content_layout);
        // A missing extra defaults to 0, which is the tip page.
        pageMode = getIntent().getIntExtra("pageMode", 0);
        updateInfo = (CheckUpdateResponse) getIntent().getSerializableExtra("data");
        // Neither page can render without update data, so the screen closes at once.
        if (updateInfo == null) {
            finish();
            return;
        }
        if (pageMode == pageModeTip) {
            showUpdateTip();
        } else {
            showDownloadView();
        }
    }

    @Override
    public void onBackPressed() {
        // 强制更新，禁止返回
        if (updateInfo.updateMode != 1) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure to lock portrait is logged; the window is still sized afterwards.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Throwable t){
            YXLog.e(TAG, t);
        }
        setupWindowSize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the flag only when a different activity is on top. If none is reported, or this
        // one still is, the flag stays set.
        if (BaseApplication.getTopActivity() != null && BaseApplication.getTopActivity() != this) {
            // 被其它页面覆盖时，isForeground置为false
            isForeground = false;
        }
    }
}
