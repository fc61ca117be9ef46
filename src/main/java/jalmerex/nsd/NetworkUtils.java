package jalmerex.nsd;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetworkUtils {
    /**
     * The name (SSID, without quotes) of the Wi-Fi network the device is on, or "" when it is not
     * known.
     */
    public static String getNetworkName(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            String ssid = wifiManager.getConnectionInfo().getSSID();
            return ssid == null ? "" : ssid.replace("\"", "");
        } catch (Throwable t) {
            return "";
        }
    }
}
