package jalmerex.nsd;

public final class ChannelUtils {

    /**
     * The channel code as text. A numeric meta-data value arrives as a number and is written
     * back in its decimal form; a missing value gives "".
     */
    public static String format(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Number) {
            return String.valueOf(((Number) value).longValue());
        }
        return value.toString().trim();
    }
}
