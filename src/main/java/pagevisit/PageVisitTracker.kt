/*
 * Writes one debug log line per call, with the fragment's class simple name and the given id.
 */
package pagevisit

import androidx.fragment.app.Fragment
import com.yx.basic.utils.log.YXLog

/**
 * Counts page visits for the app's analytics; with no analytics service here, a visit is logged.
 */
object PageVisitTracker {

    private const val TAG = "PageVisitTracker"

    fun onPageVisible(page: Fragment, pageId: Int) {
        YXLog.d(TAG, "visible: ${page.javaClass.simpleName} ($pageId)")
    }
}
