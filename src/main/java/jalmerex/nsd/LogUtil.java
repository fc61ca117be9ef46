package jalmerex.nsd;

/**
 * Another name of the SDK's log: hands on to Logger2.
 */
public final class LogUtil {
    public static void debug(String tag, String msg) {
        Logger2.d(tag, msg);
    }
}
