package jalmerex.nsd;

/**
 * Reads the SDK's settings for code that has no context at hand; see SdkEnv.
 */
public final class AppContext {
    public static String getString(String key) {
        return SdkEnv.getRawSetting(key);
    }
}
