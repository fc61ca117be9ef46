package jalmerex.nsd;

import android.content.Context;
import android.os.Bundle;

/**
 * The SDK's environment once the licence check has passed: the application context, the appId and
 * appKey the host passed to init, and the settings. Settings come from the host app's manifest
 * meta-data; the channel given at init, or set later through setChannel, stands before the
 * manifest's "channel".
 */
public final class SdkEnv {
    private static final String KEY_CHANNEL = "channel";

    public static String appId;
    public static String appKey;
    private static Context appContext;
    private static String channel;

    public static void init(Context context, String channelName, String id, String key) {
        appContext = context.getApplicationContext();
        channel = channelName;
        appId = id;
        appKey = key;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setChannel(String channelName) {
        channel = channelName;
    }

    /**
     * The setting's value as text, or null when neither the channel nor the manifest holds it.
     */
    public static String getStringSetting(Context context, String key) {
        if (KEY_CHANNEL.equals(key) && channel != null) {
            return channel;
        }
        Bundle metaData = context.getApplicationInfo().metaData;
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static String getRawSetting(String key) {
        return getStringSetting(appContext, key);
    }

    public static String getConfigValue(String key) {
        return getStringSetting(appContext, key);
    }

    public static String getSignatureErrorMessage() {
        return "licence check failed: this app holds no licence the SDK accepts";
    }
}
