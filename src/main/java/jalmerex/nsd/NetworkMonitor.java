/*
 * Reads connectivity through the older NetworkInfo API. getInfoList lists every network's state,
 * and getNetworkType sorts the active network into NetworkType. Both turn any exception into a
 * fallback value.
 */
package jalmerex.nsd;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;
import java.util.List;

public class NetworkMonitor
{
  // The state of every network the device knows, or null when it can't be read.
  public static List getInfoList(Context context)
  {
    try
    {
      ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      // getAllNetworkInfo's array is wrapped as a fixed-size list, so callers cannot add or remove
      // entries.
      return Arrays.asList(manager.getAllNetworkInfo());
    }
    catch (Throwable throwable)
    {
      return null;
    }
  }
  
  public static NetworkType getNetworkType()
  {
    try
    {
      // Uses the SDK's app context, not a caller's; a throw here reads as NONE, the same as no
      // network.
      ConnectivityManager manager = (ConnectivityManager)SdkEnv.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = manager.getActiveNetworkInfo();
      // A network that exists but is not connected counts as NONE; types other than Wi-Fi and
      // mobile, such as Ethernet, give OTHER.
      if ((info == null) || (!info.isConnected())) {
        return NetworkType.NONE;
      }
      if (info.getType() == ConnectivityManager.TYPE_WIFI) {
        return NetworkType.WIFI;
      }
      if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
        return NetworkType.MOBILE;
      }
      return NetworkType.OTHER;
    }
    catch (Throwable throwable)
    {
      return NetworkType.NONE;
    }
  }
}
