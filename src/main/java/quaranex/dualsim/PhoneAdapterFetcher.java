/*
 * Two gates in front of DualSimFetchHelper. fetchAdapterSafely drops calls within 10 seconds of
 * its last run, then fetches only while dual SIM is unconfirmed and the last check is older than
 * the AFS interval. refetchAdapterIfNeeded fetches when no check time is stored, when forced, or
 * when the AFR interval has passed; both still meet fetchAdapterInfo's own interval test.
 */
package quaranex.dualsim;

import dualsim.common.DualSimManager;

import jalmerex.nsd.Logger;
import jalmerex.nsd.RConfigStore;

public class PhoneAdapterFetcher {

  /**
   * Static, so the 10-second window is shared by every caller in the process; its initial 0 never
   * throttles the first call.
   */
  private static long lastFetchTime = 0;

  /**
   *
   * 安全获取数据并落地存储.
   */
  public static final boolean fetchAdapterSafely() {
    Logger.debug("PhoneAdapterUtil", "fetchSoluAndSaveSafely called");
    final boolean recentFetched = System.currentTimeMillis() - lastFetchTime < 10 * 1000L;
    if (recentFetched) {
      Logger.debug("PhoneAdapterUtil", "fetchSoluAndSaveSafely ignore");
      return false;
    }
    if (!DualSimManager.getInstance().isDualSimConfirmed()
        && System.currentTimeMillis() - DualSimCloudStore.getLastCheck() > RConfigStore.getInstance().getAFSInterval()) {
      Logger.debug("PhoneAdapterUtil", "fetchSoluAndSaveSafely executed");
      // Stamped before the fetch, so repeat calls are refused for 10 seconds even while a slow
      // fetch is still waiting.
      lastFetchTime = System.currentTimeMillis();
      return DualSimFetchHelper.fetchAndSaveSolution();
    }
    return false;
  }

  public static boolean refetchAdapterIfNeeded(boolean force) {

    try {
      Logger.debug("PhoneAdapterUtil", "reFetchAdapterIfNeed ");
      // A stored check time of 0 or force skips the AFR interval test.
      if (DualSimCloudStore.getLastCheck() == 0 || (force || System.currentTimeMillis() - DualSimCloudStore.getLastCheck() > RConfigStore.getInstance().getAFRInterval())) {
        DualSimFetchHelper.fetchAdapterInfo();
        Logger.debug("PhoneAdapterUtil", "reFetchAdapterIfNeed exec...");
        // true means a fetch was attempted, not that it succeeded.
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

}
