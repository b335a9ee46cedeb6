/*
 * Builds a view intent that hands an APK file to the system package installer, adding URI read
 * permission on Android N and later. It returns null instead of throwing when the file URI cannot
 * be produced, and logs the error.
 */
package update

import android.content.Intent
import android.os.Build
import com.yx.basic.base.BaseApplication
import com.yx.basic.utils.FileUtils
import com.yx.basic.utils.log.YXLog
import java.io.File

object ApkInstallIntents {

    fun getInstallIntent(file: File): Intent? {
        return try {
            val ai = Intent(Intent.ACTION_VIEW)
            ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ai.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            ai.setDataAndType(
                FileUtils.getUriForFile(file, BaseApplication.get()),
                "application/vnd.android.package-archive",
            )
        } catch (ignored: Throwable) {
            YXLog.e("getInstallIntent", ignored)
            null
        }
    }
}
