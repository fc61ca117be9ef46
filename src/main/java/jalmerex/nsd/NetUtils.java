package jalmerex.nsd;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;

import java.net.InetAddress;

public class NetUtils
{
  /**
   * The first address of the active network that is neither loopback nor link-local, or null when
   * there is none.
   */
  public static String getLocalIpAddress()
  {
    try
    {
      ConnectivityManager manager = (ConnectivityManager)SdkEnv.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      LinkProperties properties = manager.getLinkProperties(manager.getActiveNetwork());
      if (properties == null) {
        return null;
      }
      for (LinkAddress linkAddress : properties.getLinkAddresses())
      {
        InetAddress address = linkAddress.getAddress();
        if ((!address.isLoopbackAddress()) && (!address.isLinkLocalAddress())) {
          return address.getHostAddress();
        }
      }
    }
    catch (Throwable throwable)
    {
      Logger.debug("NetUtils", "getLocalIpAddress:" + throwable);
    }
    return null;
  }
}
