/*
 * Maps the SDK's level names onto Logger2's short methods. Nothing is filtered here, so Logger2's
 * enabled switch alone decides whether a call writes.
 */
package jalmerex.nsd;

/**
 * Another name of the SDK's log: each call hands on to Logger2.
 */
public final class Logger {
    /**
     * verbose goes to Logger2.log, which writes at Log.v.
     */
    public static void verbose(String tag, String msg) {
        Logger2.log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger2.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger2.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Logger2.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Logger2.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Logger2.e(tag, msg, t);
    }
}
