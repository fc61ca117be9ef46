package pelmelix.common;

import android.text.TextUtils;

import dualsim.common.IKingCardInterface;

import jalmerex.nsd.ConfigInfoStore;
import jalmerex.nsd.PrefsCache;

/**
 * Holds the manual login a web page reports through kcManuallyLogin: the number saved as the last
 * one and the time it was saved.
 */
public final class JalmeRexManagerCore
  implements IKingCardInterface
{
  private static final JalmeRexManagerCore sInstance = new JalmeRexManagerCore();
  
  public static JalmeRexManagerCore getInstance()
  {
    return sInstance;
  }
  
  /**
   * True while the last manual login is younger than the manual-login period (milliseconds, as
   * setConfig stores it; the cloud value wins when set).
   */
  @Override
  public boolean hasManualLogin()
  {
    String lastPhone = ConfigInfoStore.getInstance().getLastPn();
    if (TextUtils.isEmpty(lastPhone)) {
      return false;
    }
    long period = ConfigInfoStore.getInstance().getMPeriodCloud() > 0L ? ConfigInfoStore.getInstance().getMPeriodCloud() : ConfigInfoStore.getInstance().getMPeriod();
    return System.currentTimeMillis() - PrefsCache.getInstance().getRetryTime(lastPhone) < period;
  }
}
