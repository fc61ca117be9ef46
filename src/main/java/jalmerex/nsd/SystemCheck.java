package jalmerex.nsd;

import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Platform checks for the code that reaches hidden platform members by reflection.
 */
public final class SystemCheck {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * True when the runtime denies the hidden service look-up (android.os.ServiceManager) that the
     * model cases rest on.
     */
    public static boolean isRestricted() {
        try {
            Class.forName("android.os.ServiceManager").getDeclaredMethod("getService", String.class);
            return false;
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * True when the runtime denies TelephonyManager's hidden getITelephony.
     */
    public static boolean isReflectionRestricted() {
        try {
            TelephonyManager.class.getDeclaredMethod("getITelephony");
            return false;
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * True from Android 9 on, where private framework fields are off limits to apps, so the SDK
     * leaves them alone.
     */
    public static boolean isSupported() {
        return getSdkVersion() >= Build.VERSION_CODES.P;
    }
}
