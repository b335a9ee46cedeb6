/*
 * Keeps local resource packs in step with the server. checkUpdate asks VersionLoader for the
 * version list, drops failed or empty responses, and flattens the list into single records. It
 * keeps the records shouldUpdate accepts and passes each one to the IDownloader together with this
 * Updater. onDownloadSuccess then checks the file and its MD5 and calls uncompressAndReplace to
 * unpack it into WebConfig.PATH_ROOT. setDownloader has to be called before checkUpdate emits a
 * record, because onNext calls mDownloader directly, and isWithinRoot guards every path built from
 * keyInfo.
 */
package com.yx.basic.common.ratels.pakmanage;

import android.util.Log;

import com.google.gson.Gson;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.ratels.Utils;
import com.yx.basic.common.ratels.WebConfig;
import com.yx.basic.common.ratels.api.VersionLoader;
import com.yx.basic.common.ratels.api.bean.ConfigBean;
import com.yx.basic.common.ratels.api.response.WebVersionResp;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.FileUtils;
import com.yx.basic.utils.ZipUtils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.network.util.Util;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class Updater implements IUpdater {


    /**
     * Set only by the check stream's onError and never cleared in this class, so once true it
     * stays true for the object's life.
     */
    private boolean mCheckException = false;

    private VersionLoader mVersionLoader;

    private IDownloader mDownloader;

    public Updater() {
        mVersionLoader = new VersionLoader();
    }

    /**
     * 校验md5
     *
     * @param md5Str       服务器返回的md5字符串
     * @param compressFile 安装包
     */
    @Override
    public boolean checkMd5(String md5Str, File compressFile) {
        String fileMD5 = Util.getFileMD5(compressFile);
        // md5Str must not be null; the match is exact, so the server's hash and Util.getFileMD5
        // must use the same letter case.
        boolean result = md5Str.equals(fileMD5);
        YXLog.d("Ratels", "md5校验=" + result + ";服务器=" + md5Str + ";安装包=" + fileMD5);
        return result;
    }

    /**
     * 服务器获取资源包列表
     */
    @Override
    public void checkUpdate() {
        YXLog.d("Ratels", "检查更新");
        // A record reaches onNext only from a non-null, successful response with non-null data,
        // one record at a time, and only after shouldUpdate has returned true for it, which may
        // already have deleted local files.
        mVersionLoader.checkUpdate()
                .filter(webVersionRespBaseResponse ->
                        (webVersionRespBaseResponse != null
                                && webVersionRespBaseResponse.isSuccess()
                                && webVersionRespBaseResponse.getData() != null))
                .map((Function<BaseResponse<List<WebVersionResp>>,
                        List<WebVersionResp>>) BaseResponse::getData)
                .flatMap((Function<List<WebVersionResp>,
                        ObservableSource<WebVersionResp>>) Observable::fromIterable)
                .filter(webVersionResp -> shouldUpdate(webVersionResp))
                .subscribe(new Observer<WebVersionResp>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(WebVersionResp webVersionResp) {
                        mDownloader.download(webVersionResp, Updater.this);
                    }

                    @Override
                    public void onError(Throwable e) {
                        YXLog.e("Ratels", "更新资源包失败-." + Log.getStackTraceString(e));
                        mCheckException = true;
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public boolean isCheckException() {
        return mCheckException;
    }


    @Override
    public void onDownloadFail(Exception exception) {
        // Only logs; download failures leave mCheckException unchanged, and nothing in this class
        // retries.
        YXLog.e("Ratels", "更新资源包失败-." + Log.getStackTraceString(exception));
    }

    @Override
    public void onDownloadSuccess(WebVersionResp webVersionBean, File versionFile) {
        try {
            // A null or missing file ends the update for this record after logging; nothing is
            // deleted.
            if (versionFile == null || !versionFile.exists()) {
                YXLog.e("Ratels", "资源包下载失败:" + webVersionBean.getKeyInfo());
                return;
            }

            //校验md5
            boolean md5 = checkMd5(webVersionBean.getMd5(), versionFile);
            if (!md5) {
                // The download that failed the MD5 check is removed so it is never unpacked; a
                // failed delete is only logged, and the file stays on disk.
                boolean delete = versionFile.delete();
                if (!delete) {
                    YXLog.e("Ratels", "删除下载文件失败");
                }
                return;
            }

            //解压覆盖
            uncompressAndReplace(webVersionBean, versionFile);

        } catch (IOException e) {
            // Catches the IOException that uncompressAndReplace may throw while unpacking;
            // mCheckException is not set here.
            YXLog.e("Ratels", e);
            YXLog.e("Ratels", "更新资源包失败-." + Log.getStackTraceString(e));
        }
    }

    public void setDownloader(IDownloader downloader) {
        mDownloader = downloader;
    }

    /**
     * 判断是否需要更新(本地版本-线上版本)
     * 版本不一致: 下载对应资源包
     * 线上版本设置成无效: 删除本地对应资源包
     */
    @Override
    public boolean shouldUpdate(WebVersionResp webVersionResp) {
        if (webVersionResp == null) {
            return false;
        }
        YXLog.d("Ratels", "离线包最新版本:" + webVersionResp.toString());
        String keyInfo = webVersionResp.getKeyInfo();
        // For keyInfo "news", configFile is PATH_ROOT/news/config.json and targetFile is
        // PATH_ROOT/news.
        File configFile = new File(WebConfig.PATH_ROOT + File.separator + keyInfo, "config.json");
        File targetFile = new File(WebConfig.PATH_ROOT, keyInfo);
        // Checked before any delete, so a keyInfo like "../x" cannot make the status or priority
        // branches remove files outside PATH_ROOT.
        if (!isWithinRoot(targetFile)) {
            YXLog.e("Ratels", "资源包路径无效:" + keyInfo);
            return false;
        }

        // Status 0 removes local files even though nothing is downloaded.
        if (webVersionResp.getStatus() == 0) {
            FileUtils.deleteAllFile(targetFile);
            YXLog.d("Ratels", webVersionResp.getKeyInfo() + "失效,删除本地资源,不更新");
            return false;
        }
        try {
            // A missing config.json counts as outdated, whether the pack was never installed or
            // its folder was cleared.
            if (!configFile.exists()) {
                YXLog.d("Ratels", "key=" + webVersionResp.getKeyInfo() + ";没有对应的本地资源-->下载");
                return true;
            }

            //读取本地版本号
            String fileString = FileUtils.readStringFromFile(configFile);
            Gson gson = new Gson();
            ConfigBean o = gson.fromJson(fileString, ConfigBean.class);
            // If config.json is empty or malformed, or has no version, the resulting exception
            // lands in the catch below, and the pack is downloaded again.
            boolean shouldUpdate = !o.version.equals(webVersionResp.getVersion());

            YXLog.d("Ratels", webVersionResp.getKeyInfo() + "版本比对:本地=" + o.version
                    + ";线上=" + webVersionResp.getVersion()
                    + ";已过期=" + shouldUpdate);
            // Priority 0 clears the old folder at once, before the download starts, so the pack is
            // absent until the new archive is unpacked.
            if (shouldUpdate
                    && webVersionResp.getPriorityLevel() == 0) {
                FileUtils.deleteAllFile(targetFile);
            }
            return shouldUpdate;

        } catch (Exception e) {
            YXLog.e("Ratels", e);
            YXLog.e("Ratels", "版本比对异常:" + Log.getStackTraceString(e));
            // Any failure while reading or parsing the local version is treated as outdated.
            return true;
        }

    }

    /**
     * 解压,保存
     *
     * @param versionFile    zip包
     * @param webVersionBean 别名, 解压同名文件夹
     */
    @Override
    public void uncompressAndReplace(WebVersionResp webVersionBean, File versionFile) throws IOException {

        // A file whose path does not end in ".zip" is ignored: nothing is unpacked or deleted.
        if (versionFile.getPath().endsWith(".zip")) {
            File targetFile = new File(WebConfig.PATH_ROOT, webVersionBean.getKeyInfo());
            if (!isWithinRoot(targetFile)) {
                YXLog.e("Ratels", "资源包路径无效:" + webVersionBean.getKeyInfo());
                return;
            }
            // Status 100 is set before the old folder is removed and reset to 0 after unpacking;
            // if unZip throws, both the reset and the zip's deletion are skipped.
            Utils.setStatus(100);
            YXLog.d("Ratels", "解压&替换离线包->" + webVersionBean.getKeyInfo());
            FileUtils.deleteAllFile(targetFile);
            // Unpacks into PATH_ROOT, not into targetFile, so the archive's entries must sit under
            // a folder named keyInfo for shouldUpdate to find PATH_ROOT/keyInfo/config.json later.
            ZipUtils.unZip(BaseApplication.get()
                            .getApplicationContext(),
                    new FileInputStream(versionFile),
                    WebConfig.PATH_ROOT, true);

            FileUtils.deleteFile(versionFile.getPath());
            Utils.setStatus(0);
        }


    }

    private static boolean isWithinRoot(File file) {
        try {
            String root = new File(WebConfig.PATH_ROOT).getCanonicalPath();
            // Canonical paths resolve ".." and symbolic links before the prefix test. Appending
            // the separator rejects the root itself and sibling names: with root /data/web, the
            // path /data/webx fails the test.
            return file.getCanonicalPath().startsWith(root + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the root.
            return false;
        }
    }


}
