package dualsim.common;

/**
 * Handed to init by the host app: told when the SDK's channel is up, and when the adapter fetch
 * ended (true when the device has its dual-SIM adapter data).
 */
public interface InitCallback
{
  void onInitFinished();
  
  void onAdapterFetchFinished(boolean hasAdapterData);
}
