package jalmerex.nsd;

/**
 * Supplies the address of the shark server, the setting tcp_server_address.
 */
public class SharkProxy
  implements StringSupplier
{
  @Override
  public String getText()
  {
    return SdkEnv.getStringSetting(SdkEnv.getAppContext(), "tcp_server_address");
  }
}
