package jalmerex.nsd;

import android.content.Context;
import android.net.InetAddresses;
import android.telephony.TelephonyManager;

import java.net.InetAddress;

import quaranex.dualsim.PlatformInfo;

public class AddressChecker {
    /**
     * A system property, read the way PlatformInfo reads one; empty when it is unset.
     */
    public static String getSystemProperty(String key) {
        return PlatformInfo.getSystemProperty(key, "");
    }

    /**
     * 0 for an empty or malformed host, 2 for a loopback, link-local, site-local or wildcard IP
     * address (or "localhost"), 1 for any other IP address or host name. Names are not resolved.
     */
    public static int checkAddress(String host) {
        if (host == null || host.isEmpty()) {
            return 0;
        }
        if ("localhost".equalsIgnoreCase(host)) {
            return 2;
        }
        if (InetAddresses.isNumericAddress(host)) {
            // An IP literal is parsed without a name lookup.
            InetAddress address = InetAddresses.parseNumericAddress(host);
            if (address.isLoopbackAddress() || address.isLinkLocalAddress()
                    || address.isSiteLocalAddress() || address.isAnyLocalAddress()) {
                return 2;
            }
            return 1;
        }
        return host.matches("[A-Za-z0-9.-]+") ? 1 : 0;
    }

    public static String getImei(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getImei();
    }

    public static String getPhoneNumber(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getLine1Number();
    }
}
