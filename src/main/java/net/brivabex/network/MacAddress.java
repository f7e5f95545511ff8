package net.brivabex.network;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi MAC address.
 */
public class MacAddress {

    /** The MAC of the Wi-Fi connection, or null on failure. */
    public static String get(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
