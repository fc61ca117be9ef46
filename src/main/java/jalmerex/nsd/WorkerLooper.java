package jalmerex.nsd;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The looper of the SDK's worker thread (NSD messages), started on first use and again if it has
 * ended.
 */
public final class WorkerLooper {
    private static HandlerThread thread;

    public static synchronized Looper getLooper() {
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("sdk_worker");
            thread.start();
        }
        return thread.getLooper();
    }
}
