package jalmerex.nsd;

import dualsim.common.PhoneGetResult;

/**
 * Fetches the phone number behind the device's IP. The last result is kept in ConfigInfoStore's
 * PN_* keys and given back while it is younger than its interval (seconds; the cloud value wins
 * when set): the success interval after a number, the failure interval otherwise.
 */
public class PhoneNumberFetcher
{
  public PhoneGetResult fetch(boolean useCache)
  {
    ConfigInfoStore store = ConfigInfoStore.getInstance();
    int lastResult = store.getPnLastFetchResult();
    if ((useCache) && (lastResult != -1) && (store.isCloudNumberCacheOpen()))
    {
      long interval;
      if (lastResult == 0) {
        interval = store.getPnFetchSucIntervalCloud() > 0L ? store.getPnFetchSucIntervalCloud() : store.getPnFetchSucInterval();
      } else {
        interval = store.getPnFetchFailIntervalCloud() > 0L ? store.getPnFetchFailIntervalCloud() : store.getPnFetchFailInterval();
      }
      if (Math.abs(System.currentTimeMillis() - store.getPnLastFetchTime()) < interval * 1000L) {
        return new PhoneGetResult(lastResult, store.getNumberCache(), null);
      }
    }
    PhoneGetResult result = new NetPhoneObtainer().obtain(store.getNumberCache());
    // Network failures are tried again as many times as the retry setting says.
    for (int i = 0; (i < store.getNprRetryTimes()) && ((result.errorCode == -20006) || (result.errorCode == -20013)); i++) {
      result = new NetPhoneObtainer().obtain(store.getNumberCache());
    }
    Logger.debug("PhoneNumberFetcher", "fetch result:" + result.errorCode);
    store.setPnLastFetchTime(System.currentTimeMillis());
    store.setPnLastFetchResult(result.errorCode);
    store.setNumberCache(result.getCurrentPhoneNumber());
    return result;
  }
}
