/*
 * Reads the connectivity and telephony system services to tell whether a network is up, whether it
 * is Wi-Fi, and which carrier names the device reports.
 */
package com.yx.basic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

/**
 * The device's network state.
 */
public final class NetUtil {

    private NetUtil() {
    }

    public static boolean isNetWorkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Only the Wi-Fi transport counts: Ethernet or cellular give false, and so do null
        // capabilities.
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static String getTelecomOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Gives the name of the network the device is registered on, which can differ from the
        // SIM's provider while roaming.
        return tm.getNetworkOperatorName();
    }

    /**
     * The mobile access point's name, as far as the platform still tells it.
     */
    public static String getNetWorkApn(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the SIM provider's name from TelephonyManager.
        return tm.getSimOperatorName();
    }
}
