// Stand-in for the host's plug-in framework: the environment that gives a plug-in its host context
// and the services the loader handed in, looked up by their interface.
package kingcardsdk.common.gourd;

import android.content.Context;

import java.util.Map;

public class GourdEnv
{
  private static final GourdEnv sInstance = new GourdEnv();
  private volatile Context mHostContext;
  private volatile Map<Class<?>, Object> mServices;

  public static GourdEnv getInstance()
  {
    return sInstance;
  }

  public void init(Context hostContext, Map<Class<?>, Object> services)
  {
    mHostContext = hostContext;
    mServices = services;
  }

  public Object getService(Class<?> clazz)
  {
    Map<Class<?>, Object> services = mServices;
    return services == null ? null : services.get(clazz);
  }

  public Context getHostContext()
  {
    return mHostContext;
  }
}
