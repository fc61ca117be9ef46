package pelmelix.common;

import dualsim.common.ISimInterface;

import quaranex.dualsim.DualSimFetchHelper;
import quaranex.dualsim.PhoneAdapterFetcher;

/**
 * The dual-SIM manager the SDK hands out: fetches and stores the device's adapter solutions.
 */
public final class DualSimManagerCore
  implements ISimInterface
{
  private static final DualSimManagerCore sInstance = new DualSimManagerCore();
  
  public static DualSimManagerCore getSingleInstance()
  {
    return sInstance;
  }
  
  /**
   * True when a fetch ran and brought solutions. A fetch runs at most once in 10 seconds and not
   * once the device is known as dual-SIM.
   */
  @Override
  public boolean fetchSoluAndSave()
  {
    return PhoneAdapterFetcher.fetchAdapterSafely();
  }
  
  /**
   * True once a fetch brought solutions or found the device dual-SIM.
   */
  @Override
  public boolean isDualSimAdapter()
  {
    return DualSimFetchHelper.dualSimDetected;
  }
}
