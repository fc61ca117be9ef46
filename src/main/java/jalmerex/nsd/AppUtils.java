package jalmerex.nsd;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.List;

/**
 * Looks up the host and other apps installed beside it, for web pages and the SDK's preferences.
 */
public final class AppUtils {

    // statistics id of the web pages' API calls
    private static final int STAT_ID_WEBVIEW_API = 399350;

    private static PackageInfo getPackageInfo(String pkgName, int flags) {
        try {
            return SdkEnv.getAppContext().getPackageManager().getPackageInfo(pkgName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isInstalled(String pkgName) {
        return getPackageInfo(pkgName, 0) != null;
    }

    /** The version code, or -1 when the package is not installed. */
    public static int getVersionCode(String pkgName) {
        PackageInfo info = getPackageInfo(pkgName, 0);
        return info == null ? -1 : info.versionCode;
    }

    /** The version name, or null when the package is not installed. */
    public static String getVersionName(String pkgName) {
        PackageInfo info = getPackageInfo(pkgName, 0);
        return info == null ? null : info.versionName;
    }

    /**
     * True when one of the package's signing certificates has the given MD5 (hex, any case).
     */
    public static boolean isOfficial(String pkgName, String certMd5) {
        PackageInfo info = getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null) {
            return false;
        }
        try {
            for (Signature signature : info.signatures) {
                byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
                if (HexUtils.toHexString(digest).equalsIgnoreCase(certMd5)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error("AppUtils", "isOfficial(): " + e.getMessage());
        }
        return false;
    }

    /**
     * The host's package name starts the names of the SDK's preference files.
     */
    public static String getSpNamePrefix(Context context) {
        return context.getPackageName() + "_";
    }

    public static List<PackageInfo> getInstalledPackages(int flags) {
        return SdkEnv.getAppContext().getPackageManager().getInstalledPackages(flags);
    }

    /** Counts a web page's API call. */
    public static void report(String value) {
        ActionStats.getInstance().report(STAT_ID_WEBVIEW_API, value);
    }
}
