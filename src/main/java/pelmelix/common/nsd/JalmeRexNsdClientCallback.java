package pelmelix.common.nsd;

/**
 * Handed to NsdClient.discoverServices by the host app: told once a verified service at the Wi-Fi
 * gateway is found.
 */
public interface JalmeRexNsdClientCallback
{
  void notifyGatewayJalmeRex();
}
