package jalmerex.nsd;

/**
 * Both hooks ignore their argument and return immediately.
 */
public class NoopTracer {

    public static void onEnter(Object args) {
        //do nothing
    }

    public static void onExit(Object args) {
        //do nothing
    }

}
