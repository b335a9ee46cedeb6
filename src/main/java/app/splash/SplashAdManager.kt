/*
 * Keeps one splash advertisement cached on the device and tells callers whether it may be shown.
 * subscribeSplashAd takes the first entry of a successful splash query on an IO thread. It either
 * clears the stored record or passes the entry to cacheSplashAd, which downloads the image to a
 * single PNG file and only then stores the record as JSON in shared preferences.
 * getSavedSplashData, getSplashImageFile and isSplashInPeriod read that cached state back. The
 * isShownToday and markShownToday pair stores a date string per ad type, so callers can limit an
 * ad to one showing per calendar day.
 */
package app.splash

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log

import com.fentalor.stock.module.config.api.ConfigLoader
import com.fentalor.stock.utils.ImageLoader
import com.yx.basic.common.SharedPrefsTools
import com.yx.basic.model.http.api.user.response.AdvertisementData
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.SharedPrefsUtils

import common.DateFormatter

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SplashAdManager {

    private val TAG = SplashAdManager::class.java.simpleName

    /**
     * Both helpers are built on first use, not when the object is first loaded.
     */
    private val configLoaderLazy = lazy { ConfigLoader() }
    private val sharedPrefsLazy = lazy { SharedPrefsUtils.getTools() }

    private val configLoader:ConfigLoader
        get() = configLoaderLazy.value

    private val prefs:SharedPrefsTools
        get() = sharedPrefsLazy.value

    /**
     * 订阅启动图广告
     */
     @JvmStatic
     fun subscribeSplashAd(context: Context):Disposable{

         // Only successful responses reach the consumer; errors go to the empty error handler and
         // leave the cached record and image as they are.
         return configLoader.querySplashImg().filter{it.isSuccess}
             .observeOn(Schedulers.io())
             .subscribeOn(Schedulers.io())
             .subscribe({
             // Only the first ad in the list is cached; an empty or missing list is treated as
             // having no ad.
             val splashData = it.data?.list?.getOrNull(0)
             if (splashData == null){
                //请求接口成功广告列表没有数据则删除缓存数据
                 removeSplashData()
             }else{
                 //缓存广告数据
                 cacheSplashAd(context, splashData)
             }
         },{

         })
     }


    /**
     * 本地缓存开屏图
     */
    private fun cacheSplashAd(context: Context, splashData: AdvertisementData.Data): Boolean{
        // 获取广告链接
        val adImageUrl = splashData.imageUrl.takeIf { !it.isNullOrEmpty() } ?: return false

        // Getting the file also creates its parent folder when needed. The download is skipped
        // only when an image file already exists and every field in the key matches the stored
        // record, so a change to jumpUrl alone still triggers a fresh download.
        val localFile = getSplashImageFile(context)
        val saveData = getSavedSplashData()
        //本地图与网络请求的图一致，没必要再保存
        if (localFile.exists() && (TextUtils.equals(buildSplashKey(splashData), buildSplashKey(saveData)))){
            return false
        }

        // 保存广告图片到本地并更新缓存
        if( downloadSplashImage(context, adImageUrl, localFile)){
            // The record is stored only after the image is written, so a failed download keeps the
            // old record and key, and the next query finds a mismatch and downloads again.
            saveSplashData(splashData)
        }

        return true
    }

    private fun downloadSplashImage(context: Context, url: String, saveFile: File): Boolean{
       val bitmap =  ImageLoader.loadingForBitmap(context.applicationContext, url)
        return saveBitmap(bitmap, saveFile)
    }

    /**
     * Joins seven fields with underscores, so id 5 with every other field null gives
     * "5_null_null_null_null_null_null"; a null record makes all seven parts null.
     */
    private fun buildSplashKey(data: AdvertisementData.Data?): String{
        return "${data?.id}_${data?.createTime}_${data?.effectiveStart}_${data?.effectiveEnd}_${data?.imageUrl}_${data?.jumpType}_${data?.jumpUrl}"
    }

    /**
     * Deletes only the stored record; the image file on disk is kept.
     */
    private fun removeSplashData() {
        prefs.remove("splashAdvertisementKey")
    }

    private fun saveSplashData(splashData: AdvertisementData.Data?) {
        splashData ?: return
        val dataStr = SingleManager.getGson().toJson(splashData)
        if (dataStr.isNullOrEmpty()) return
        prefs.saveString("splashAdvertisementKey", dataStr)
    }

    /**
     * 获取已存储的启动广告数据
     */
    @JvmStatic
    fun getSavedSplashData(): AdvertisementData.Data? {
        // Returns null when nothing is stored; otherwise the JSON written by saveSplashData is
        // parsed back with the Gson from SingleManager.
        val dataStr = prefs.getString("splashAdvertisementKey")
        if (dataStr.isNullOrEmpty()) return null
        return SingleManager.getGson().fromJson(dataStr, AdvertisementData.Data::class.java)
    }

    /**
     * 获取启动图文件
     */
    @JvmStatic
    fun getSplashImageFile(context: Context): File {
        // Prefers app-specific external storage and falls back to internal files when
        // getExternalFilesDir returns null.
        var baseDir = context.getExternalFilesDir(null)
        if (baseDir == null) {
            baseDir = context.filesDir
        }

        val rootPath = baseDir.absolutePath
        val separator = File.separator
        val normalizedRoot = if (rootPath.endsWith(separator)) {
            rootPath
        } else {
            rootPath + separator
        }
        // Gives <base>/fentalor/splashAdImg.png. There is one file, and each new ad overwrites
        // it.
        val targetDir = normalizedRoot + "fentalor" + separator
        val splashFile = File(targetDir, "splashAdImg.png")

        val parentDir = splashFile.parentFile
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs()
        }
        return splashFile
    }

    /**
     * 保存图片到文件
     */
    private fun saveBitmap(bitmap: Bitmap?, file: File): Boolean {
        // A null bitmap returns false and leaves any existing file untouched.
        if (bitmap == null) {
            return false
        }

        return try {
            val fos = FileOutputStream(file)
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            Log.d(TAG, "Image saved to: ${file.absolutePath}")
            true
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e(TAG, "Failed to save image: ${e.stackTraceToString()}")
            false
        }
    }


    /**
     * 广告今天是否已显示
     * 根据类型
     */
    @JvmStatic
    fun isShownToday(type:Int): Boolean{
        // The day is stored as a yyyy-MM-dd string under a key for each type, so the check turns
        // false on its own once the date changes; when nothing is stored, the empty default never
        // matches.
        val today = DateFormatter.format(Date(), "yyyy-MM-dd")
        val history = prefs.getString("ADVERTISING_PRE_" + type, "")
        return today == history
    }

    /**
     * 标记广告今天已显示
     * 根据类型
     */
    @JvmStatic
    fun markShownToday(type:Int){
        val today = DateFormatter.format(Date(), "yyyy-MM-dd")
        prefs.saveString("ADVERTISING_PRE_" + type, today)
    }


    /**
     * 启动广告今天是否已显示
     */
    @JvmStatic
    fun isSplashShownToday() = isShownToday(-99)

    /**
     * 标记启动广告今天已显示
     */
   @JvmStatic
   fun markSplashShown(){
       // The splash ad uses type -99, so its entry lives under ADVERTISING_PRE_-99, apart from
       // other ad types.
       markShownToday(-99)
   }

    /**
     * check 广告在有效期
     */
    @JvmStatic
    fun isSplashInPeriod():Boolean{
        // With no stored record the ad is never in period, and any parse failure is caught and
        // also gives false.
        return try {
            //广告数据
            val data = getSavedSplashData()?:return false

            val effectiveStart = data.effectiveStart
            val effectiveEnd = data.effectiveEnd
            val nowDate = Date()
            // Times are parsed in the device's default time zone.
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault())
            if (effectiveStart.isNullOrEmpty() && effectiveEnd.isNullOrEmpty()) {
                //全有效
                true
            } else if (!effectiveStart.isNullOrEmpty() && !effectiveEnd.isNullOrEmpty()) {
                //锁定期限内
                val st = format.parse(effectiveStart)
                val en = format.parse(effectiveEnd)
                // Both bounds are exclusive: with a start of 10:00:00 and an end of 12:00:00 on
                // the same day, 11:00 is in period but exactly 10:00:00 is not.
                nowDate.after(st) && nowDate.before(en)
            }  else if (!effectiveStart.isNullOrEmpty()) {
                //锁定生效开始时间
                val st = format.parse(effectiveStart)
                nowDate.after(st)
            } else {
                //锁定生效结束时间
                val en = format.parse(effectiveEnd)
                nowDate.before(en)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }


    /**
     * 订阅广告
     */
    fun subscribeBanners(
        bannerId: Int,
        onNext: Consumer<in BaseResponse<AdvertisementData>>,
        onError: Consumer<in Throwable>
    ):Disposable{
        // Unlike subscribeSplashAd, this sets no schedulers, and unsuccessful responses are
        // dropped before onNext.
        return configLoader.queryBanner(bannerId).filter{it.isSuccess}
            .subscribe(onNext, onError)
    }

    /**
     * Null handles and already disposed handles are ignored.
     */
    fun disposeQuietly(disposable: Disposable?){
        disposable?.takeIf { !it.isDisposed }?.dispose()
    }

}
