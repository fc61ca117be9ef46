package jalmerex.nsd;

import quaranex.dualsim.PhoneAdapterFetcher;

/**
 * Starts the adapter-solution refresh of lazyWork, done by PhoneAdapterFetcher.
 */
public class SolutionManager
{
  private static final SolutionManager sInstance = new SolutionManager();
  
  public static SolutionManager getInstance()
  {
    return sInstance;
  }
  
  public void start()
  {
    PhoneAdapterFetcher.refetchAdapterIfNeeded(false);
  }
}
