package jalmerex.nsd;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

public class AppUtils2 {

    /**
     * The host's package name starts the names of the SDK's preference files.
     */
    public static String getSpNamePrefix(Context context) {
        return context.getPackageName() + "_";
    }

    public static List<PackageInfo> getInstalledPackages(int flags) {
        return SdkEnv.getAppContext().getPackageManager().getInstalledPackages(flags);
    }
}
