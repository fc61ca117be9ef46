/*
 * Static helpers shared by NsdClient and NsdServer: the service name prefix and its parser, the
 * host info line the client sends, the Wi-Fi gateway address, and conversion of NsdManager failure
 * codes.
 */
package jalmerex.nsd;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class NsdUtils {

    private static final String LOGTAG = "QQNSD";
    private static final String KEY_CHANNEL = "channel";

    public static String buildNsdPrefix() {
        // If the channel is null, StringBuilder appends "null", giving the prefix "nullA".
        String channel = AppContext.getString(KEY_CHANNEL);
        StringBuilder sb = new StringBuilder();
        sb.append(channel);
        sb.append("A");
        Logger.verbose(LOGTAG, "nsd prefix:" + sb.toString());
        return sb.toString();
    }

    public static String getGatewayAddress(Context context) {
        String gateway = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            gateway = intToIp(dhcpInfo.gateway);
        } catch(Throwable t) {
            //ignore
        }

        return gateway;
    }

    private static String intToIp(int ip) {
        // Takes the low byte first, the order DhcpInfo and WifiInfo use, so 0x0101A8C0 becomes
        // 192.168.1.1. Masking with 0xFF keeps the sign of the shift out of each part.
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
    }


    public static int toErrorCode(int nsdErrorCode) {
        switch (nsdErrorCode) {
            case NsdManager.FAILURE_ALREADY_ACTIVE:
                return -11002;
            case NsdManager.FAILURE_MAX_LIMIT:
                return -11003;
            case NsdManager.FAILURE_INTERNAL_ERROR:
                return -11001;
        }
        // Codes other than the three listed map to this value.
        return 1048575;
    }

    /**
     * Reads the leading digit run as the channel, the next character as the version and the rest,
     * if any, as the name. "12Ax" gives channel "12", version 'A' and name "x"; "12A" leaves name
     * unset. A name with no leading digit returns null. A name of digits only makes charAt throw
     * StringIndexOutOfBoundsException.
     */
    public static NsdNameInfo parseNameInfo(String name) {
        int len = name.length();
        int i = 0;
        for(;i < len && Character.isDigit(name.charAt(i)); i++) {
        }
        if(i == 0) {
            return null;
        }
        NsdNameInfo info = new NsdNameInfo();
        info.channel = name.substring(0, i);
        info.version = name.charAt(i);
        if(i < len - 1) {
            info.name = name.substring(i + 1);
        }
        return info;
    }

    /**
     * Joins fields with ';' in this order: manufacturer and model (only the model when it already
     * starts with the manufacturer), the app label or "unknown", the Wi-Fi IP and network name
     * when connection info exists, and finally channel and version when name info is given.
     */
    public static String buildHostInfo(Context context, NsdNameInfo nsdNameInfo) {
        Logger.verbose(LOGTAG, "constructHostInfo");
        StringBuilder sb = new StringBuilder();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            //去掉重复的前缀
            sb.append(model);
        } else {
            sb.append(manufacturer).append(";").append(model);
        }

        PackageManager packageManager = context.getPackageManager();
        CharSequence label = null;
        try {
            label = packageManager.getApplicationLabel(packageManager
                    .getApplicationInfo(context.getPackageName(), 0));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        sb.append(";").append(label != null ? label : "unknown");

        //ip address
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            String address = intToIp(wifiInfo.getIpAddress());
            String networkName = NetworkUtils.getNetworkName(context);
            sb.append(";").append(address).append(";").append(networkName);
        }

        if(nsdNameInfo != null) {
            sb.append(";").append(nsdNameInfo.channel).append(";").append(nsdNameInfo.version);
        }
        Logger.verbose(LOGTAG, "Host info:" + sb.toString());
        return sb.toString();
    }



}
