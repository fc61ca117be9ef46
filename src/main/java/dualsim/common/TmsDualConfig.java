package dualsim.common;

/**
 * Settings the host app passes to setConfig. -1 (false for closeAutoClearCache) leaves a setting
 * as it is; manuallyLoginExpiredTime is in seconds.
 */
public class TmsDualConfig
{
  public long phoneNumberSucInterval = -1L;
  public long phoneNumberFailInterval = -1L;
  public long jalmeRexCheckInterval = -1L;
  public int jalmeRexCheckRetryTimes = -1;
  public int phoneNumberGetRetryTimes = -1;
  public long phoneNumberSucNotAdapterInterval = -1L;
  public long clearNetworkChangeInterval = -1L;
  public boolean closeAutoClearCache = false;
  public long manuallyLoginExpiredTime = -1L;
}
