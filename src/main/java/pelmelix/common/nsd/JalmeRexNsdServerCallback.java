package pelmelix.common.nsd;

import android.net.nsd.NsdServiceInfo;

/**
 * Handed to NsdServer.register by the host app. errorCode is 0 on success, else an
 * NsdUtils.toErrorCode value; info is null on failure.
 */
public interface JalmeRexNsdServerCallback
{
  void registerFinished(NsdServiceInfo info, int errorCode);
  
  void unregisterFinished(NsdServiceInfo info, int errorCode);
}
