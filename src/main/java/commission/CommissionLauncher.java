/*
 * Opens the shared web view screen, titled with the brokerage string, on the commission web page.
 * The page's address is built from the path with the given market added as a key-value pair named
 * market.
 */
package commission;

import android.app.Activity;

import com.fentalor.stock.R;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.bean.KeyValue;
import com.yx.basic.common.HttpDomainPath;

/**
 * Opens the user's brokerage (commission) page for a market.
 */
public final class CommissionLauncher {

    private CommissionLauncher() {
    }

    public static void start(Activity activity, String market) {
        CommonWebViewActivity.start(activity, ResourceUtils.getString(R.string.mine_brokerage),
                HttpDomainPath.buildWebUrl("/webapp/account/commission.html", KeyValue.create("market", market)));
    }
}
