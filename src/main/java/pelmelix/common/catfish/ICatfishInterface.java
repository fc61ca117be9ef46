package pelmelix.common.catfish;

/**
 * The cloud config manager: init hands in the network proxy, pull fetches the cloud config.
 */
public interface ICatfishInterface
{
  void init(INetworkProxy proxy);
  
  void pull();
}
