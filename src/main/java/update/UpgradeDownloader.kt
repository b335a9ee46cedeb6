/*
 * Downloads an update APK into a fixed directory and then offers it for install, reporting
 * progress, errors and completion either to an attached DownloadCallback or to an ongoing system
 * notification. checkUpdate is the entry point: it decides whether to reuse an APK already on
 * disk, restart, or resume, and then calls startDownload. Once started, data flows through
 * FileWriteConsumer and writeBody, which report through updateProgress and finally
 * showInstallPrompt or showError. updateInfo and callback are shared with the network listener,
 * which restarts a pending download when connectivity returns and no callback is attached.
 * createNotification must run before any notification path is used.
 */
package update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.fentalor.stock.R
import com.fentalor.stock.module.update.DownloadService
import com.fentalor.stock.module.update.api.CheckUpdateResponse
import com.fentalor.stock.utils.NotificationHelper
import com.fentalor.stock.utils.ResourceUtils
import com.yx.basic.base.BaseApplication
import com.yx.basic.bean.NetStateChangedEvent
import com.yx.basic.common.Global
import com.yx.basic.common.SingleManager
import com.yx.basic.model.http.engine.https.ProgressResponseBody
import com.yx.basic.utils.FileUtils
import com.yx.basic.utils.log.YXLog
import download.DownloadResponseBody
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.text.DecimalFormat
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okio.buffer
import okio.sink
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

/**
 * Description 下载器
 *
 */
internal class UpgradeDownloader(ctx: Context) : UpdateListener {
    private val context = ctx.applicationContext
    private val tag = "UpgradeDownLoader"

    /**
     * Fixed at construction from updateDirPath; every later read and write of the APK uses this
     * directory plus fileName.
     */
    private val downloadDir = File(updateDirPath)
    private val apkSuffix = ".apk"
    private var fileName = "update$apkSuffix"
    private val channelId = "app_update"
    private val channelName = "更新升级"
    private val notificationId = 0x1234

    private lateinit var mNotificationUtil: NotificationHelper
    private lateinit var mBuilder: NotificationCompat.Builder

    var updateInfo: CheckUpdateResponse? = null
        private set
    private var installPendingIntent: PendingIntent? = null

    private var downloadDisposable: Disposable? = null

    /**
     * Written from the main thread by checkUpdate and detach, and read on the download path
     * through updateProgress, so it is kept volatile.
     */
    @Volatile
    private var callback: DownloadCallback? = null
    private val kilobyte = 1024L
    private val megabyte = kilobyte * kilobyte
    private val gigabyte = megabyte * kilobyte
    /**
     * Restarts an unfinished download when the network comes back, but only while an update is
     * pending and no callback is attached; startDownload itself ignores the event if a download is
     * already running.
     */
    private val netStateDisposable = SingleManager.getRxBus()
        .toObservable(
            NetStateChangedEvent::class.java
        )
        .observeOn(AndroidSchedulers.mainThread())
        .filter { t: NetStateChangedEvent -> t.isAvailable && callback == null && updateInfo != null }
        .subscribe(
            { t: NetStateChangedEvent? -> startDownload() },
            ErrorLogger
        )

    /**
     * 开始下载
     */
    private fun startDownload() {
        // A disposable that is still live means a download is in progress, so repeated calls from
        // checkUpdate or the network listener do not start a second one.
        if (downloadDisposable?.isDisposed == false) return // one download at a time
        val dirPath = downloadDir.absolutePath
        if (updateInfo == null || TextUtils.isEmpty(updateInfo!!.filePath)) {
            showError("", null, "File Path is Empty")
            return
        }
        val retrofit = Retrofit.Builder()
            .baseUrl("https://updates.example")
            .client(OkHttpClient.Builder().build())
            .addConverterFactory(DownloadResponseBody.converterFactory())
            .addCallAdapterFactory(
                RxJava3CallAdapterFactory.create()
            )
            .build()
        val downloadService = retrofit.create(
            DownloadService::class.java
        )
        // Both the request and the file write run on the io scheduler; failures are moved to the
        // UI thread before showError touches the callback or notification.
        downloadDisposable = downloadService
            .downloadFile(updateInfo!!.filePath)
            .subscribeOn(Schedulers.io()) //请求网络的事件
            .observeOn(Schedulers.io()) //处理返回的结果
            .subscribe(
                FileWriteConsumer(dirPath, fileName, this)
            ) {
                val aLong = it
                SingleManager.getHandlerTools().postToUi {
                    showError(updateInfo?.filePath, aLong, aLong.message)
                }
            }
        notifyStart()
    }

    /**
     * 写入文件
     * @param response ResponseBody
     * @param file File
     * @return Boolean
     */
    private fun writeBody(response: ResponseBody, file: File): Boolean {
        try {
            // Wraps the body so every chunk read while streaming reports bytes read and total
            // length to updateProgress.
            val progressBody = ProgressResponseBody(response) { read, count, _ ->
                updateProgress(read, count)
            }
            try {
                // Streams the whole body into the file and closes the sink; true is returned only
                // when the full write completes, and any exception is logged and turns into false.
                file.sink().buffer().use { sink -> sink.writeAll(progressBody.source()) }
                return true
            } catch (ignored: Exception) {
                YXLog.e(tag, ignored)
            }
        } catch (ignored: Exception) {
            YXLog.e(tag, ignored)
        }
        return false
    }


    private fun formatProgress(read: Long, count: Long): String {
        return StringBuffer()
            .append(formatSize(read))
            .append("/")
            .append(formatSize(count))
            .append(" ")
            .append(percentText(read, count)).toString()
    }

    private fun launchInstaller(autoStartInstall: Boolean) {
        if (autoStartInstall) {
            buildInstallIntent()?.let {
                context.startActivity(it)
            }
        }
    }

    private fun disposeDownload() {
        downloadDisposable?.dispose()
        downloadDisposable = null
    }

    /**
     * Example: read 512 and count 2048 give "(25.0%)"; a zero count gives "(0.0%)" instead of
     * dividing by zero.
     */
    private fun percentText(read: Long, count: Long): String {
        val rate = if (count != 0L) {
            val df = DecimalFormat("0.0")
            df.format(read / count.toDouble() * 100)
        } else "0.0"
        return "($rate%)"
    }

    /**
     * With a callback attached, progress goes to it and the notification is removed; otherwise the
     * notification text is replaced with the formatted size and percentage.
     */
    private fun updateProgress(read: Long, count: Long) = (callback?.run {
        cancelNotification()
        onProgress(read, count)
    } ?: run {
        val text = formatProgress(read, count)
        mNotificationUtil.show(
            notificationId,
            mBuilder.setContentText(text).build()
        )
    })

    /**
     * Points the installer at downloadDir/fileName, the same path FileWriteConsumer writes to; any
     * failure in building the URI yields null.
     */
    private fun buildInstallIntent(): Intent? {
        return try {
            Intent(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .run {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    setDataAndType(
                        FileUtils.getUriForFile(
                            File(downloadDir, fileName),
                            BaseApplication.get()
                        ),
                        "application/vnd.android.package-archive"
                    )
                }
        } catch (ignored: Throwable) {
            YXLog.e(tag, ignored)
            null
        }
    }

    /**
     * Shares the instance lock with detach; the initialized check lets it run before
     * createNotification has ever been called.
     */
    @Synchronized
    private fun cancelNotification() {
        if (::mNotificationUtil.isInitialized) {
            mNotificationUtil.cancel(notificationId)
        }
    }

    private fun notifyStart() = callback?.run {
        cancelNotification()
        onStart()
    }

    /**
     * A callback receives the URL, throwable and message; without one, the notification stops
     * being ongoing and shows the failure text with the error in brackets.
     */
    private fun showError(url: String?, e: Throwable?, error: String?) {
        callback?.run {
            cancelNotification()
            onError(url, e, error)
        } ?: run {
            mNotificationUtil.show(
                notificationId,
                mBuilder
                    .setContentText("${ResourceUtils.getString(R.string.download_fail)} [$error]")
                    .setOngoing(false)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                    .build()
            )
        }
    }

    /**
     * Recreates the notification helper and builder; tapping the notification opens the app's
     * launcher activity. On Android S and later a PendingIntent must declare its mutability, hence
     * FLAG_IMMUTABLE.
     */
    private fun createNotification() {
        mNotificationUtil = NotificationHelper(
            channelId, channelName
        )
        mBuilder = mNotificationUtil.getNotificationBuilder()
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        mBuilder.setSmallIcon(
            if (Global.isReleaseBuildMode()) R.mipmap.logo else R.mipmap.logo_debug
        )
            .setTicker(
                ResourceUtils.getString(R.string.downloading)
                    .plus(ResourceUtils.getString(R.string.app_name))
            )
            .setContentTitle(
                ResourceUtils.getString(R.string.downloading)
                    .plus(ResourceUtils.getString(R.string.app_name))
            )
            .setContentText("0MB (0%)")
            .setOngoing(true)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setContentIntent(
                PendingIntent.getActivity(
                    BaseApplication.get(), 1,
                    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(BaseApplication.get().packageName), flag
                )
            )
            .build()
    }

    /**
     * 消息结束，可以安装更新
     * @param file File
     */
    private fun showInstallPrompt(file: File) {
        // Clearing updateInfo first keeps the network listener from restarting a download that has
        // already finished.
        updateInfo = null
        callback?.run {
            cancelNotification()
            onSuccess(file)
        } ?: run {
            // Without a callback, the finished notification opens the installer when tapped, and
            // the installer is also launched right away.
            val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            installPendingIntent = PendingIntent.getActivity(
                context,
                1,
                buildInstallIntent(),
                flag
            )
            mNotificationUtil.show(
                notificationId, mBuilder
                    .setContentIntent(installPendingIntent)
                    .setOngoing(false)
                    .setContentText(
                        ResourceUtils.getString(R.string.download_finish)
                    )
                    .setDefaults(
                        NotificationCompat.DEFAULT_SOUND
                    ).build()
            )
            launchInstaller(true)
        }
    }

    /**
     * 格式化文件大小
     * @param totalByte 总大小
     * @return String
     */
    fun formatSize(totalByte: Long): String {
        // Uses binary units and keeps one decimal. For example, 1536 gives 15360 / 1024 = 15 by
        // integer division, then 1.5, so "1.5KB"; 500 gives "500.0B". Negative sizes and sizes of
        // one gigabyte or more fall through every branch and return an empty string.
        var strSize: String = ""
        if (0 <= totalByte && totalByte < kilobyte) {
            strSize =
                (totalByte * 10f / 10.0).toString() + "B" //转换成B单位，并且保留到小数点后一位
        } else if (totalByte < megabyte && kilobyte <= totalByte) { //首先尝试转换成KB单位
            strSize = (totalByte * 10 / kilobyte / 10.0).toString() + "KB"
        } else if (totalByte < gigabyte && megabyte <= totalByte) { //尝试转换成M单位
            strSize = (totalByte * 10 / megabyte / 10.0).toString() + "MB"
        }
        return strSize
    }


    @Synchronized
    override fun detach() {
        // After detaching, progress and results are shown in the notification instead of being
        // sent to a callback.
        callback = null
        UpdateSession.reset()
    }

    /**
     * 检查更新
     * @param newUpdate CheckUpdateResponse
     * @param callback DownloadCallback
     */
    override fun checkUpdate(newUpdate: CheckUpdateResponse?, callback: DownloadCallback?) {
        if (newUpdate == null) {
            return
        }
        this.callback = callback
        if (!TextUtils.equals(updateInfo?.versionNo ?: "", newUpdate.versionNo)) { //新版本
            updateInfo = newUpdate
            val installedFileInfo = FileUtils.getAPKInfo(
                File(downloadDir, fileName).absolutePath, context
            )
            val installed = installedFileInfo?.run {
                TextUtils.equals(packageName, BaseApplication.get().packageName) && TextUtils.equals(
                    versionName,
                    updateInfo!!.versionNo
                )
            } ?: false
            if (!installed) {
                disposeDownload()
                FileUtils.clearDirectory(downloadDir.absolutePath)
                createNotification()
                startDownload()
            } else {
                createNotification()
                showInstallPrompt(File(downloadDir, fileName))
            }
        } else { //继续未完成的任务
            startDownload()
        }
    }

    /**
     * Stops the download and empties the directory on a background thread so file deletion stays
     * off the caller's thread, then removes the notification.
     */
    override fun cancel() {
        updateInfo = null
        disposeDownload()
        SingleManager.getThreadPool().executeInSingle {
            FileUtils.clearDirectory(downloadDir.absolutePath)
        }
        cancelNotification()
        UpdateSession.reset()
    }

    /**
     * 文件写入
     * @property dirPath String 文件存放目录
     * @property fileName String 文件名
     * @property owner UpgradeDownloader
     * @constructor
     */
    private class FileWriteConsumer(
        private val dirPath: String,
        private val fileName: String,
        private val owner: UpgradeDownloader
    ) :
        Consumer<ResponseBody> {
        override fun accept(t: ResponseBody) {
            onResponse(t)
        }

        /**
         * Creates the parent directory if needed, then posts the install prompt to the UI thread
         * one second after a successful write, or an error on failure.
         */
        fun onResponse(response: ResponseBody) {
            val file = File(dirPath, fileName)
            file.parentFile?.mkdirs()
            if (owner.writeBody(response, file)) {
                SingleManager.getHandlerTools()
                    .postDelayToUi(Runnable {
                        owner.showInstallPrompt(File(owner.downloadDir, owner.fileName))
                    }, 1000L)
            } else {
                SingleManager.getHandlerTools().postToUi {
                    owner.showError(owner.updateInfo?.filePath, null, "Write to disk error")
                }
            }
        }
    }

    /**
     * 错误打印
     */
    private object ErrorLogger : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            printError(t)
        }

        fun printError(error: Throwable) {
            error.printStackTrace()
        }
    }

    companion object {
        /**
         * Computed on each access from Global.APP_DIR.
         */
        @JvmStatic
        val updateDirPath get() = Global.APP_DIR + "/update"
    }
}
