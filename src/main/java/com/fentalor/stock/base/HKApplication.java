/*
 * Sets up in a fixed order right after the base class's onCreate: Global, then language and skin,
 * then the feature strategy, then the network watch. Network changes reach screens only as
 * NetStateChangedEvent posts on the shared RxBus.
 */
package com.fentalor.stock.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import java.util.HashSet;
import java.util.Set;

import com.fentalor.stock.utils.AppConfigManager;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.bean.NetStateChangedEvent;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.FeatureStrategy;
import com.yx.basic.utils.LocalLanguageManage;
import com.yx.basic.utils.SkinUtil;

/**
 * The app's Application: sets up the shared services before any screen starts. Every Feature
 * check reads the navigation config's function map, which the launch screen's config refresh
 * brings from the server; screens hear of the network coming and going through NetStateChangedEvent.
 */
public class HKApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Global.init(this);
        LocalLanguageManage.applySelectLanguage(this);
        SkinUtil.applySkinMode();
        // Passed as a lambda, so it is evaluated at each check rather than once at start; a check
        // made before the config arrives sees whatever getNavigationConfig holds then.
        SingleManager.setFeatureStrategy(new FeatureStrategy(() -> AppConfigManager.INSTANCE.getNavigationConfig().getFunction()));
        watchNetwork();
    }

    private void watchNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service, no callback is registered and no NetStateChangedEvent is ever
        // posted.
        if (connectivity == null) {
            return;
        }
        // Only networks that offer internet access are reported.
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        // Registered for the life of the process; nothing here unregisters it.
        connectivity.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            // These are the networks up now. A lost network posts false only when none is left:
            // with Wi-Fi and mobile both up, losing Wi-Fi still posts true.
            private final Set<Network> available = new HashSet<>();

            @Override
            public void onAvailable(Network network) {
                available.add(network);
                // Posted on every new network, even when one was already up, so listeners can get
                // true twice in a row.
                SingleManager.getRxBus().post(new NetStateChangedEvent(true));
            }

            @Override
            public void onLost(Network network) {
                available.remove(network);
                SingleManager.getRxBus().post(new NetStateChangedEvent(!available.isEmpty()));
            }
        });
    }
}
