package jalmerex.nsd;

public final class ChannelUtils {

    /** The channel code as the page gets it: without surrounding blanks, "" when unset. */
    public static String format(String value) {
        return value == null ? "" : value.trim();
    }
}
