package jalmerex.nsd;

import android.content.Context;

/**
 * Loads the SDK's native library from the app's native library directory. A failed load is
 * reported through the ErrorCallback with code 2.
 */
public final class NativeLoader {
    public interface ErrorCallback {
        void onError(int code, String msg, Throwable t);
    }

    public static boolean load(Context context, String name, ErrorCallback callback) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable t) {
            Logger.error("NativeLoader", "load " + name + " failed: " + t);
            if (callback != null) {
                callback.onError(2, "load " + name + " failed", t);
            }
            return false;
        }
    }
}
