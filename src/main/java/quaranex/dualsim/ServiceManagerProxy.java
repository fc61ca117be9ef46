package quaranex.dualsim;

import android.os.IBinder;

/**
 * android.os.ServiceManager is hidden API, so it is reached by reflection. Any failure is
 * rethrown to the caller.
 */
public final class ServiceManagerProxy {

    public static IBinder getService(String name) {
        return (IBinder) ReflectInvoker.invokeStaticArgs("android.os.ServiceManager", "getService", new Object[]{name});
    }
}
