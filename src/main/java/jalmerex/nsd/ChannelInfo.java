package jalmerex.nsd;

/**
 * The access-filter values of the host app's settings (SdkEnv): comma-separated primary and
 * secondary codes, the filter rules and the filter mode (0 when unset or not a number).
 */
public class ChannelInfo {
    private static final ChannelInfo INSTANCE = new ChannelInfo();

    public static ChannelInfo getInstance() {
        return INSTANCE;
    }

    public String getPrimaryCodes() {
        return SdkEnv.getConfigValue("primary_codes");
    }

    public String getSecondaryCodes() {
        return SdkEnv.getConfigValue("secondary_codes");
    }

    public String getFilterRules() {
        return SdkEnv.getConfigValue("filter_rules");
    }

    public int getFilterMode() {
        try {
            return Integer.parseInt(SdkEnv.getConfigValue("filter_mode"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
